/*
 * Wraps the item_historico layout: inflate builds the tree and defers to bind, which finds one
 * ImageView and five TextViews under the root. The root is exposed twice, as getRoot's result and
 * as the public linearLayout field, and both refer to the same ConstraintLayout object. bind
 * throws a NullPointerException naming the first required view it cannot find.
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

public final class ItemHistoricoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewImagen;

  /**
   * Not looked up by ID: bind sets it to the root itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView textViewDireccion;

  @NonNull
  public final TextView textViewEstado;

  @NonNull
  public final TextView textViewFecha;

  @NonNull
  public final TextView textViewUbicacion;

  @NonNull
  public final TextView textViewVelocidad;

  private ItemHistoricoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewImagen, @NonNull ConstraintLayout linearLayout,
      @NonNull TextView textViewDireccion, @NonNull TextView textViewEstado,
      @NonNull TextView textViewFecha, @NonNull TextView textViewUbicacion,
      @NonNull TextView textViewVelocidad) {
    this.rootView = rootView;
    this.imageViewImagen = imageViewImagen;
    this.linearLayout = linearLayout;
    this.textViewDireccion = textViewDireccion;
    this.textViewEstado = textViewEstado;
    this.textViewFecha = textViewFecha;
    this.textViewUbicacion = textViewUbicacion;
    this.textViewVelocidad = textViewVelocidad;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoricoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoricoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually; parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_historico, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoricoBinding bind(@NonNull View rootView) {
    // After a break, id still holds the ID whose lookup returned null, and the code after the
    // block uses it for the message.
    int id;
    missingId: {
      id = R.id.imageViewImagen;
      ImageView imageViewImagen = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImagen == null) {
        break missingId;
      }

      // This cast runs only after the image lookup succeeds. A missing imageViewImagen is
      // therefore reported before a root of the wrong type could throw ClassCastException.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.textViewDireccion;
      TextView textViewDireccion = ViewBindings.findChildViewById(rootView, id);
      if (textViewDireccion == null) {
        break missingId;
      }

      id = R.id.textViewEstado;
      TextView textViewEstado = ViewBindings.findChildViewById(rootView, id);
      if (textViewEstado == null) {
        break missingId;
      }

      id = R.id.textViewFecha;
      TextView textViewFecha = ViewBindings.findChildViewById(rootView, id);
      if (textViewFecha == null) {
        break missingId;
      }

      id = R.id.textViewUbicacion;
      TextView textViewUbicacion = ViewBindings.findChildViewById(rootView, id);
      if (textViewUbicacion == null) {
        break missingId;
      }

      id = R.id.textViewVelocidad;
      TextView textViewVelocidad = ViewBindings.findChildViewById(rootView, id);
      if (textViewVelocidad == null) {
        break missingId;
      }

      return new ItemHistoricoBinding((ConstraintLayout) rootView, imageViewImagen, linearLayout,
          textViewDireccion, textViewEstado, textViewFecha, textViewUbicacion, textViewVelocidad);
    }
    // Reached only through a break. The thrown message carries the resource name of the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
