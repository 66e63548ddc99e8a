/*
 * Wraps the activity_salidas_pasajeros layout in an object whose final fields point at its
 * buttons, images, list, text field and labels, all found once at bind time. The inflate overloads
 * create the tree and pass it to bind; bind can also take a root that was inflated some other way.
 * bind checks the ids one at a time in a fixed order and returns an instance only when none is
 * missing. On the first miss it throws with that id's resource name, and the ids after it are
 * never looked up.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

/**
 * ViewBinding binding class for @layout/activity_salidas_pasajeros.
 */
public final class ActivitySalidasPasajerosBinding implements ViewBinding {
  /**
   * Kept private; getRoot is the only access, and it returns the ConstraintLayout that bind cast
   * the given root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is assigned once in the constructor and is never null, since bind
   * constructs only after each lookup succeeded.
   */
  @NonNull
  public final Button btnDniEscanea;

  @NonNull
  public final Button cmdAdd;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imgCloud;

  @NonNull
  public final ImageView imgCloud2;

  @NonNull
  public final ImageView imgCloud3;

  @NonNull
  public final ImageView imgCloud4;

  @NonNull
  public final ImageView imgCloud5;

  @NonNull
  public final LinearLayout layoutIngreso;

  @NonNull
  public final TextView lblHoraSalida;

  @NonNull
  public final TextView lblIdSalida;

  @NonNull
  public final TextView lblPlaca;

  @NonNull
  public final TextView lblRutaSalida;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView25;

  @NonNull
  public final TextView textView26;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView31;

  @NonNull
  public final EditText txtDocumento;

  @NonNull
  public final TextView txtPasajeros;

  @NonNull
  public final TextView txtPasajerosPs;

  @NonNull
  public final TextView txtSincronizar;

  /**
   * Reachable only from bind. Many parameters share TextView or ImageView, so the compiler would
   * not catch two of them swapped; the order here must line up with the call in bind.
   */
  private ActivitySalidasPasajerosBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDniEscanea, @NonNull Button cmdAdd, @NonNull ImageView imageView2,
      @NonNull ImageView imgCloud, @NonNull ImageView imgCloud2, @NonNull ImageView imgCloud3,
      @NonNull ImageView imgCloud4, @NonNull ImageView imgCloud5,
      @NonNull LinearLayout layoutIngreso, @NonNull TextView lblHoraSalida,
      @NonNull TextView lblIdSalida, @NonNull TextView lblPlaca, @NonNull TextView lblRutaSalida,
      @NonNull ListView listView, @NonNull TextView textView, @NonNull TextView textView24,
      @NonNull TextView textView25, @NonNull TextView textView26, @NonNull TextView textView27,
      @NonNull TextView textView28, @NonNull TextView textView31, @NonNull EditText txtDocumento,
      @NonNull TextView txtPasajeros, @NonNull TextView txtPasajerosPs,
      @NonNull TextView txtSincronizar) {
    this.rootView = rootView;
    this.btnDniEscanea = btnDniEscanea;
    this.cmdAdd = cmdAdd;
    this.imageView2 = imageView2;
    this.imgCloud = imgCloud;
    this.imgCloud2 = imgCloud2;
    this.imgCloud3 = imgCloud3;
    this.imgCloud4 = imgCloud4;
    this.imgCloud5 = imgCloud5;
    this.layoutIngreso = layoutIngreso;
    this.lblHoraSalida = lblHoraSalida;
    this.lblIdSalida = lblIdSalida;
    this.lblPlaca = lblPlaca;
    this.lblRutaSalida = lblRutaSalida;
    this.listView = listView;
    this.textView = textView;
    this.textView24 = textView24;
    this.textView25 = textView25;
    this.textView26 = textView26;
    this.textView27 = textView27;
    this.textView28 = textView28;
    this.textView31 = textView31;
    this.txtDocumento = txtDocumento;
    this.txtPasajeros = txtPasajeros;
    this.txtPasajerosPs = txtPasajerosPs;
    this.txtSincronizar = txtSincronizar;
  }

  /**
   * Covariant override of ViewBinding.getRoot that returns the same object on each call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, which leaves the caller to place the returned
   * root.
   */
  @NonNull
  public static ActivitySalidasPasajerosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it supplies layout parameters for the root during inflation.
   */
  @NonNull
  public static ActivitySalidasPasajerosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root itself, which bind needs.
    // With true the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_salidas_pasajeros, parent, false);
    // A true flag with a null parent throws NullPointerException from addView, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already in the parent at this point, so a failure in bind leaves it attached.
    return bind(root);
  }

  /**
   * Requires rootView to be the ConstraintLayout root of this layout. Lookups search below it, and
   * each result is checked before the next id is tried.
   */
  @NonNull
  public static ActivitySalidasPasajerosBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // The order here decides which id gets reported. With both btnDniEscanea and txtSincronizar
      // absent, the message names only btnDniEscanea.
      id = R.id.btnDniEscanea;
      Button btnDniEscanea = ViewBindings.findChildViewById(rootView, id);
      if (btnDniEscanea == null) {
        break missingId;
      }

      id = R.id.cmdAdd;
      Button cmdAdd = ViewBindings.findChildViewById(rootView, id);
      if (cmdAdd == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imgCloud;
      ImageView imgCloud = ViewBindings.findChildViewById(rootView, id);
      if (imgCloud == null) {
        break missingId;
      }

      id = R.id.imgCloud2;
      ImageView imgCloud2 = ViewBindings.findChildViewById(rootView, id);
      if (imgCloud2 == null) {
        break missingId;
      }

      id = R.id.imgCloud3;
      ImageView imgCloud3 = ViewBindings.findChildViewById(rootView, id);
      if (imgCloud3 == null) {
        break missingId;
      }

      id = R.id.imgCloud4;
      ImageView imgCloud4 = ViewBindings.findChildViewById(rootView, id);
      if (imgCloud4 == null) {
        break missingId;
      }

      id = R.id.imgCloud5;
      ImageView imgCloud5 = ViewBindings.findChildViewById(rootView, id);
      if (imgCloud5 == null) {
        break missingId;
      }

      // findChildViewById is generic, so the declared local type decides the cast. A view with
      // this id that is not a LinearLayout throws ClassCastException here rather than leaving the
      // block.
      id = R.id.layoutIngreso;
      LinearLayout layoutIngreso = ViewBindings.findChildViewById(rootView, id);
      if (layoutIngreso == null) {
        break missingId;
      }

      id = R.id.lblHoraSalida;
      TextView lblHoraSalida = ViewBindings.findChildViewById(rootView, id);
      if (lblHoraSalida == null) {
        break missingId;
      }

      id = R.id.lblIdSalida;
      TextView lblIdSalida = ViewBindings.findChildViewById(rootView, id);
      if (lblIdSalida == null) {
        break missingId;
      }

      id = R.id.lblPlaca;
      TextView lblPlaca = ViewBindings.findChildViewById(rootView, id);
      if (lblPlaca == null) {
        break missingId;
      }

      id = R.id.lblRutaSalida;
      TextView lblRutaSalida = ViewBindings.findChildViewById(rootView, id);
      if (lblRutaSalida == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      id = R.id.textView26;
      TextView textView26 = ViewBindings.findChildViewById(rootView, id);
      if (textView26 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView31;
      TextView textView31 = ViewBindings.findChildViewById(rootView, id);
      if (textView31 == null) {
        break missingId;
      }

      id = R.id.txtDocumento;
      EditText txtDocumento = ViewBindings.findChildViewById(rootView, id);
      if (txtDocumento == null) {
        break missingId;
      }

      id = R.id.txtPasajeros;
      TextView txtPasajeros = ViewBindings.findChildViewById(rootView, id);
      if (txtPasajeros == null) {
        break missingId;
      }

      id = R.id.txtPasajerosPs;
      TextView txtPasajerosPs = ViewBindings.findChildViewById(rootView, id);
      if (txtPasajerosPs == null) {
        break missingId;
      }

      // Final check. Past it every local is non-null, so the constructor call below can go ahead.
      id = R.id.txtSincronizar;
      TextView txtSincronizar = ViewBindings.findChildViewById(rootView, id);
      if (txtSincronizar == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A root of the wrong class therefore
      // surfaces as ClassCastException rather than as the missing-view exception.
      return new ActivitySalidasPasajerosBinding((ConstraintLayout) rootView, btnDniEscanea,
          cmdAdd, imageView2, imgCloud, imgCloud2, imgCloud3, imgCloud4, imgCloud5, layoutIngreso,
          lblHoraSalida, lblIdSalida, lblPlaca, lblRutaSalida, listView, textView, textView24,
          textView25, textView26, textView27, textView28, textView31, txtDocumento, txtPasajeros,
          txtPasajerosPs, txtSincronizar);
    }
    // The name has the form package:id/entry, for example "net.pelnelia.track:id/txtDocumento" when
    // that view is the first missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through break missingId, so the message names exactly one view: the first one
    // absent in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
