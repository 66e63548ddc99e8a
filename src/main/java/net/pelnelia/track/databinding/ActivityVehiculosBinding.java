/*
 * Binds the activity_vehiculos layout, giving typed access to an ImageButton, a LinearLayout, a
 * ListView and a SearchView under a ConstraintLayout root. inflate builds the view tree and hands
 * its root to bind, which resolves the four ids in order. The binding is built only after all four
 * are found. A missing id ends in a NullPointerException carrying that id's resource name.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

public final class ActivityVehiculosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cmdImgActualizar;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SearchView searchView1;

  private ActivityVehiculosBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cmdImgActualizar, @NonNull LinearLayout linearLayout3,
      @NonNull ListView listView, @NonNull SearchView searchView1) {
    this.rootView = rootView;
    this.cmdImgActualizar = cmdImgActualizar;
    this.linearLayout3 = linearLayout3;
    this.listView = listView;
    this.searchView1 = searchView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVehiculosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVehiculosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent shape the root's layout params without
    // adding it. addView below does the adding only when asked, and throws NullPointerException if
    // parent is null.
    View root = inflater.inflate(R.layout.activity_vehiculos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVehiculosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ids are checked in the order cmdImgActualizar, linearLayout3, listView, searchView1; when
    // several are missing, only the earliest in that order appears in the message.
    missingId: {
      id = R.id.cmdImgActualizar;
      ImageButton cmdImgActualizar = ViewBindings.findChildViewById(rootView, id);
      if (cmdImgActualizar == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.searchView1;
      SearchView searchView1 = ViewBindings.findChildViewById(rootView, id);
      if (searchView1 == null) {
        break missingId;
      }

      return new ActivityVehiculosBinding((ConstraintLayout) rootView, cmdImgActualizar,
          linearLayout3, listView, searchView1);
    }
    // Reached only after a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
