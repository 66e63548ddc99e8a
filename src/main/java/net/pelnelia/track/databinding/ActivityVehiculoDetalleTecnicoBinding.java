/*
 * Holds typed references to the views of the activity_vehiculo_detalle_tecnico layout, so callers
 * reach its buttons, labels and text fields without looking them up by id. Either inflate overload
 * builds the view tree and passes its root to bind. bind looks up each of the twenty-two child
 * views by id in a fixed order and calls the private constructor only after all of them are found,
 * so an instance exists only when every view is present. getRoot hands back the same
 * ConstraintLayout that bind received. All fields are final and set once, so a binding stays tied
 * to the one view tree it was bound to.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

public final class ActivityVehiculoDetalleTecnicoBinding implements ViewBinding {
  /**
   * The layout's top-level view; bind casts the root it is given to ConstraintLayout, so this is
   * the same object the caller passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnFecha;

  @NonNull
  public final Button btnLlamarLinea;

  @NonNull
  public final Button cmdContinuar;

  @NonNull
  public final TextView lblFecha;

  @NonNull
  public final TextView lblGPSdatos;

  @NonNull
  public final TextView lblImei;

  @NonNull
  public final TextView lblNumero;

  @NonNull
  public final TextView lblPlaca;

  /**
   * Despite its name this is a ScrollView, found under the id login_form; the field name is that
   * id in camel case.
   */
  @NonNull
  public final ScrollView loginForm;

  @NonNull
  public final EditText txtCodigo;

  @NonNull
  public final EditText txtComplementaria;

  @NonNull
  public final EditText txtConductorCelular;

  @NonNull
  public final EditText txtConductorNombreApellidos;

  @NonNull
  public final EditText txtFecha;

  @NonNull
  public final EditText txtGPS;

  @NonNull
  public final EditText txtImei;

  @NonNull
  public final EditText txtNumero;

  @NonNull
  public final EditText txtPlaca;

  @NonNull
  public final EditText txtVehiculoColor;

  @NonNull
  public final EditText txtVehiculoMarca;

  @NonNull
  public final EditText txtVehiculoModelo;

  @NonNull
  public final EditText txtVelocidadMaxima;

  /**
   * Private so that instances come only from bind, after every view has been checked for null; it
   * stores the references without further checks.
   */
  private ActivityVehiculoDetalleTecnicoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnFecha, @NonNull Button btnLlamarLinea, @NonNull Button cmdContinuar,
      @NonNull TextView lblFecha, @NonNull TextView lblGPSdatos, @NonNull TextView lblImei,
      @NonNull TextView lblNumero, @NonNull TextView lblPlaca, @NonNull ScrollView loginForm,
      @NonNull EditText txtCodigo, @NonNull EditText txtComplementaria,
      @NonNull EditText txtConductorCelular, @NonNull EditText txtConductorNombreApellidos,
      @NonNull EditText txtFecha, @NonNull EditText txtGPS, @NonNull EditText txtImei,
      @NonNull EditText txtNumero, @NonNull EditText txtPlaca, @NonNull EditText txtVehiculoColor,
      @NonNull EditText txtVehiculoMarca, @NonNull EditText txtVehiculoModelo,
      @NonNull EditText txtVelocidadMaxima) {
    this.rootView = rootView;
    this.btnFecha = btnFecha;
    this.btnLlamarLinea = btnLlamarLinea;
    this.cmdContinuar = cmdContinuar;
    this.lblFecha = lblFecha;
    this.lblGPSdatos = lblGPSdatos;
    this.lblImei = lblImei;
    this.lblNumero = lblNumero;
    this.lblPlaca = lblPlaca;
    this.loginForm = loginForm;
    this.txtCodigo = txtCodigo;
    this.txtComplementaria = txtComplementaria;
    this.txtConductorCelular = txtConductorCelular;
    this.txtConductorNombreApellidos = txtConductorNombreApellidos;
    this.txtFecha = txtFecha;
    this.txtGPS = txtGPS;
    this.txtImei = txtImei;
    this.txtNumero = txtNumero;
    this.txtPlaca = txtPlaca;
    this.txtVehiculoColor = txtVehiculoColor;
    this.txtVehiculoMarca = txtVehiculoMarca;
    this.txtVehiculoModelo = txtVehiculoModelo;
    this.txtVelocidadMaxima = txtVelocidadMaxima;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no container to build layout
   * params from until something adds it to one.
   */
  @NonNull
  public static ActivityVehiculoDetalleTecnicoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVehiculoDetalleTecnicoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so LayoutInflater can use it to build the
    // root's layout params, while any adding happens just below. Attaching here as well would make
    // the addView below fail, because the view would already have a parent.
    View root = inflater.inflate(R.layout.activity_vehiculo_detalle_tecnico, parent, false);
    // With attachToParent true the parent must be non-null; a null parent makes parent.addView
    // throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout and that contains all twenty-two ids.
   * Both inflate overloads route through here, so its failure cases apply to every entry point.
   */
  @NonNull
  public static ActivityVehiculoDetalleTecnicoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so when a lookup returns null the break
    // leaves id naming that view. Lookups run in field order and stop at the first absent view: if
    // both txtGPS and txtImei were missing, only txtGPS would be reported. A view found under the
    // right id but of another class fails the typed assignment with ClassCastException instead.
    missingId: {
      id = R.id.btnFecha;
      Button btnFecha = ViewBindings.findChildViewById(rootView, id);
      if (btnFecha == null) {
        break missingId;
      }

      id = R.id.btnLlamarLinea;
      Button btnLlamarLinea = ViewBindings.findChildViewById(rootView, id);
      if (btnLlamarLinea == null) {
        break missingId;
      }

      id = R.id.cmdContinuar;
      Button cmdContinuar = ViewBindings.findChildViewById(rootView, id);
      if (cmdContinuar == null) {
        break missingId;
      }

      id = R.id.lblFecha;
      TextView lblFecha = ViewBindings.findChildViewById(rootView, id);
      if (lblFecha == null) {
        break missingId;
      }

      id = R.id.lblGPSdatos;
      TextView lblGPSdatos = ViewBindings.findChildViewById(rootView, id);
      if (lblGPSdatos == null) {
        break missingId;
      }

      id = R.id.lblImei;
      TextView lblImei = ViewBindings.findChildViewById(rootView, id);
      if (lblImei == null) {
        break missingId;
      }

      id = R.id.lblNumero;
      TextView lblNumero = ViewBindings.findChildViewById(rootView, id);
      if (lblNumero == null) {
        break missingId;
      }

      id = R.id.lblPlaca;
      TextView lblPlaca = ViewBindings.findChildViewById(rootView, id);
      if (lblPlaca == null) {
        break missingId;
      }

      id = R.id.login_form;
      ScrollView loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.txtCodigo;
      EditText txtCodigo = ViewBindings.findChildViewById(rootView, id);
      if (txtCodigo == null) {
        break missingId;
      }

      id = R.id.txtComplementaria;
      EditText txtComplementaria = ViewBindings.findChildViewById(rootView, id);
      if (txtComplementaria == null) {
        break missingId;
      }

      id = R.id.txtConductorCelular;
      EditText txtConductorCelular = ViewBindings.findChildViewById(rootView, id);
      if (txtConductorCelular == null) {
        break missingId;
      }

      id = R.id.txtConductorNombreApellidos;
      EditText txtConductorNombreApellidos = ViewBindings.findChildViewById(rootView, id);
      if (txtConductorNombreApellidos == null) {
        break missingId;
      }

      id = R.id.txtFecha;
      EditText txtFecha = ViewBindings.findChildViewById(rootView, id);
      if (txtFecha == null) {
        break missingId;
      }

      id = R.id.txtGPS;
      EditText txtGPS = ViewBindings.findChildViewById(rootView, id);
      if (txtGPS == null) {
        break missingId;
      }

      id = R.id.txtImei;
      EditText txtImei = ViewBindings.findChildViewById(rootView, id);
      if (txtImei == null) {
        break missingId;
      }

      id = R.id.txtNumero;
      EditText txtNumero = ViewBindings.findChildViewById(rootView, id);
      if (txtNumero == null) {
        break missingId;
      }

      id = R.id.txtPlaca;
      EditText txtPlaca = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaca == null) {
        break missingId;
      }

      id = R.id.txtVehiculoColor;
      EditText txtVehiculoColor = ViewBindings.findChildViewById(rootView, id);
      if (txtVehiculoColor == null) {
        break missingId;
      }

      id = R.id.txtVehiculoMarca;
      EditText txtVehiculoMarca = ViewBindings.findChildViewById(rootView, id);
      if (txtVehiculoMarca == null) {
        break missingId;
      }

      id = R.id.txtVehiculoModelo;
      EditText txtVehiculoModelo = ViewBindings.findChildViewById(rootView, id);
      if (txtVehiculoModelo == null) {
        break missingId;
      }

      id = R.id.txtVelocidadMaxima;
      EditText txtVelocidadMaxima = ViewBindings.findChildViewById(rootView, id);
      if (txtVelocidadMaxima == null) {
        break missingId;
      }

      // The cast needs the root itself to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even when all children were found.
      return new ActivityVehiculoDetalleTecnicoBinding((ConstraintLayout) rootView, btnFecha,
          btnLlamarLinea, cmdContinuar, lblFecha, lblGPSdatos, lblImei, lblNumero, lblPlaca,
          loginForm, txtCodigo, txtComplementaria, txtConductorCelular, txtConductorNombreApellidos,
          txtFecha, txtGPS, txtImei, txtNumero, txtPlaca, txtVehiculoColor, txtVehiculoMarca,
          txtVehiculoModelo, txtVelocidadMaxima);
    }
    // Reached only through a break above, so id always names a view that was not found. The
    // message reads like "Missing required view with ID: net.pelnelia.track:id/btnFecha".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException rather than a resource exception, so a caller
    // that wants to handle a layout mismatch has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
