/*
 * Screen that fills in and submits a new service departure for one vehicle, which is passed in
 * through the intent, by talking to a SOAP web service. On start it runs a chain of lookup
 * requests (category labels, personnel, service types, both category lists, shifts) that fill the
 * arrays behind the pick-list dialogs. Routes load on demand from the two chosen categories. Every
 * request goes through AsyncCallWS, and RespuestaWS picks how to handle each response from the
 * shared WSOpcion field, so a caller must set WSOpcion before execute(). Guardar checks the form,
 * packs eleven '#'-joined values and sends them, and the reply is shown as the new record's code.
 */
package net.pelnelia.track;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SalidasEditar extends AppCompatActivity {

    /**
     * Ids of the chosen driver and route. Empty means not chosen yet, and Guardar refuses to send.
     * The assistant id starts at "0", and that value is what Guardar sends as id_asistente.
     */
    String id_personal_conductor = "";
    String id_personal_asistente = "0";
    String id_grupo = "";

    /**
     * Start time of the departure. It starts as the current moment, is changed by the date and
     * time pickers, and is sent as hora_inicio through cUtil.FechaStringSQL.
     */
    Calendar Fecha;
    /**
     * These only seed the picker dialogs. The chosen values are written straight into Fecha.
     */
    private int ano,mes,dia,hora,minuto;
    clsUtiles cUtil = new clsUtiles();
    /**
     * Option of the request being sent. It must be set before each task.execute(), because
     * AsyncCallWS copies it in onPreExecute and restores it from that copy before RespuestaWS
     * reads it.
     */
    String WSOpcion = "";
    /**
     * Lookup arrays filled from web service responses. Each stays null until its response arrives
     * with data. PersonalId/PersonalNombre and GrupoId/GrupoNombre are parallel: the same index
     * holds the id and the label of one entry.
     */
    private String[] Categoria1;
    private String[] Categoria2;
    private String[] Turno;
    private String[] ServicioTipo;
    private String[] PersonalId;
    private String[] PersonalNombre;
    private String[] GrupoId;
    private String[] GrupoNombre;
    /**
     * Intent extras. PAR_Id_Vehiculo goes into every request, and Par_Usuario_Permisos is searched
     * for ROL_SALIDAS_GESTION to decide whether saving is allowed.
     */
    private String PAR_Id_Vehiculo;
    private String PAR_Id_Salida;
    private String Par_Usuario_Permisos;
    private String PAR_Placa;

    TextView lblDetalle;
    Button btnFecha;
    Button btnCategoria1;Button btnCategoria2;
    Button btnConductor;Button btnTipoServicio;
    Button btnRuta;Button btnTurno;
    Button btnGuardar;

    TextView txtFecha;
    TextView txtCategoria1;TextView txtCategoria2;
    TextView txtLabelCategoria1;TextView txtLabelCategoria2;
    TextView txtConductor;
    TextView txtObservaciones;
    TextView txtTurno;
    TextView txtNumeroAsientos;
    TextView txtOdometro;
    TextView txtRuta;
    TextView txtTipoServicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salidas_editar);

        setTitle(getString(R.string.title_activity_salidas_editar));

        // ROTACION DE PANTALLA ----------------------------------------------------
        String ScreenRotation = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE).getString("ScreenRotation","SCREEN_ORIENTATION_PORTRAIT");
        // Only these four preference values change the orientation. Any other stored value leaves
        // the requested orientation as it was.
        if(ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); }

        //RECIBIR PARAMETROS
        Bundle extras = getIntent().getExtras();

        // Each of these extras must be present. Bundle.getString returns null for a missing key,
        // and the toString call then throws inside onCreate.
        PAR_Id_Vehiculo = extras.getString("Id_Vehiculo").toString();
        PAR_Id_Salida = extras.getString("Id_Salida").toString();
        PAR_Placa = extras.getString("Placa").toString();

        Par_Usuario_Permisos = extras.getString("usuario_permisos").toString();

        lblDetalle = (TextView)findViewById(R.id.lblDetalle);
        lblDetalle.setText(PAR_Placa);

        Log.i("PELNELIA TRACK","Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", PAR_Id_Salida=" + PAR_Id_Salida  + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);
        Log.i("PELNELIA TRACK","Iniciando Editar Servicio");
        txtFecha = (TextView)findViewById(R.id.txtFecha);
        txtConductor = (TextView)findViewById(R.id.txtConductor);
        txtObservaciones = (TextView)findViewById(R.id.txtObservaciones);
        txtOdometro = (TextView)findViewById(R.id.txtOdometro);
        txtTipoServicio = (TextView)findViewById(R.id.txtTipoServicio);
        txtNumeroAsientos = (TextView)findViewById(R.id.txtNumeroAsientos);

        txtLabelCategoria1 = (TextView)findViewById(R.id.txtLabelCategoria1);
        txtLabelCategoria2 = (TextView)findViewById(R.id.txtLabelCategoria2);
        txtCategoria1 = (TextView)findViewById(R.id.txtCategoria1);
        txtCategoria2 = (TextView)findViewById(R.id.txtCategoria2);

        btnCategoria1 = (Button)findViewById(R.id.btnCategoria1);
        btnCategoria2 = (Button)findViewById(R.id.btnCategoria2);
        btnFecha = (Button)findViewById(R.id.btnFecha);
        btnConductor = (Button)findViewById(R.id.btnConductor);
        btnGuardar = (Button)findViewById(R.id.btnGuardar);
        btnTipoServicio = (Button)findViewById(R.id.btnTipoServicio);

        // This is a substring search on the permission string, so any string containing
        // ROL_SALIDAS_GESTION allows saving. Without the role the button stays disabled, because
        // SeleccionaRuta and a failed save re-enable it only for users who have the role.
        if(Par_Usuario_Permisos.indexOf("ROL_SALIDAS_GESTION") < 0) {btnGuardar.setEnabled(false);}

        txtTurno = (TextView)findViewById(R.id.txtTurno);
        btnTurno = (Button)findViewById(R.id.btnTurno);

        txtRuta = (TextView)findViewById(R.id.txtRuta);
        btnRuta = (Button)findViewById(R.id.btnRuta);

        // The driver is set only through the personnel dialog, which also fills
        // id_personal_conductor, so the name shown is the one picked there.
        txtConductor.setEnabled(false);

        btnFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { CambiaFecha();  }
        });

        btnConductor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SeleccionaConductor("CONDUCTOR");}
        });

        btnCategoria1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SeleccionaCategoria1();}
        });

        btnCategoria2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SeleccionaCategoria2();}
        });

        btnTurno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SeleccionaTurno();}
        });

        btnRuta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { CargaRuta();}
        });

        btnTipoServicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SeleccionaServicioTipo();}
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { Guardar();}
        });

        /* Mostrar la fecha en el txtFecha */
        Fecha = Calendar.getInstance();
        // The pickers never touch seconds, so zeroing them here keeps the seconds of the moment
        // the screen opened out of the start time.
        Fecha.set(Calendar.SECOND, 0);


        // Calendar.MONTH is zero-based, so this log shows March as 2, unlike the picker text,
        // which adds one.
        Log.i("PELNELIA TRACK","Fecha " + Fecha.getTime().toString() +  "-> " + Fecha.get(Calendar.DAY_OF_MONTH) + "/" + Fecha.get(Calendar.MONTH) + "/" + Fecha.get(Calendar.YEAR) + " " + Fecha.get(Calendar.HOUR_OF_DAY) + ":" + Fecha.get(Calendar.MINUTE));

        //Cargar la fecha
        txtFecha.setText(cUtil.FechaString(Fecha));

        btnFecha = (Button)findViewById(R.id.btnFecha);

        btnFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { CambiaFecha();  }
        });

        // Starts the lookup chain handled in RespuestaWS. Shifts are the last list loaded.
        CargarCategoriasLabel();

    } // FIN onCreate

    /**
     * The checks run in order. The first missing field shows a toast and returns, so nothing is
     * sent.
     */
    private void Guardar() {
        // Validaciones de la pantalla
        if(id_personal_conductor.isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR EL CONDUCTOR.",Toast.LENGTH_LONG).show();
            return;
        }

        if(id_personal_asistente.isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR EL ASISTENTE.",Toast.LENGTH_LONG).show();
            return;
        }

        if(id_grupo.isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR LA RUTA DEL SERVICIO.",Toast.LENGTH_LONG).show();
            return;
        }
        // Shift, service type, seats and odometer are only checked for non-blank content. Their
        // text is sent untrimmed.
        if(txtTurno.getText().toString().trim().isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR O INGRESAR EL TURNO DEL SERVICIO.",Toast.LENGTH_LONG).show();
            return;
        }

        if(txtTipoServicio.getText().toString().trim().isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR O INGRESAR EL TIPO DE SERVICIO.",Toast.LENGTH_LONG).show();
            return;
        }

        if(txtNumeroAsientos.getText().toString().trim().isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES INGRESAR EL NUMERO DE ASIENTOS DE LA UNIDAD.",Toast.LENGTH_LONG).show();
            return;
        }

        if(txtOdometro.getText().toString().trim().isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES INGRESAR EL VALOR DEL ODOMETRO ACTUAL.",Toast.LENGTH_LONG).show();
            return;
        }

        WSOpcion = "GUARDAR";
        // Disabled before sending so a second tap cannot send the same departure twice.
        // onPostExecute turns it back on only when the request fails. After a success it stays off
        // until a route is picked again.
        btnGuardar.setEnabled(false);

        Log.i("PELNELIA TRACK","Guardando el servicio, codigo=" + PAR_Id_Salida);

        // Eleven values in the same order as the names list below. An empty observation sits in
        // the middle, so split keeps it. A '#' typed in a text field travels as the unit
        // separator character and Parametros turns it back.
        String ParametroValores = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE).getString("usuario", "") + "#" + PAR_Id_Vehiculo + "#" + cUtil.FechaStringSQL(Fecha) + "#" + txtObservaciones.getText().toString().replace("#", "\u001F") + "#" + id_grupo
                                                                  + "#" + id_personal_conductor + "#" + id_personal_asistente + "#" + txtOdometro.getText().toString()
                                                                  + "#" + txtTipoServicio.getText().toString().replace("#", "\u001F") + "#" + txtNumeroAsientos.getText().toString()
                                                                  + "#" + txtTurno.getText().toString().replace("#", "\u001F") ;

        AsyncCallWS task=new AsyncCallWS();
        task.Parametros("AndroidSalidasCrear_V04", "http://localhost/Track/", getString(R.string.url_web_service)
                       ,"usuario#id_vehiculo#hora_inicio#observaciones#id_grupo_evaluacion#id_conductor#id_asistente#odometro#tipo_servicio#numero_asientos#turno"
                       ,ParametroValores);
        WSOpcion = "GUARDAR";
        task.execute();

    }

    //*********************************** FUNCIONES DEL MENU ********************************************

    private void CambiaFecha() {
        // c only supplies the dialog's initial values. updateDate below replaces them with the
        // date held in Fecha, so the dialog opens on the current start date.
        final Calendar c = Calendar.getInstance();

        dia = c.get(Calendar.DAY_OF_MONTH);
        mes = c.get(Calendar.MONTH);
        ano = c.get(Calendar.YEAR);
        Log.i("PELNELIA TRACK","DatePickerDialog " + dia + "/" + (mes+1) + "/" + ano);

        // Create a new instance of DatePickerDialog
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int ano, int mes, int dia) {
                // DatePicker months are zero-based, hence mes+1: March arrives as mes=2 and is
                // shown as 3. ColocaFecha overwrites this text at once with the cUtil format.
                txtFecha.setText(dia + "/" + (mes+1) + "/" + ano);
                Fecha.set(Calendar.YEAR,ano); Fecha.set(Calendar.MONTH,mes); Fecha.set(Calendar.DAY_OF_MONTH,dia);
                // Picking a date chains into the time picker. The date is already stored in Fecha,
                // so cancelling the time dialog keeps the new date with the old hour and minute.
                ColocaFecha("FECHA");
            }
        }, dia, mes, ano);
        dpd.updateDate(Fecha.get(Calendar.YEAR), Fecha.get(Calendar.MONTH), Fecha.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Refreshes the date text from Fecha. With "FECHA" it also opens the time picker, whose
     * callback calls back here with "HORA". That call only refreshes the text, which ends the
     * chain.
     */
    private void ColocaFecha(String Origen) {
        txtFecha.setText(cUtil.FechaString(Fecha));

        /* Invocar el Time Picker */
        if(Origen.equals("FECHA")) {
            final Calendar c1 = Calendar.getInstance();
            hora = c1.get(Calendar.HOUR_OF_DAY);
            minuto = c1.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog
            TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hora, int minuto) {
                    Fecha.set(Calendar.HOUR_OF_DAY, hora); Fecha.set(Calendar.MINUTE, minuto);
                    ColocaFecha("HORA");
                }
            }, hora, minuto, true);
            // As with the date, the dialog opens on the time in Fecha, not on the current clock.
            tpd.updateTime(Fecha.get(Calendar.HOUR_OF_DAY), Fecha.get(Calendar.MINUTE));
            tpd.show();
        }
    }

    // Dialogo para seleccionar el PERSONAL*****************************************************************
    public void SeleccionaConductor(final String Opcion) {
        // The list comes from PersonalNombre, loaded by the CARGAR_PERSONAL step. Opcion is passed
        // through to PersonalSeleccionado to decide which role is set.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccion Personal");
        builder.setItems(PersonalNombre, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion)
            {
                PersonalSeleccionado(opcion, Opcion);
            }
        });
        builder.show();
    }

    // Dialogo para seleccionar la categoria---------------------------------------------------------------
    public void SeleccionaCategoria1() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccion " + txtLabelCategoria1.getText());
        builder.setItems(Categoria1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion) {
                // Routes are loaded for a category pair, so choosing a different category clears
                // the route and id_grupo and blocks saving until CargaRuta runs and a new route is
                // picked. Re-picking the same entry keeps the route.
                if(!txtCategoria1.getText().toString().equals(Categoria1[opcion])){
                    txtRuta.setText("");id_grupo="";
                    btnGuardar.setEnabled(false);
                }
                txtCategoria1.setText(Categoria1[opcion]);

            }
        });
        builder.show();
    }

    // Dialogo para seleccionar la categoria---------------------------------------------------------------
    public void SeleccionaCategoria2() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccion " + txtLabelCategoria2.getText());
        builder.setItems(Categoria2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion) {
                // Same rule as category 1: a different value clears the route and blocks saving.
                if(!txtCategoria2.getText().toString().equals(Categoria2[opcion])){
                    txtRuta.setText("");id_grupo="";
                    btnGuardar.setEnabled(false);
                }
                txtCategoria2.setText(Categoria2[opcion]);
            }
        });
        builder.show();
    }
    //---------------------------------------------------------------------
    // Dialogo para seleccionar el TURNO
    //---------------------------------------------------------------------
    public void SeleccionaTurno() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccion Turno");
        builder.setItems(Turno, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion)
            {
                // Guardar sends whatever text this field holds.
                txtTurno.setText(Turno[opcion]);
            }
        });
        builder.show();
    }

    //---------------------------------------------------------------------
    // Carga las rutas de la seleccion de la categoria 1 y 2
    //---------------------------------------------------------------------
    public void CargaRuta(){
        // Both categories must be chosen before routes can be requested. The toast names the
        // missing one by its loaded label.
        if(txtCategoria1.getText().toString().trim().isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR: " + txtLabelCategoria1.getText(),Toast.LENGTH_LONG).show();
            return;
        }
        if(txtCategoria2.getText().toString().trim().isEmpty()){
            Toast.makeText(getBaseContext(),"DEBES SELECCIONAR: " + txtLabelCategoria2.getText(),Toast.LENGTH_LONG).show();
            return;
        }
        // Categories are sent by their displayed text, not by an id. Vehicle 12 with categories
        // "A" and "B" gives "12#A#B".
        String ParametroValores = PAR_Id_Vehiculo
                + "#" + txtCategoria1.getText()
                + "#" + txtCategoria2.getText();
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("AndroidSeleccionarRuta", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo#categoria1#categoria2",ParametroValores);
        // Set after Parametros but before execute, which is the point where AsyncCallWS copies it.
        WSOpcion = "CARGAR_RUTAS";
        task.execute();
    }

    // Dialogo para seleccionar las rutas---------------------------------------------------------------
    public void SeleccionaRuta() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccion Ruta");
        builder.setItems(GrupoNombre, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion) {
                // The same index picks the id from GrupoId, so both arrays must come from the same
                // response.
                txtRuta.setText(GrupoNombre[opcion]); id_grupo=GrupoId[opcion];
                // Picking a route is what turns saving back on after a category change, for users
                // with ROL_SALIDAS_GESTION.
                btnGuardar.setEnabled(Par_Usuario_Permisos.indexOf("ROL_SALIDAS_GESTION") >= 0);
            }
        });
        builder.show();
    }

    //-------------------------------------------------------------------------------
    // evento del dialogo para SELECCION DEL PERSONAL
    //-------------------------------------------------------------------------------
    public void PersonalSeleccionado(int idx, String Opcion) {
        // Only "CONDUCTOR" changes state. The index picks both the name and the id from the
        // parallel personnel arrays.
        if(Opcion.equals("CONDUCTOR")) {
            txtConductor.setText(PersonalNombre[idx]); id_personal_conductor = PersonalId[idx];
        }

        if(Opcion.equals("ASISTENTE")){
        }
    }

    // Dialogo para seleccionar el TIPO SERVICIO
    public void SeleccionaServicioTipo() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccion Tipo Servicio");
        builder.setItems(ServicioTipo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion)
            {
                txtTipoServicio.setText(ServicioTipo[opcion]);
            }
        });
        builder.show();
    }

    // RECUPERAR LA LISTA DE TIPOS DE SERVICIO -----------------------------------------------------
    private void CargarServicioTipo() {
        // Library requests send a key naming the list, zero for id_empresa and id_grupo, and the
        // vehicle id, for example "SALIDAS-SERVICIO-TIPO#0#0#12". The lookups differ only in the
        // key and the WSOpcion.
        String ParametroValores = "SALIDAS-SERVICIO-TIPO" + "#" + 0 + "#" + 0 + "#" + PAR_Id_Vehiculo;
        AsyncCallWS task=new AsyncCallWS();

        task.Parametros("AndroidBiblioteca", "http://localhost/Track/", getString(R.string.url_web_service), "clave#id_empresa#id_grupo#id_vehiculo",ParametroValores);
        WSOpcion = "CARGAR_TIPO_SERVICIO";
        task.execute();
    }

    // RECUPERAR LA LISTA DE PERSONAL -----------------------------------------------------
    private void CargarPersonal() {
        // A single value, so Valores has one entry to match the one name.
        String ParametroValores = PAR_Id_Vehiculo;
        AsyncCallWS task=new AsyncCallWS();

        task.Parametros("AndroidPersonal", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo",ParametroValores);
        WSOpcion = "CARGAR_PERSONAL";
        task.execute();
    }

    // RECUPERAR LOS LABELS DE LAS CATEGORIAS -----------------------------------------------------
    private void CargarCategoriasLabel() {
        String ParametroValores = "SALIDAS-CATEGORIAS" + "#" + 0 + "#" + 0 + "#" + PAR_Id_Vehiculo;
        AsyncCallWS task=new AsyncCallWS();

        task.Parametros("AndroidBiblioteca", "http://localhost/Track/", getString(R.string.url_web_service), "clave#id_empresa#id_grupo#id_vehiculo",ParametroValores);
        WSOpcion = "CARGAR_CATEGORIAS_LABEL";
        task.execute();
    }
    // RECUPERAR LA LISTA DE CATEGORIAS -----------------------------------------------------
    private void CargarCategoria1() {
        String ParametroValores = "SALIDAS-CATEGORIA1" + "#" + 0 + "#" + 0 + "#" + PAR_Id_Vehiculo;
        AsyncCallWS task=new AsyncCallWS();

        task.Parametros("AndroidBiblioteca", "http://localhost/Track/", getString(R.string.url_web_service), "clave#id_empresa#id_grupo#id_vehiculo",ParametroValores);
        WSOpcion = "CARGAR_CATEGORIAS_1";
        task.execute();
    }

    // RECUPERAR LA LISTA DE CATEGORIAS -----------------------------------------------------
    private void CargarCategoria2() {
        String ParametroValores = "SALIDAS-CATEGORIA2" + "#" + 0 + "#" + 0 + "#" + PAR_Id_Vehiculo;
        AsyncCallWS task=new AsyncCallWS();

        task.Parametros("AndroidBiblioteca", "http://localhost/Track/", getString(R.string.url_web_service), "clave#id_empresa#id_grupo#id_vehiculo",ParametroValores);
        WSOpcion = "CARGAR_CATEGORIAS_2";
        task.execute();
    }

    // RECUPERAR LA LISTA DE TURNOS -----------------------------------------------------
    private void CargarTurno() {
        String ParametroValores = "SALIDAS-TURNO" + "#" + 0 + "#" + 0 + "#" + PAR_Id_Vehiculo;
        AsyncCallWS task=new AsyncCallWS();

        task.Parametros("AndroidBiblioteca", "http://localhost/Track/", getString(R.string.url_web_service), "clave#id_empresa#id_grupo#id_vehiculo",ParametroValores);
        WSOpcion = "CARGAR_TURNO";
        task.execute();
    }

    //**************************************************************************
    //*** RECIBE EL RESULTADO DEL WEB SERVICE
    //**************************************************************************
    private void RespuestaWS(String RespuestaWS){
        Log.i("PELNELIA TRACK","RespuestaWS Respuesta Original: " + RespuestaWS);
        Log.i("PELNELIA TRACK","WSOpcion: " + WSOpcion);

        // Lookup lists load one request at a time in a fixed chain: labels, personnel, service
        // types, category 1, category 2, shifts. Each step starts the next only after its own
        // response arrives. WSOpcion holds the option of the request this response belongs to, as
        // AsyncCallWS restores it before calling here.
        if (WSOpcion.equals("CARGAR_CATEGORIAS_LABEL")) {
            // In each step a bare "#" means no data: the step keeps what it had (null on first
            // load) and still moves on. Commas become semicolons so either separator works. The
            // first two entries become the labels, so "Zona,Turno" gives "Zona" and "Turno". An
            // answer with fewer than two entries throws here.
            if (!RespuestaWS.equals("#")) {
                RespuestaWS = RespuestaWS.replace(",", ";");
                String[] Lista = RespuestaWS.split(";");
                txtLabelCategoria1.setText(Lista[0]);txtLabelCategoria2.setText(Lista[1]);
            }
            CargarPersonal();
            return;
        }

        if (WSOpcion.equals("CARGAR_PERSONAL")) {
            if (!RespuestaWS.equals("#")) {
                // Ids and names are split by '#', and each list by ';'. For example, "3;8#N1;N2"
                // gives PersonalId {"3","8"} and PersonalNombre {"N1","N2"}.
                String[] Lista = RespuestaWS.split("#");
                PersonalId = Lista[0].split(";");
                PersonalNombre = Lista[1].split(";");
            } else {
                // With no personnel the driver cannot be picked, so Guardar's driver check blocks
                // saving.
                btnConductor.setEnabled(false);
            }
            CargarServicioTipo();
            return;
        }

        if (WSOpcion.equals("CARGAR_TIPO_SERVICIO")) {
            // Lookup lists arrive as one ';'-separated string, for example "A;B" gives two
            // entries.
            if (!RespuestaWS.equals("#")) { ServicioTipo = RespuestaWS.split(";"); }
            CargarCategoria1();
            return;
        }

        if (WSOpcion.equals("CARGAR_CATEGORIAS_1")) {
            if (!RespuestaWS.equals("#")) { Categoria1 = RespuestaWS.split(";"); }
            CargarCategoria2();
            return;
        }

        if (WSOpcion.equals("CARGAR_CATEGORIAS_2")) {
            if (!RespuestaWS.equals("#")) { Categoria2 = RespuestaWS.split(";"); }
            CargarTurno();
            return;
        }

        if (WSOpcion.equals("CARGAR_TURNO")) {
            // Last link of the chain: nothing further is requested.
            if (!RespuestaWS.equals("#")) { Turno = RespuestaWS.split(";"); }
            return;
        }

        if (WSOpcion.equals("CARGAR_RUTAS")) {
            if (!RespuestaWS.equals("#")) {
                // Same "ids#names" layout as personnel.
                String[] Lista = RespuestaWS.split("#");
                GrupoId = Lista[0].split(";");
                GrupoNombre = Lista[1].split(";");
            } else { GrupoId = new String[0]; GrupoNombre = new String[0]; btnGuardar.setEnabled(false); }
            // The route dialog opens after every route response. After "#" it lists no routes.
            SeleccionaRuta();
            return;
        }

        if (WSOpcion.equals("GUARDAR")) {
            Log.i("PELNELIA TRACK","RespuestaWS Campos GUARDAR recibidos: " + RespuestaWS);
            // The reply text is shown as the new record's code. The form is not cleared and
            // btnGuardar stays disabled.
            Snackbar.make(lblDetalle, "SALIDA CREADA CÓDIGO: " + RespuestaWS, Snackbar.LENGTH_LONG)
                             .setAction("Action", null).show();
            return;
        }

    } //FIN DE RespuestaWS

    // ASYNCHRONIZED TASK FOR WEB SERVICE ----------------------------------------------------
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        /**
         * Call settings stored by Parametros, which must run before execute(). Nombres and Valores
         * are the split lists sent as SOAP properties.
         */
        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;
        /**
         * WSOpcion as it was when this task started. Later requests, such as a route load started
         * during the chain, may overwrite the shared field before this response returns.
         */
        String WSOpcionLlamada;

        /**
         * Runs on the UI thread inside execute(), so it sees the WSOpcion the caller has just set.
         */
        @Override
        protected void onPreExecute() { WSOpcionLlamada = WSOpcion; }

        /**
         * Runs the network call on a background thread, because Android does not allow network
         * access on the main thread.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            String ConexionWS = consumingWS();
            return ConexionWS;
        }
        /**
         * Back on the UI thread, so RespuestaWS can touch views.
         */
        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns an empty result after any exception. It is reported, the load
            // chain stops at that step and a failed save can be sent again.
            WSOpcion = WSOpcionLlamada;
            // An empty reply from the service itself cannot be told apart from a failure and is
            // reported the same way.
            if (!result.equals("")) {
                RespuestaWS(result);
            } else {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                // After a failed save, saving is re-enabled for users with the role so the same
                // values can be sent again.
                if (WSOpcion.equals("GUARDAR")) { btnGuardar.setEnabled(Par_Usuario_Permisos.indexOf("ROL_SALIDAS_GESTION") >= 0); }
            }
        }

        public void Parametros(String eMetodo, String eNameSpace, String eURL, String eParNombres,String eParValores){
            Metodo = eMetodo;Namespace = eNameSpace;URL = eURL;ParametroNombres = eParNombres;
            // Names and values pair by position after splitting on "#"; a '#' typed in a value
            // comes as the unit separator character and is restored here. String.split also drops
            // trailing empty strings, so an empty last value leaves Valores shorter than Nombres.
            // Guardar requires a non-empty shift, which is the last value it sends.
            ParametroValores = eParValores; Nombres = eParNombres.split("#"); Valores = eParValores.split("#");
            // Restores '#' in each value. Names are fixed strings and are not touched.
            for (int i = 0; i < Valores.length; i++) { Valores[i] = Valores[i].replace('\u001F', '#'); }
        }

        public String consumingWS(){
            // The namespace and method are joined with no separator, so the namespace must end in
            // '/'.
            String SOAP_ACTION = Namespace + Metodo;
            SoapObject envelope;
            String resTxt = "";
            try {
                envelope = new SoapObject(Namespace,Metodo);
                Log.i("PELNELIA TRACK","PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK","PARAMETROS Valores[]:" + ParametroValores);
                // Each name is paired with the value at the same index. If Valores is shorter, the
                // index error is caught below and the call returns the empty result.
                for (int i = 0; i < Nombres.length; i++) {
                    envelope.addProperty(Nombres[i],Valores[i]);
                    Log.i("PELNELIA TRACK","PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                }

                // SOAP 1.2 envelope. dotNet=true makes ksoap2 encode the request in the style .NET
                // web services expect.
                SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                env.dotNet=true;
                env.setOutputSoapObject(envelope);
                HttpTransportSE transporte=new HttpTransportSE(URL);
                transporte.call(SOAP_ACTION,env);

                // The reply must be a single primitive value. Any other shape fails the cast,
                // which is caught and leaves resTxt empty.
                SoapPrimitive resSOAP=(SoapPrimitive)env.getResponse();
                resTxt = resSOAP.toString();

                Log.i("PELNELIA TRACK","WEB SERVICE RESPONSE: " + resTxt);

            } catch (Exception ex) {
                // Any exception, network or parsing, is only logged. resTxt stays "" and
                // onPostExecute treats that as a failed connection.
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + ex);
            }
            return resTxt;
        }
    } //FIN CLASE   AsyncCallWS       FIN   AsyncCallWS    --------------------

}
