/*
 * Holds typed references to the widgets of the activity_salidas_editar layout, so an activity can
 * reach each button, label and text field through a field instead of repeated lookups. Both
 * inflate methods end in bind, and bind can also be called on a root that was inflated elsewhere.
 * bind resolves the ids in a fixed order and builds an instance only when all of them are found.
 * Otherwise it throws with the resource name of the first id that was absent. Every field is
 * final, so an instance stays tied to the one view tree it was bound to.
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

/**
 * ViewBinding binding class for @layout/activity_salidas_editar.
 */
public final class ActivitySalidasEditarBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and is handed out only through getRoot, so the caller
   * can attach it, for example as an activity's content view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public widget field is non-null after construction, because bind refuses to build an
   * instance when any lookup returned null. Callers need no null checks on these fields.
   */
  @NonNull
  public final Button btnCategoria1;

  @NonNull
  public final Button btnCategoria2;

  @NonNull
  public final Button btnConductor;

  @NonNull
  public final Button btnFecha;

  @NonNull
  public final Button btnGuardar;

  @NonNull
  public final Button btnRuta;

  @NonNull
  public final Button btnTipoServicio;

  @NonNull
  public final Button btnTurno;

  @NonNull
  public final TextView lblDetalle;

  @NonNull
  public final TextView lblDetalle2;

  @NonNull
  public final TextView lblDetalle3;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final EditText txtCategoria1;

  @NonNull
  public final EditText txtCategoria2;

  @NonNull
  public final EditText txtConductor;

  @NonNull
  public final EditText txtFecha;

  @NonNull
  public final TextView txtLabelCategoria1;

  @NonNull
  public final TextView txtLabelCategoria2;

  @NonNull
  public final TextView txtLabelRuta;

  @NonNull
  public final EditText txtNumeroAsientos;

  @NonNull
  public final EditText txtObservaciones;

  @NonNull
  public final EditText txtOdometro;

  @NonNull
  public final EditText txtRuta;

  @NonNull
  public final EditText txtTipoServicio;

  @NonNull
  public final EditText txtTurno;

  /**
   * Private, so instances come only from bind, which has already checked every argument. Many
   * parameters share a type, so two swapped arguments would still compile; the parameter order
   * must match the call at the end of bind.
   */
  private ActivitySalidasEditarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCategoria1, @NonNull Button btnCategoria2, @NonNull Button btnConductor,
      @NonNull Button btnFecha, @NonNull Button btnGuardar, @NonNull Button btnRuta,
      @NonNull Button btnTipoServicio, @NonNull Button btnTurno, @NonNull TextView lblDetalle,
      @NonNull TextView lblDetalle2, @NonNull TextView lblDetalle3, @NonNull TextView textView1,
      @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextView textView6,
      @NonNull TextView textView7, @NonNull EditText txtCategoria1, @NonNull EditText txtCategoria2,
      @NonNull EditText txtConductor, @NonNull EditText txtFecha,
      @NonNull TextView txtLabelCategoria1, @NonNull TextView txtLabelCategoria2,
      @NonNull TextView txtLabelRuta, @NonNull EditText txtNumeroAsientos,
      @NonNull EditText txtObservaciones, @NonNull EditText txtOdometro, @NonNull EditText txtRuta,
      @NonNull EditText txtTipoServicio, @NonNull EditText txtTurno) {
    this.rootView = rootView;
    this.btnCategoria1 = btnCategoria1;
    this.btnCategoria2 = btnCategoria2;
    this.btnConductor = btnConductor;
    this.btnFecha = btnFecha;
    this.btnGuardar = btnGuardar;
    this.btnRuta = btnRuta;
    this.btnTipoServicio = btnTipoServicio;
    this.btnTurno = btnTurno;
    this.lblDetalle = lblDetalle;
    this.lblDetalle2 = lblDetalle2;
    this.lblDetalle3 = lblDetalle3;
    this.textView1 = textView1;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.txtCategoria1 = txtCategoria1;
    this.txtCategoria2 = txtCategoria2;
    this.txtConductor = txtConductor;
    this.txtFecha = txtFecha;
    this.txtLabelCategoria1 = txtLabelCategoria1;
    this.txtLabelCategoria2 = txtLabelCategoria2;
    this.txtLabelRuta = txtLabelRuta;
    this.txtNumeroAsientos = txtNumeroAsientos;
    this.txtObservaciones = txtObservaciones;
    this.txtOdometro = txtOdometro;
    this.txtRuta = txtRuta;
    this.txtTipoServicio = txtTipoServicio;
    this.txtTurno = txtTurno;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout. This holds because bind
   * casts the root to that class before construction.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the root gets no layout parameters from a container and is not attached
   * anywhere. The caller must add it, for example with setContentView.
   */
  @NonNull
  public static ActivitySalidasEditarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent may be given so that the root's layout parameters are generated from it, even when it
   * is not attached.
   */
  @NonNull
  public static ActivitySalidasEditarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true the inflater would return the parent
    // rather than the layout root, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.activity_salidas_editar, parent, false);
    // Attaching is done by hand instead. attachToParent true with a null parent fails at addView
    // with a NullPointerException, so attaching requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception comes when the root is
    // already inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySalidasEditarBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // Lookups run in field order. For example, if btnCategoria1 and txtTurno were both absent,
      // only btnCategoria1 would be named in the exception.
      id = R.id.btnCategoria1;
      Button btnCategoria1 = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoria1 == null) {
        break missingId;
      }

      id = R.id.btnCategoria2;
      Button btnCategoria2 = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoria2 == null) {
        break missingId;
      }

      id = R.id.btnConductor;
      Button btnConductor = ViewBindings.findChildViewById(rootView, id);
      if (btnConductor == null) {
        break missingId;
      }

      id = R.id.btnFecha;
      Button btnFecha = ViewBindings.findChildViewById(rootView, id);
      if (btnFecha == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      Button btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.btnRuta;
      Button btnRuta = ViewBindings.findChildViewById(rootView, id);
      if (btnRuta == null) {
        break missingId;
      }

      id = R.id.btnTipoServicio;
      Button btnTipoServicio = ViewBindings.findChildViewById(rootView, id);
      if (btnTipoServicio == null) {
        break missingId;
      }

      id = R.id.btnTurno;
      Button btnTurno = ViewBindings.findChildViewById(rootView, id);
      if (btnTurno == null) {
        break missingId;
      }

      id = R.id.lblDetalle;
      TextView lblDetalle = ViewBindings.findChildViewById(rootView, id);
      if (lblDetalle == null) {
        break missingId;
      }

      id = R.id.lblDetalle2;
      TextView lblDetalle2 = ViewBindings.findChildViewById(rootView, id);
      if (lblDetalle2 == null) {
        break missingId;
      }

      id = R.id.lblDetalle3;
      TextView lblDetalle3 = ViewBindings.findChildViewById(rootView, id);
      if (lblDetalle3 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.txtCategoria1;
      EditText txtCategoria1 = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoria1 == null) {
        break missingId;
      }

      id = R.id.txtCategoria2;
      EditText txtCategoria2 = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoria2 == null) {
        break missingId;
      }

      id = R.id.txtConductor;
      EditText txtConductor = ViewBindings.findChildViewById(rootView, id);
      if (txtConductor == null) {
        break missingId;
      }

      id = R.id.txtFecha;
      EditText txtFecha = ViewBindings.findChildViewById(rootView, id);
      if (txtFecha == null) {
        break missingId;
      }

      id = R.id.txtLabelCategoria1;
      TextView txtLabelCategoria1 = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelCategoria1 == null) {
        break missingId;
      }

      id = R.id.txtLabelCategoria2;
      TextView txtLabelCategoria2 = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelCategoria2 == null) {
        break missingId;
      }

      id = R.id.txtLabelRuta;
      TextView txtLabelRuta = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelRuta == null) {
        break missingId;
      }

      id = R.id.txtNumeroAsientos;
      EditText txtNumeroAsientos = ViewBindings.findChildViewById(rootView, id);
      if (txtNumeroAsientos == null) {
        break missingId;
      }

      id = R.id.txtObservaciones;
      EditText txtObservaciones = ViewBindings.findChildViewById(rootView, id);
      if (txtObservaciones == null) {
        break missingId;
      }

      id = R.id.txtOdometro;
      EditText txtOdometro = ViewBindings.findChildViewById(rootView, id);
      if (txtOdometro == null) {
        break missingId;
      }

      id = R.id.txtRuta;
      EditText txtRuta = ViewBindings.findChildViewById(rootView, id);
      if (txtRuta == null) {
        break missingId;
      }

      id = R.id.txtTipoServicio;
      EditText txtTipoServicio = ViewBindings.findChildViewById(rootView, id);
      if (txtTipoServicio == null) {
        break missingId;
      }

      // Last lookup. Getting past it means every id resolved, so id is not read again.
      id = R.id.txtTurno;
      EditText txtTurno = ViewBindings.findChildViewById(rootView, id);
      if (txtTurno == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is not checked at compile time. A root of any other class
      // throws ClassCastException here, even though all lookups succeeded.
      return new ActivitySalidasEditarBinding((ConstraintLayout) rootView, btnCategoria1,
          btnCategoria2, btnConductor, btnFecha, btnGuardar, btnRuta, btnTipoServicio, btnTurno,
          lblDetalle, lblDetalle2, lblDetalle3, textView1, textView3, textView4, textView6,
          textView7, txtCategoria1, txtCategoria2, txtConductor, txtFecha, txtLabelCategoria1,
          txtLabelCategoria2, txtLabelRuta, txtNumeroAsientos, txtObservaciones, txtOdometro,
          txtRuta, txtTipoServicio, txtTurno);
    }
    // getResourceName returns package, type and entry. For example, it returns
    // "net.pelnelia.track:id/btnGuardar" when btnGuardar is the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. The message uses the resolved resource name rather than the
    // bare integer, so a reader can tell which view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
