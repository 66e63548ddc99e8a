/*
 * Binds the activity_vehiculo_historico layout, whose three buttons, three labels and two date
 * text fields become public final fields. Both inflate overloads funnel into bind, which resolves
 * the eight child ids one at a time. It builds the binding only when all of them are present;
 * otherwise it throws, naming the first missing id.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

public final class ActivityVehiculoHistoricoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConsultar;

  @NonNull
  public final Button btnFechaFin;

  @NonNull
  public final Button btnFechaInicio;

  @NonNull
  public final TextView lblDetalle;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final EditText txtFechaFin;

  @NonNull
  public final EditText txtFechaInicio;

  /**
   * Reachable only from bind, which passes views already checked for null, in the same order as
   * the parameters.
   */
  private ActivityVehiculoHistoricoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnConsultar, @NonNull Button btnFechaFin, @NonNull Button btnFechaInicio,
      @NonNull TextView lblDetalle, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull EditText txtFechaFin, @NonNull EditText txtFechaInicio) {
    this.rootView = rootView;
    this.btnConsultar = btnConsultar;
    this.btnFechaFin = btnFechaFin;
    this.btnFechaInicio = btnFechaInicio;
    this.lblDetalle = lblDetalle;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.txtFechaFin = txtFechaFin;
    this.txtFechaInicio = txtFechaInicio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVehiculoHistoricoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVehiculoHistoricoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only for layout params during inflation. Attachment is a separate addView
    // step, and asking to attach with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_vehiculo_historico, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVehiculoHistoricoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run from btnConsultar first to txtFechaInicio last. If both date fields were missing,
    // the error would name txtFechaFin, since it is looked up first.
    missingId: {
      id = R.id.btnConsultar;
      Button btnConsultar = ViewBindings.findChildViewById(rootView, id);
      if (btnConsultar == null) {
        break missingId;
      }

      id = R.id.btnFechaFin;
      Button btnFechaFin = ViewBindings.findChildViewById(rootView, id);
      if (btnFechaFin == null) {
        break missingId;
      }

      id = R.id.btnFechaInicio;
      Button btnFechaInicio = ViewBindings.findChildViewById(rootView, id);
      if (btnFechaInicio == null) {
        break missingId;
      }

      id = R.id.lblDetalle;
      TextView lblDetalle = ViewBindings.findChildViewById(rootView, id);
      if (lblDetalle == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.txtFechaFin;
      EditText txtFechaFin = ViewBindings.findChildViewById(rootView, id);
      if (txtFechaFin == null) {
        break missingId;
      }

      id = R.id.txtFechaInicio;
      EditText txtFechaInicio = ViewBindings.findChildViewById(rootView, id);
      if (txtFechaInicio == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after the children are found, so a root of
      // another class fails with ClassCastException rather than the missing-view error.
      return new ActivityVehiculoHistoricoBinding((ConstraintLayout) rootView, btnConsultar,
          btnFechaFin, btnFechaInicio, lblDetalle, textView2, textView3, txtFechaFin,
          txtFechaInicio);
    }
    // id still holds the value of the lookup that failed, so getResourceName turns it into a full
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
