/*
 * Binds the activity_vehiculos_menu layout, exposing a ListView and a TextView named txtPlaca
 * under a ConstraintLayout root. Both inflate overloads end in bind, which finds listView, then
 * txtPlaca, by id. It constructs the binding only when both are present; otherwise it throws with
 * the missing id's resource name.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

public final class ActivityVehiculosMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView txtPlaca;

  private ActivityVehiculosMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView listView, @NonNull TextView txtPlaca) {
    this.rootView = rootView;
    this.listView = listView;
    this.txtPlaca = txtPlaca;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVehiculosMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVehiculosMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the root is added with parent.addView
    // after inflation.
    View root = inflater.inflate(R.layout.activity_vehiculos_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVehiculosMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If listView is missing the search stops there, so txtPlaca is never looked up and the
    // message names listView.
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.txtPlaca;
      TextView txtPlaca = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaca == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed; otherwise it throws
      // ClassCastException.
      return new ActivityVehiculosMenuBinding((ConstraintLayout) rootView, listView, txtPlaca);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
