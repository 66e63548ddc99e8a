/*
 * Lets the user view, create, edit, share or delete one fuel record of a vehicle, working against
 * a SOAP web service. onCreate reads the vehicle and record ids, the editable flag, the plate and
 * the user's permissions from the intent extras. It applies the saved screen orientation, locks
 * the form when the user may not edit, and starts loading data from the server. Each button sets
 * Opcion and runs an AsyncCallWS, whose reply RespuestaWS parses as '#'-separated fields. The
 * shared state is the Fecha calendar holding the record's date and time, the Grifos list of
 * station names, and the ids read at start.
 */
package net.pelnelia.track;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every web service reply comes back to RespuestaWS and is routed by the Opcion field. Each
 * request sets Opcion before execute(); the task keeps that value and restores it when its reply
 * arrives. On start the calls run as a chain: CargarParametros, then CargarGrifos, then Cargar.
 */
public class CombustibleEditar extends AppCompatActivity {

    Button btnGuardar,btnFecha,btnObtieneKm,btnEstacionServicioNombreBuscar,btnEscaneaQR,btnEstacionServicioRucBuscar;
    TextView txtFecha,txtOdometro,txtGalones,txtPrecio,txtEstacionServicioNombre,txtEstacionServicioRuc,txtDocumento,txtObservaciones;
    Spinner spiTipoIngreso;
    TextView lblDetalle,lblCombustible;
    /**
     * Date and time of the record. onCreate sets it to now, the date and time pickers or a CARGAR
     * reply change it, and Guardar formats it for sending.
     */
    Calendar Fecha;
    /**
     * Only seed the pickers; each dialog is moved to Fecha's value right after it is built, so
     * these values are never what the user sees first.
     */
    private int mes, ano, dia,hora,minuto;
    /**
     * Copied from the intent extras in onCreate; PAR_Id_Servicio "0" marks a new record that the
     * server does not hold yet.
     */
    private String PAR_Id_Vehiculo,PAR_Id_Servicio,Par_Editable,PAR_Placa,Par_Usuario_Permisos;
    private String Opcion="";
    int spiSeleccion = -1;
    /**
     * Spinner entries. Guardar sends the full text of the selected entry, and a CARGAR reply is
     * matched against these exact strings to restore the position, so editing them changes both
     * what is stored and what can be reloaded.
     */
    String[] TiposServicio = {"FULL- CARGA COMPLETA DE COMBUSTIBLE","RELLENO- RECARGA DE COMBUSTIBLE (NO FULL)","INICIO- PRIMERA CARGA DE COMBUSTIBLE (FULL)"};
    SharedPreferences settings;
    private String[] Campos;
    /**
     * Station names from the GRIFOS reply, split on ';'. The picker lists them in this order, and
     * GrifoSeleccionado indexes them by the tapped position; the field stays null until that reply
     * arrives.
     */
    private String[] Grifos;
    clsUtiles cUtil = new clsUtiles();


    private MenuItem mnuCompartirItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compartir_eliminar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.mnuCompartir) {
            // The summary is built from what the screen currently shows, including edits that have
            // not been saved; the type is the spinner's selected text.
            String texto="";
            texto=texto + "Pelnelia Combustible\n";
            texto=texto + "Placa: "+lblDetalle.getText().toString()+"\n";
            texto=texto + "Fecha: "+txtFecha.getText().toString()+"\n";
            texto=texto + "Tipo: "+spiTipoIngreso.getSelectedItem().toString()+"\n";
            texto=texto + "Odometro: "+txtOdometro.getText().toString()+"\n";
            texto=texto + "Combustible: "+txtGalones.getText().toString()+"\n";
            texto=texto + "RUC: "+txtEstacionServicioRuc.getText().toString()+"\n";
            texto=texto + "Nombre: "+txtEstacionServicioNombre.getText().toString()+"\n";
            texto=texto + "Documento: "+txtDocumento.getText().toString()+"\n";
            texto=texto + "Costo: "+txtPrecio.getText().toString()+"\n";
            texto=texto + "Observaciones: "+txtObservaciones.getText().toString()+"\n";
            CompartirTexto(texto);
            return true;
        }

        if (id == R.id.mnuEliminar) {

            // Deletion needs the management permission, editable "SI" and a saved record, since id
            // "0" means a new entry with nothing on the server.
            if(Par_Usuario_Permisos.indexOf("ROL_COMBUSTIBLE_GESTION")>=0 && Par_Editable.equals("SI") && (!PAR_Id_Servicio.equals("0"))) {
                // Eliminar, and with it the server call, runs only when the user answers "Si";
                // "No" just closes the dialog.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage("¿Deseas eliminar el registro?");
                builder1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Eliminar();
                    }
                });
                builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder1.create().show();
            } else {
                // Shown for read-only users, records not marked "SI", and new records alike, so
                // all of them get the same message.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage("Registro no editable.");
                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.create().show();
            }


            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the text in an ACTION_SEND intent of type text/plain and shows the system chooser, so
     * the user picks the app that receives it.
     */
    private void CompartirTexto(String texto){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Compartir vía"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combustible_editar);

        setTitle(getString(R.string.title_activity_combustible_editar));

        // Kept as a field because Guardar reads the "usuario" entry from it when it builds the
        // save request.
        settings = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);

        SharedPreferences prefs = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        // With nothing stored the screen is locked to portrait; a stored value that matches none
        // of the four names leaves the orientation as the system sets it.
        String ScreenRotation = prefs.getString("ScreenRotation","SCREEN_ORIENTATION_PORTRAIT");

        if(ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        Log.i("PELNELIA TRACK","Iniciando Editar Servicio");

        txtFecha=(TextView) findViewById(R.id.txtFecha);

        spiTipoIngreso = (Spinner) findViewById(R.id.spiTipoIngreso);
        // Spinner positions match TiposServicio indexes, which Guardar and the CARGAR reply both
        // rely on.
        spiTipoIngreso.setAdapter(new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, TiposServicio));

        txtOdometro=(TextView) findViewById(R.id.txtOdometro);
        txtGalones=(TextView) findViewById(R.id.txtGalones);
        txtPrecio=(TextView) findViewById(R.id.txtPrecio);
        txtEstacionServicioNombre=(TextView) findViewById(R.id.txtEstacionServicioNombre);
        txtEstacionServicioRuc=(TextView) findViewById(R.id.txtEstacionServicioRuc);
        txtDocumento=(TextView) findViewById(R.id.txtDocumento);
        txtObservaciones=(TextView) findViewById(R.id.txtObservaciones);

        btnGuardar=(Button) findViewById(R.id.btnGuardar);
        btnFecha=(Button) findViewById(R.id.btnFechaInicio);

        btnEstacionServicioNombreBuscar=(Button) findViewById(R.id.btnEstacionServicioNombreBuscar);
        btnEscaneaQR=(Button) findViewById(R.id.btnEscaneaQR);

        btnEstacionServicioRucBuscar=(Button) findViewById(R.id.btnEstacionServicioRucBuscar);

        lblCombustible=(TextView) findViewById(R.id.lblCombustible);

        btnObtieneKm=(Button) findViewById(R.id.btnObtieneKm);

        btnObtieneKm.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                ObtenerKm();
            }
        });

        btnEstacionServicioRucBuscar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Looks up the station by the RUC typed in the field; the BUSCAR_GRIFO reply fills
                // in the station name.
                BuscarRuc("RUC",txtEstacionServicioRuc.getText().toString());
            }
        });

        btnEstacionServicioNombreBuscar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                SeleccionaGrifo();
            }
        });

        btnEscaneaQR.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                EscaneaCodigoBarras();
            }
        });

        Bundle extras = getIntent().getExtras();
        // All five extras must be present: Bundle.getString returns null for a missing key, and
        // the toString call would then throw before the screen is set up.
        PAR_Id_Vehiculo=extras.getString("Id_Vehiculo").toString();
        PAR_Id_Servicio=extras.getString("Id_Servicio").toString();
        Par_Editable=extras.getString("editable").toString();
        PAR_Placa=extras.getString("Placa").toString();
        Par_Usuario_Permisos=extras.getString("usuario_permisos").toString();

        lblDetalle=(TextView) findViewById(R.id.lblDetalle);
        lblDetalle.setText(PAR_Placa);

        Log.i("PELNELIA TRACK","Parametros Recibidos: PAR_Id_Vehiculo="+PAR_Id_Vehiculo+", PAR_Id_Servicio="+PAR_Id_Servicio+", Par_Usuario_Permisos="+Par_Usuario_Permisos);

        btnGuardar=(Button) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                Guardar();
            }
        });

        // Sin permiso de gestion o registro no editable: solo lectura
        if(Par_Usuario_Permisos.indexOf("ROL_COMBUSTIBLE_GESTION")<0 || extras.getString("editable").toString().equals("NO")) {
            // This test compares "editable" with "NO", while deletion requires "SI", so any other
            // value leaves the fields enabled but still blocks deletion.
            btnGuardar.setEnabled(false);

            txtOdometro.setEnabled(false);
            txtGalones.setEnabled(false);

            btnFecha.setEnabled(false);
            btnObtieneKm.setEnabled(false);

            btnEstacionServicioNombreBuscar.setEnabled(false);
            btnEstacionServicioRucBuscar.setEnabled(false);
            btnEscaneaQR.setEnabled(false);
            txtEstacionServicioNombre.setEnabled(false);
            txtDocumento.setEnabled(false);
            txtPrecio.setEnabled(false);
            txtObservaciones.setEnabled(false);
            spiTipoIngreso.setEnabled(false);
        }



        // Seconds are zeroed so that a new record starts on a whole minute; only the CARGAR reply
        // later sets seconds.
        Fecha=Calendar.getInstance();
        Fecha.set(Calendar.SECOND, 0);

        // Calendar.MONTH is zero-based, so this log shows the month one lower than the date on
        // screen.
        Log.i("PELNELIA TRACK","Fecha "+Fecha.getTime().toString()+"-> "+Fecha.get(Calendar.DAY_OF_MONTH)+"/"+Fecha.get(Calendar.MONTH)+"/"+Fecha.get(Calendar.YEAR)+" "+Fecha.get(Calendar.HOUR_OF_DAY)+":"+Fecha.get(Calendar.MINUTE));
        txtFecha.setText(cUtil.FechaString(Fecha));

        btnFecha=(Button) findViewById(R.id.btnFechaInicio);

        btnFecha.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                CambiaFecha();
            }
        });

        // Starts the server loading once PAR_Id_Vehiculo and PAR_Id_Servicio are known; each reply
        // handler then issues the next request.
        CargarParametros();
    }

    /**
     * Starts the ZXing scanner for any barcode format, with the portrait capture screen and no
     * saved image; the result comes back through onActivityResult.
     */
    private void EscaneaCodigoBarras(){
        Log.i("PELNELIA TRACK"," -->> EscaneaCodigoBarras()");
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("ESCANEAR QR DEL DOCUMENTO");
        integrator.setCameraId(0);  // Use a specific camera of the device
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);

        integrator.initiateScan();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("PELNELIA TRACK"," -->> onActivityResult()");
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            if(result.getContents() == null) {
                Snackbar.make(findViewById(R.id.txtObservaciones), "NO SE PUDO ESCANEAR EL DOCUMENTO.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                Log.i("PELNELIA TRACK","NO SE PUDO ESCANEAR EL DOCUMENTO");
            } else {
                String mensaje="";
                mensaje=result.getContents();
                Log.i("PELNELIA TRACK","CODIGO BARRAS:"+mensaje);

                // split takes a regular expression, so the bar is escaped to split on a literal
                // '|'. For example "A|B|C|D|E|F|G" gives seven fields: the RUC becomes A, the
                // document "C-D" and the price F.
                String[] Campos = mensaje.split("\\|");
                Log.i("PELNELIA TRACK","Campos.length="+Campos.length);
                if(Campos.length>4) {
                    Log.i("PELNELIA TRACK","    Campos[0]="+Campos[0]);
                    Log.i("PELNELIA TRACK","    Campos[1]="+Campos[1]);
                    Log.i("PELNELIA TRACK","    Campos[2]="+Campos[2]);
                    Log.i("PELNELIA TRACK","    Campos[3]="+Campos[3]);
                    Log.i("PELNELIA TRACK","    Campos[4]="+Campos[4]);
                }
                // Codes with five or six fields are only logged; at least seven are needed before
                // any field is filled.
                if(Campos.length>6) {
                    txtEstacionServicioRuc.setText(Campos[0]);
                    txtDocumento.setText(Campos[2]+"-"+Campos[3]);
                    txtPrecio.setText(Campos[5]);
                    // Fills in the station name for the scanned RUC through the same lookup as the
                    // search button.
                    BuscarRuc("RUC", txtEstacionServicioRuc.getText().toString());
                }

            }
        }
    }

    /**
     * Asks for the date and then for the time, updating Fecha at each step, so the user always
     * picks both together.
     */
    private void CambiaFecha() {
        // Obtener Fecha actual
        final Calendar c = Calendar.getInstance();
        dia = c.get(Calendar.DAY_OF_MONTH);
        mes = c.get(Calendar.MONTH);
        ano = c.get(Calendar.YEAR);

        Log.i("PELNELIA TRACK", "DatePickerDialog " + dia + "/" + (mes + 1) + "/" + ano);

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // This text is immediately replaced by ColocaFecha, which formats Fecha through
                // cUtil.
                txtFecha.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                Fecha.set(Calendar.YEAR,year);
                Fecha.set(Calendar.MONTH,monthOfYear);
                Fecha.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                // Stage "FECHA" opens the time picker next; stage "HORA" only redraws the text,
                // which ends the chain.
                ColocaFecha("FECHA");
            }
        }, dia, mes, ano);

        dpd.updateDate(Fecha.get(Calendar.YEAR), Fecha.get(Calendar.MONTH), Fecha.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }

    /**
     * Redraws txtFecha from Fecha; only the "FECHA" stage goes on to ask for the time.
     */
    private void ColocaFecha(String etapa) {
        txtFecha.setText(cUtil.FechaString(Fecha));
        if(etapa.equals("FECHA")) {
            // Obtener la hora actual
            final Calendar c = Calendar.getInstance();
            hora = c.get(Calendar.HOUR_OF_DAY);
            minuto = c.get(Calendar.MINUTE);

            TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Fecha.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    Fecha.set(Calendar.MINUTE, minute);
                    ColocaFecha("HORA");
                }
            }, hora, minuto, true);

            // Moves the dialog from the current time to the record's time, as CambiaFecha does for
            // the date.
            tpd.updateTime(Fecha.get(Calendar.HOUR_OF_DAY), Fecha.get(Calendar.MINUTE));
            tpd.show();
        }
    }

    /**
     * Searches a station by RUC (Tipo "RUC") or by name (Tipo "NOMBRE"). With vehicle 15 and RUC
     * 2012 the values string is "15#2012#RUC".
     */
    private void BuscarRuc(String Tipo,String Buscar) {
        // Set before execute, since onPreExecute copies Opcion into the task that routes its
        // reply.
        Opcion="BUSCAR_GRIFO";

        Log.i("PELNELIA TRACK","Buscando ruc para , Tipo="+Tipo+", Buscar="+Buscar);

        // The guard tests what is searched for: the RUC, or the name of a station picked by name.
        if (!Buscar.isEmpty()) {

            String PAR_Valores;

            PAR_Valores = PAR_Id_Vehiculo+"#"+Buscar+"#"+Tipo;
            AsyncCallWS tarea = new AsyncCallWS();
            // Arguments are the SOAP method, the namespace, the service URL from the string
            // resources, the '#'-joined parameter names and the matching '#'-joined values.
            tarea.Parametros("AndroidCombustibleBuscarGrifo", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo#Buscar#tipo", PAR_Valores);
            tarea.execute();
        } else {
            //aviso para ingresar datos
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.app_name);
            builder1.setMessage("Debes ingresar el RUC de la estación de servicio.");
            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder1.create().show();
        }
    }

    /**
     * Asks the server for the latest odometer reading of the vehicle; the BUSCAR_KM reply fills
     * txtOdometro.
     */
    private void ObtenerKm() {
        Opcion="BUSCAR_KM";
        Log.i("PELNELIA TRACK","Buscar KM");
            String PAR_Valores;

            PAR_Valores = PAR_Id_Vehiculo;
            AsyncCallWS tarea = new AsyncCallWS();
            tarea.Parametros("AndroidCombustibleOdometro", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo", PAR_Valores);
            tarea.execute();
    }

    /**
     * Loads an existing record into the form. For id "0" no request is sent and the form keeps its
     * defaults: the current date, the first type and empty fields.
     */
    public void Cargar(){
        if(!PAR_Id_Servicio.equals("0")) {
            Opcion="CARGAR";

            Log.i("PELNELIA TRACK","Cargando servicio existente, codigo="+PAR_Id_Servicio);

            String PAR_Valores;

            PAR_Valores = PAR_Id_Servicio;
            AsyncCallWS tarea = new AsyncCallWS();
            tarea.Parametros("AndroidCombustibleRegistro", "http://localhost/Track/", getString(R.string.url_web_service), "id", PAR_Valores);
            tarea.execute();
        }
    }

    /**
     * Deletes the record on the server. Opcion only has to be set before execute, because
     * onPreExecute reads it there; setting it after Parametros is fine.
     */
    public void Eliminar() {
        String PAR_Valores="";
        PAR_Valores = PAR_Id_Servicio;

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("AndroidCombustibleEliminar", "http://localhost/Track/", getString(R.string.url_web_service), "id_combustible", PAR_Valores);
        Opcion="ELIMINAR_REGISTRO";
        tarea.execute();
    }

    /**
     * Fetches the vehicle parameters; the reply sets the fuel label and calls CargarGrifos.
     */
    public void CargarParametros(){
        Opcion="VEHICULOS_PARAMETROS";

        String PAR_Valores="";
        PAR_Valores = PAR_Id_Vehiculo;

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("AndroidVehiculoParametros", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo", PAR_Valores);
        tarea.execute();
    }

    /**
     * Fetches the station names for the vehicle; the reply fills Grifos and calls Cargar.
     */
    public void CargarGrifos(){
        Opcion="GRIFOS";

        String PAR_Valores="";
        PAR_Valores = PAR_Id_Vehiculo;

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("AndroidCombustibleGrifos", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo", PAR_Valores);
        tarea.execute();
    }


    /**
     * which is the position tapped in the SeleccionaGrifo list, and therefore a valid index into
     * Grifos. The name lookup then fills in the RUC.
     */
    public void GrifoSeleccionado(int which){
        txtEstacionServicioNombre.setText(Grifos[which]);
        BuscarRuc("NOMBRE",txtEstacionServicioNombre.getText().toString());
    }

    /**
     * Lists Grifos in a dialog; tapping an entry fills the name and looks up its RUC.
     */
    public void SeleccionaGrifo(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Selecciona la estación de servicio");

        builder.setItems(Grifos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GrifoSeleccionado(which);
            }
        });

        builder.show();
    }

    /**
     * Checks the required fields in a fixed order, and only the first empty one is reported. Text
     * made only of spaces counts as empty; observations are optional.
     */
    private void Guardar(){

        if (txtOdometro.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el valor del odometro.", Toast.LENGTH_LONG).show();
            return;
        }
        if (txtGalones.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar la cantidad de combustible .", Toast.LENGTH_LONG).show();
            return;
        }
        if (txtEstacionServicioRuc.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el RUC de la estación de servicio.", Toast.LENGTH_LONG).show();
            return;
        }
        if (txtEstacionServicioNombre.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el nombre estación de servicio.", Toast.LENGTH_LONG).show();
            return;
        }
        if (txtDocumento.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el número de documento.", Toast.LENGTH_LONG).show();
            return;
        }
        if (txtPrecio.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el precio del combustible .", Toast.LENGTH_LONG).show();
            return;
        }

        Opcion="GUARDAR";

        // Disabled to stop a second submit while the request runs; it is enabled again when the
        // call fails or the server does not answer "OK".
        btnGuardar.setEnabled(false);

        Log.i("PELNELIA TRACK","Guardando el servicio, codigo="+PAR_Id_Servicio);

        String PAR_Valores;
        // ID_COMBUSTIBLE, ID_VEHICULO, FECHA, KILOMETRAJE_INI, GALONES, PRECIO, GRIFO, OBSERVACIONES, DOCUMENTO, TIPO, GRIFO_RUC, USUARIO_CREA, USUARIO_MODIFICA
        String FechaSQL=cUtil.FechaStringSQL(Fecha)+":00";

        // Values are paired with the names below by position and split on '#'. A '#' typed in the
        // text fields is sent as the U+001F character and restored in Parametros. The trailing "-" fills
        // usuario_modifica and keeps the count at 13 even when usuario is empty, because
        // String.split drops trailing empty strings.
        PAR_Valores = PAR_Id_Servicio+"#"+PAR_Id_Vehiculo+"#"+FechaSQL+"#"+txtOdometro.getText().toString()+"#"+txtGalones.getText().toString()+"#"+txtPrecio.getText().toString()+"#"+txtEstacionServicioNombre.getText().toString().replace("#", "\u001F")+"#"
                +txtObservaciones.getText().toString().replace("#", "\u001F")+"#"+txtDocumento.getText().toString().replace("#", "\u001F")+"#"+TiposServicio[spiTipoIngreso.getSelectedItemPosition()]+"#"+txtEstacionServicioRuc.getText().toString()+"#"+settings.getString("usuario", "")+"#-";
        // The thirteen names pair with the thirteen values by position; if there were fewer
        // values, consumingWS would throw and the save would be reported as a connection failure.
        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("AndroidCombustibleGuardar_v01", "http://localhost/Track/", getString(R.string.url_web_service), "id_combustible#id_vehiculo#fecha#kilometraje_ini#galones#precio#grifo#observaciones#documento#tipo#grifo_ruc#usuario_crea#usuario_modifica", PAR_Valores);
        Opcion="GUARDAR";
        tarea.execute();
    }

    /**
     * Handles a reply according to the current Opcion, which onPostExecute has just restored to
     * the value of the request being answered. Most branches strip ';' and split the rest on '#'.
     */
    private void RespuestaWS(String Respuesta){
        String[] Campos;

        Log.i("PELNELIA TRACK","RespuestaWS Respuesta Original: "+Respuesta);
        Log.i("PELNELIA TRACK","Opcion Original: "+Opcion);

        // Only "OK" shows the message and closes the screen when it is dismissed; any other reply
        // leaves the screen as it is, with no message.
        if(Opcion.equals("ELIMINAR_REGISTRO")) {
            if((Respuesta).equals("OK")) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage("Registro borrado correctamente.");
                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder1.create().show();
            }
        } else if (Opcion.equals("VEHICULOS_PARAMETROS")) {

            // The fourth field is shown in the fuel label, so the reply needs at least four
            // fields. Starting the station request from here keeps the loading steps in order.
            Respuesta=Respuesta.replace(";","");
            Campos = Respuesta.split("#");
            lblCombustible.setText("Combustible ("+Campos[3]+")");
            CargarGrifos();

        } else if (Opcion.equals("BUSCAR_KM")) {

            // For example "12345#T;" becomes ["12345","T"]: the reading fills the odometer, and
            // the second field appears in the message as the time it was taken. A first field of
            // "-" means there is no reading.
            Respuesta=Respuesta.replace(";","");
            Campos = Respuesta.split("#");
            if(Campos.length>0){
                if(!Campos[0].equals("-")) {
                    txtOdometro.setText(Campos[0]);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle(R.string.app_name);
                    builder1.setMessage("El valor del odometro: "+Campos[0]+" km\ntomado el: "+Campos[1]+".");

                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder1.create().show();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle(R.string.app_name);
                    builder1.setMessage("El odometro no fue inicializado en el equipo GPS o el equipo no es compatible..");

                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder1.create().show();
                }
            }

        } else if (Opcion.equals("BUSCAR_GRIFO")) {
            Respuesta=Respuesta.replace(";","");
            Campos = Respuesta.split("#");
            if(Campos.length>0){
                // The first field repeats the search type. A RUC search fills the name from the
                // second field, a name search fills the RUC from the third, and "-" clears the
                // field being filled.
                if(Campos[0].equals("RUC")){
                    if(!Campos[1].equals("-")) {
                        txtEstacionServicioNombre.setText(Campos[1]);
                    } else {
                        txtEstacionServicioNombre.setText("");
                    }
                } else {
                    if(!Campos[2].equals("-")) {
                        txtEstacionServicioRuc.setText(Campos[2]);
                    } else {
                        txtEstacionServicioRuc.setText("");
                    }
                }
            }
        } else if (Opcion.equals("CARGAR")) {
            // Two passes are needed because String.replace does not match overlapping pairs: ";;;"
            // becomes ";-;;" after the first pass and ";-;-;" after the second. Once the
            // semicolons are removed, each empty stretch between two of them is left as "-".
            Respuesta=Respuesta.replace(";;",";-;").replace(";;",";-;").replace(";","");
            Campos = Respuesta.split("#");

            Log.i("PELNELIA TRACK","RespuestaWS Campos recibidos: "+Campos.length+", Repuesta: "+Respuesta);

            // Fields by position: 2 type, 3 date and time, 4 odometer, 5 quantity, 6 RUC, 7 price,
            // 8 station name, 9 observations, 10 document. The reply must have at least eleven
            // fields.
            txtEstacionServicioNombre.setText(Campos[8]);
            txtGalones.setText(Campos[5]);
            txtOdometro.setText(Campos[4]);
            txtDocumento.setText(Campos[10]);
            txtEstacionServicioRuc.setText(Campos[6]);
            txtPrecio.setText(Campos[7]);
            txtObservaciones.setText(Campos[9]);

            String CamposFecha[];

            Log.i("PELNELIA TRACK","fecha completa: "+Campos[3]);
            // Field 3 is read as "DD/MM/YYYY HH:MM:SS". The part before the first space is split
            // on '/' into day, month and year, and the rest is split on ':' into hour, minute and
            // second, so both the space and all three time parts are required.
            CamposFecha = (Campos[3].substring(0,Campos[3].indexOf(" "))).split("/");

            // Day, month and year are set together, so a day past the end of the month Fecha held
            // before does not roll over when the log below reads Fecha.
            Fecha.set(Integer.parseInt(CamposFecha[2]),Integer.parseInt(CamposFecha[1])-1,Integer.parseInt(CamposFecha[0]));
            Log.i("PELNELIA TRACK","fecha[0]: "+CamposFecha[0]+"  -> FECHA="+cUtil.FechaString(Fecha));
            Fecha.set(Calendar.MONTH,Integer.parseInt(CamposFecha[1])-1);
            Log.i("PELNELIA TRACK","fecha[1]: "+CamposFecha[1]+"  -> FECHA="+cUtil.FechaString(Fecha));
            Fecha.set(Calendar.YEAR,Integer.parseInt(CamposFecha[2]));
            Log.i("PELNELIA TRACK","fecha[2]: "+CamposFecha[2]+"  -> FECHA="+cUtil.FechaString(Fecha));

            CamposFecha = (Campos[3].substring(Campos[3].indexOf(" ")+1)).split(":");
            Log.i("PELNELIA TRACK","hora[0]: "+CamposFecha[0]+"  -> FECHA="+cUtil.FechaString(Fecha));
            // HOUR_OF_DAY takes the 24-hour value as it is.
            Fecha.set(Calendar.HOUR_OF_DAY,Integer.parseInt(CamposFecha[0]));
            Log.i("PELNELIA TRACK","hora[1]: "+CamposFecha[1]+"  -> FECHA="+cUtil.FechaString(Fecha));
            Fecha.set(Calendar.MINUTE,Integer.parseInt(CamposFecha[1]));
            Log.i("PELNELIA TRACK","hora[2]: "+CamposFecha[2]+"  -> FECHA="+cUtil.FechaString(Fecha));
            // Unlike a new record, a loaded record keeps the seconds sent by the server.
            Fecha.set(Calendar.SECOND,Integer.parseInt(CamposFecha[2]));

            Log.i("PELNELIA TRACK","Fecha: "+cUtil.FechaString(Fecha));

            txtFecha.setText(cUtil.FechaString(Fecha));

            Log.i("PELNELIA TRACK","Tipo Servicio: "+Campos[2]);
            // The stored type must equal a TiposServicio entry exactly. With no match the spinner
            // stays on its current position, which is the first entry for a screen that has just
            // opened.
            int intCount = 0;
            while (intCount < TiposServicio.length) {
                if (TiposServicio[intCount].equals(Campos[2])) {
                    Log.i("PELNELIA TRACK","Tipo Servicio Seleccionado: "+Campos[2]);

                    spiTipoIngreso.setSelection(intCount);
                }
                intCount++;
            }

        } else if (Opcion.equals("GRIFOS")) {

            // Each ';'-separated piece becomes one picker entry in order, so station names cannot
            // contain ';'. Calling Cargar here loads the record only after the station list is
            // ready.
            Grifos = Respuesta.split(";");
            Cargar();

        } else if (Opcion.equals("GUARDAR")) {

            Log.i("PELNELIA TRACK","RespuestaWS Campos GUARDAR recibidos: "+Respuesta);

            // Only an "OK" reply confirms the save; any other text is shown and the save can be
            // retried.
            if(!Respuesta.equals("OK")) {
                Toast.makeText(getBaseContext(), Respuesta, Toast.LENGTH_LONG).show();
                btnGuardar.setEnabled(true);
                return;
            }

            // The screen closes only when the user dismisses this dialog.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.app_name);
            builder1.setMessage("Registro guardado correctamente.");
            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            builder1.create().show();
        }
    }

    /**
     * Runs one SOAP call off the UI thread. Each request creates a new instance, because an
     * AsyncTask can be executed only once; Parametros must be called before execute.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String[] Nombres;
        String[] Valores;
        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String OpcionLlamada;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute(), so it copies the Opcion set just before that
            // call.
            OpcionLlamada = Opcion;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so nothing here may touch views; the result goes to
            // onPostExecute.
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String BackGroundWS) {
            // The reply is routed by the Opcion of the call it answers, not of a later one.
            Opcion = OpcionLlamada;
            // consumingWS returns "" after any exception: the failure is reported and a failed
            // save can be retried.
            if(BackGroundWS.equals("")) {
                // Runs on the UI thread; an empty result means consumingWS caught an exception,
                // whatever the cause.
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                if(Opcion.equals("GUARDAR"))
                    btnGuardar.setEnabled(true);
                return;
            }
            RespuestaWS(BackGroundWS);
        }

        public void Parametros(String Metodo,String Namespace,String URL,String ParametroNombres,String ParametroValores){
            this.Metodo=Metodo;
            this.Namespace=Namespace;
            this.URL=URL;
            this.ParametroNombres=ParametroNombres;
            this.ParametroValores=ParametroValores;
            Nombres=ParametroNombres.split("#");
            Valores=ParametroValores.split("#");
            for (int i = 0; i < Valores.length; i++) Valores[i] = Valores[i].replace('\u001F', '#');
        }

        public String consumingWS() {
            String SOAP_ACTION = Namespace + Metodo;
            String RESPUESTA = "";

            try {
                // Properties are added in the order of Nombres, each with the value at the same
                // index.
                SoapObject Request = new SoapObject(Namespace, Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                for (int i = 0; i < Nombres.length; i++) {
                    Request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                }

                // Builds a SOAP 1.2 envelope holding the request.
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // ksoap2 flag for .NET-style services. The Namespace ends in "/", so Namespace +
                // Metodo forms the SOAP action directly.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(Request);
                // call blocks this worker thread until the server answers or the transport throws.
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, soapEnvelope);
                // The reply must be a single primitive value. Any other shape, or a missing
                // response, throws inside the try and ends as an empty result.
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                RESPUESTA = response.toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + RESPUESTA);
            } catch (Exception ex) {
                // RESPUESTA stays "", which onPostExecute treats as a failed connection.
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + ex);
            }
            return RESPUESTA;
        }
    }

}
