/*
 * Wraps the item_vehiculo layout: one ImageView and three TextViews are located under a
 * ConstraintLayout root and kept in public final fields. inflate produces the tree, optionally
 * adds it to a parent, and always finishes through bind. bind is the single place that checks the
 * layout, and it throws on the first absent view. linearLayout and getRoot both point at the root.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

public final class ItemVehiculoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewImagen;

  /**
   * Refers to the root itself, so changes made through it also affect getRoot's view.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView textViewFecha;

  @NonNull
  public final TextView textViewInfo;

  @NonNull
  public final TextView textViewVelocidad;

  private ItemVehiculoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewImagen, @NonNull ConstraintLayout linearLayout,
      @NonNull TextView textViewFecha, @NonNull TextView textViewInfo,
      @NonNull TextView textViewVelocidad) {
    this.rootView = rootView;
    this.imageViewImagen = imageViewImagen;
    this.linearLayout = linearLayout;
    this.textViewFecha = textViewFecha;
    this.textViewInfo = textViewInfo;
    this.textViewVelocidad = textViewVelocidad;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVehiculoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVehiculoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent only after inflation, and only when attachToParent is true;
    // a null parent in that case fails at addView.
    View root = inflater.inflate(R.layout.item_vehiculo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVehiculoBinding bind(@NonNull View rootView) {
    int id;
    // The block exits early through break on the first failed lookup, leaving id at that view's
    // ID. If textViewInfo is missing, textViewVelocidad is never searched for and the message
    // names textViewInfo.
    missingId: {
      id = R.id.imageViewImagen;
      ImageView imageViewImagen = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImagen == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, but only after
      // imageViewImagen has been found.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.textViewFecha;
      TextView textViewFecha = ViewBindings.findChildViewById(rootView, id);
      if (textViewFecha == null) {
        break missingId;
      }

      id = R.id.textViewInfo;
      TextView textViewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo == null) {
        break missingId;
      }

      id = R.id.textViewVelocidad;
      TextView textViewVelocidad = ViewBindings.findChildViewById(rootView, id);
      if (textViewVelocidad == null) {
        break missingId;
      }

      return new ItemVehiculoBinding((ConstraintLayout) rootView, imageViewImagen, linearLayout,
          textViewFecha, textViewInfo, textViewVelocidad);
    }
    // getResourceName turns the ID into a readable name. A NullPointerException rather than a
    // lookup result signals that the layout lacks a required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
