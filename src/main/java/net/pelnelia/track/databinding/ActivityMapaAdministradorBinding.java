/*
 * Wraps the inflated activity_mapa_administrador layout in a holder. The inflate methods build the
 * view tree, may attach it to a parent, then pass the layout's root to bind. bind finds the two
 * child views by ID and keeps them with the root; the root must be a ConstraintLayout.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

/**
 * Binds activity_mapa_administrador. listView and searchView1 are required, and bind throws if either
 * is absent. The map fragment has no field.
 */
public final class ActivityMapaAdministradorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SearchView searchView1;

  private ActivityMapaAdministradorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView listView, @NonNull SearchView searchView1) {
    this.rootView = rootView;
    this.listView = listView;
    this.searchView1 = searchView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapaAdministradorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapaAdministradorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand, so bind gets the layout's own root rather
    // than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_mapa_administrador, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapaAdministradorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to the view that failed. So if listView is
    // missing, searchView1 is never looked up and the message names listView.
    missingId: {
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

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityMapaAdministradorBinding((ConstraintLayout) rootView, listView, searchView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
