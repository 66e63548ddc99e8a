/*
 * Wraps the item_combustible layout: the inflate overloads build its view tree and pass the root
 * to bind. bind finds one ImageView and eight TextViews by ID under that root and stores them in
 * public final fields. Because bind is the only path to the private constructor, every instance
 * holds references to all nine views, and getRoot returns the ConstraintLayout they sit under.
 * Callers either inflate a fresh tree or hand an already inflated one to bind.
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

public final class ItemCombustibleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final TextView txtCalculoConsumidoGalones;

  @NonNull
  public final TextView txtCalculoDuracion;

  @NonNull
  public final TextView txtCalculoRecorrido;

  @NonNull
  public final TextView txtCalculoRendimiento;

  @NonNull
  public final TextView txtCargaCosto;

  @NonNull
  public final TextView txtCargaFecha;

  @NonNull
  public final TextView txtCargaGalones;

  @NonNull
  public final TextView txtCargaOdometro;

  /**
   * Private, so an instance exists only after bind has found every required view.
   */
  private ItemCombustibleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView7, @NonNull TextView txtCalculoConsumidoGalones,
      @NonNull TextView txtCalculoDuracion, @NonNull TextView txtCalculoRecorrido,
      @NonNull TextView txtCalculoRendimiento, @NonNull TextView txtCargaCosto,
      @NonNull TextView txtCargaFecha, @NonNull TextView txtCargaGalones,
      @NonNull TextView txtCargaOdometro) {
    this.rootView = rootView;
    this.imageView7 = imageView7;
    this.txtCalculoConsumidoGalones = txtCalculoConsumidoGalones;
    this.txtCalculoDuracion = txtCalculoDuracion;
    this.txtCalculoRecorrido = txtCalculoRecorrido;
    this.txtCalculoRendimiento = txtCalculoRendimiento;
    this.txtCargaCosto = txtCargaCosto;
    this.txtCargaFecha = txtCargaFecha;
    this.txtCargaGalones = txtCargaGalones;
    this.txtCargaOdometro = txtCargaOdometro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCombustibleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means no layout params come from a parent and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCombustibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated detached, and the code adds it to the parent itself afterwards.
    // A non-null parent still lets the inflater create layout params for the root. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_combustible, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCombustibleBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up, so after a break it names the first view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, so the code after
    // the block runs only when a view is missing. For example, if txtCalculoDuracion is absent,
    // the first two lookups succeed, id stays R.id.txtCalculoDuracion, and the later IDs are never
    // looked up.
    missingId: {
      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.txtCalculoConsumidoGalones;
      TextView txtCalculoConsumidoGalones = ViewBindings.findChildViewById(rootView, id);
      if (txtCalculoConsumidoGalones == null) {
        break missingId;
      }

      id = R.id.txtCalculoDuracion;
      TextView txtCalculoDuracion = ViewBindings.findChildViewById(rootView, id);
      if (txtCalculoDuracion == null) {
        break missingId;
      }

      id = R.id.txtCalculoRecorrido;
      TextView txtCalculoRecorrido = ViewBindings.findChildViewById(rootView, id);
      if (txtCalculoRecorrido == null) {
        break missingId;
      }

      id = R.id.txtCalculoRendimiento;
      TextView txtCalculoRendimiento = ViewBindings.findChildViewById(rootView, id);
      if (txtCalculoRendimiento == null) {
        break missingId;
      }

      id = R.id.txtCargaCosto;
      TextView txtCargaCosto = ViewBindings.findChildViewById(rootView, id);
      if (txtCargaCosto == null) {
        break missingId;
      }

      id = R.id.txtCargaFecha;
      TextView txtCargaFecha = ViewBindings.findChildViewById(rootView, id);
      if (txtCargaFecha == null) {
        break missingId;
      }

      id = R.id.txtCargaGalones;
      TextView txtCargaGalones = ViewBindings.findChildViewById(rootView, id);
      if (txtCargaGalones == null) {
        break missingId;
      }

      id = R.id.txtCargaOdometro;
      TextView txtCargaOdometro = ViewBindings.findChildViewById(rootView, id);
      if (txtCargaOdometro == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemCombustibleBinding((ConstraintLayout) rootView, imageView7,
          txtCalculoConsumidoGalones, txtCalculoDuracion, txtCalculoRecorrido,
          txtCalculoRendimiento, txtCargaCosto, txtCargaFecha, txtCargaGalones, txtCargaOdometro);
    }
    // Converts the numeric ID into its resource name, so the exception message identifies the
    // missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
