/*
 * Records which passengers board one vehicle departure and keeps that list in step with a SOAP web
 * service. Document numbers come from the keyboard or a keyboard-like reader, or from a camera
 * barcode scan, and each one is validated before it is stored in the local BaseDatos. On start the
 * activity loads the departure's passengers from the server, and a one-second timer then drives a
 * repeating cycle: fill in the name of at most one unnamed passenger through an HTTP lookup, then
 * upload at most one pending passenger. The shared field WS_Opcion tags each SOAP request so that
 * RespuestaWS can tell which reply it is handling. The timer runs between onResume and onPause and
 * is also stopped while the departure-time dialog is open.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class salidas_pasajeros extends AppCompatActivity {

    private ListView lv;
    /**
     * Backing array for the list; each row is parsed by the item-click handler, so it must stay
     * the same array the adapter shows, which CargarPasajeros keeps true.
     */
    private String[] Pasajeros;
    private SearchView sv;
    ArrayAdapter<String> adapter;
    /**
     * The PAR_ values are read once from the launching Intent's extras in onCreate and are not
     * changed afterwards.
     */
    private String PAR_Id_Vehiculo;
    private String PAR_Placa;
    private String PAR_Id_salida;
    private String PAR_Detalle_Salida;
    /**
     * Permission text in which ConsultarReniec looks for a role tag before it makes any name
     * lookup.
     */
    private String Par_Usuario_Permisos;
    TextView lblPlaca;
    TextView lblIdSalida;
    TextView lblHoraSalida;
    TextView lblRutaSalida;
    TextView txtPasajeros;
    TextView txtPasajerosPs;
    TextView txtSincronizar;
    EditText txtDocumento;
    LinearLayout layoutIngreso;
    Button btnDniEscanea;
    Button cmdAdd;
    ImageView imgCloud;
    MediaPlayer mediaPlayerError;
    MediaPlayer mediaPlayerOK;
    /**
     * Set just before each AsyncCallWS is executed, copied by that task in onPreExecute, and put
     * back before RespuestaWS runs.
     */
    String WS_Opcion = "";
    private Activity thisActivity;
    private SoundPool soundPool;
    /**
     * Set from column 5 of the first pending row in EnviarRegistros and cleared once a numeric
     * upload reply has updated that row.
     */
    private String SubiendoPasajeroId = "";//Id del pasajero que se esta subiendo al servidor, para despues actualizar su nombre.

    // AL expirar la propiedad timer_contador se consulta los nombres del pasajero ingresado
    Timer timer;
    MyTimerTask myTimerTask;
    /**
     * Counts down once per tick and starts a sync cycle when it reaches 0. The cycle sets it to 60
     * so that a request that never answers is retried after about a minute, and replies or an idle
     * check put it back to 5.
     */
    int timer_contador = 5;
    int timer_maximo = 5;
    int timer_maximo_esperando_respuesta = 60;

    //Validar si luego de 2 segundos se escribio algo en el EditText
    int timer_anadir_pasajero = 0;
    /**
     * AnadirPasajero acts only when timer_anadir_pasajero is at least this value, and every call
     * resets the counter to 0, so the field is re-enabled and cleared on the second tick after
     * each add.
     */
    int timer_anadir_pasajero_min = 2;
    /**
     * Set by the scan button; while true the timer reopens the camera two ticks after the field is
     * reset, which gives back-to-back scans. It is cleared when a scan returns no content.
     */
    boolean EscanearCamaraAuto = false;


    SharedPreferences settings;

    //Consultando nombre de pasajero
    String SinNombreId = "";
    /**
     * The one passenger whose name is being looked up. Both fields are set together by
     * CompletarNombresPasajeros and read by the lookup callbacks.
     */
    String SinNombreDocumento = "";

    Boolean BanEnviadoPasajeros = false;
    //Nueva hora de salida elegida desde el menu.
    Calendar Salida_Cambiar_Hora;

    //Reconocer intervalos entre presionar tecla
    Boolean BanConsultandoReniec = false;
    /**
     * Set on key-up only when the field already holds more than one character; 0 means that no
     * interval has been measured yet.
     */
    long TeclaIntervaloMilis = 0;//Verificar los intervalos de entre golpe de teclado.
    Calendar TeclaPresionHora;// Punto de referencia para calcular los intervalos entre golpe de tecla.


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_salidas_pasajeros, menu);
        return true;
    }
    /**
     * Only the departure-time item is handled; other items return false so the system can handle
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnuActualizarHoraSalida) {
            // The sync timer is stopped while the dialog is open. It is restarted by NO, by the
            // SALIDA_ACTUALIZA_HORA reply, or by the failure branch of onPostExecute.
            TimerStop();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Set the dialog title
            builder.setTitle("Cambio de Hora salida, "+PAR_Placa);
            clsUtiles utiles = new clsUtiles();
            // Captured once when the dialog is built, so the time shown, the time sent and the
            // time displayed after "OK" are the same instant.
            Salida_Cambiar_Hora = Calendar.getInstance();
            builder.setMessage("Se actualizará la hora de salida, a la hora actual.\n\nHora anterior:"+lblHoraSalida.getText().toString()+"\nHora Nueva:"+utiles.FechaString(Salida_Cambiar_Hora,"dd/MM/yyyy HH:mm")  +"\n\n ¿Estas seguro?");
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clsUtiles utiles = new clsUtiles();
                    settings = getSharedPreferences("PELNELIA TRACK",MODE_PRIVATE);
                    String usuario = settings.getString("usuario","");
                    // Must be set before execute, because the task copies WS_Opcion in
                    // onPreExecute.
                    WS_Opcion = "SALIDA_ACTUALIZA_HORA";

                    // Three '#'-joined values that Parametros pairs by position with id_salida,
                    // nueva_hora and usuario; the seconds are always sent as 00.
                    String WS_Parametros = lblIdSalida.getText().toString()+"#"+utiles.FechaString(Salida_Cambiar_Hora,"yyyyMMdd HH:mm:00")+"#"+usuario;
                    AsyncCallWS task = new AsyncCallWS();
                    task.Parametros("AndroidSalidaMoverHora","http://localhost/Track/",getString(R.string.url_web_service),"id_salida#nueva_hora#usuario",WS_Parametros);
                    task.execute();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TimerStart();
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        timer_contador = timer_maximo;// se volvera a ejecutar el timer alos 5 segundos, para no tener espera de 60 segundos.
        // onResume also runs right after onCreate, so this is where the timer first starts.
        TimerStart();// reanudar el timer de vehiculos.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also runs while the barcode scanner activity covers this screen, so no sync cycle
        // or input reset happens during a scan.
        TimerStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the two players created in onCreate.
        mediaPlayerError.release();
        mediaPlayerOK.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salidas_pasajeros);
        // The screen stays on while the activity is visible, so boarding can go on without the
        // device locking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Log.i("PELNELIA TRACK","INICIANDO salidas_pasajeros");
        settings = getSharedPreferences("PELNELIA TRACK",MODE_PRIVATE);



        mediaPlayerError = MediaPlayer.create(this,R.raw.error);
        mediaPlayerOK = MediaPlayer.create(this,R.raw.exitoso);


        SharedPreferences settings = getSharedPreferences("PELNELIA TRACK",MODE_PRIVATE);
        // Orientation comes from preferences; a value matching none of the four names leaves the
        // system default.
        String ScreenRotation = settings.getString("ScreenRotation","SCREEN_ORIENTATION_PORTRAIT");
        if(ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT"))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE"))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT"))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE"))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);


        // Get the Intent that started this activity and extract the string
        Intent my_intent = getIntent();
        Bundle bundle = my_intent.getExtras();
        // All five extras must be present, because a missing key makes getString return null and
        // the toString call then throws.
        PAR_Id_Vehiculo = bundle.getString("Id_Vehiculo").toString();
        PAR_Id_salida = bundle.getString("Id_Salida").toString();
        PAR_Placa = bundle.getString("Placa").toString();
        Par_Usuario_Permisos = bundle.getString("usuario_permisos").toString();
        PAR_Detalle_Salida = bundle.getString("Detalle_Salida").toString();

        Log.i("PELNELIA TRACK","Parametros Recibidos: PAR_Id_Vehiculo="+PAR_Id_Vehiculo+", PAR_Id_salida="+PAR_Id_salida+", PAR_Placa="+PAR_Placa+", Par_Usuario_Permisos="+Par_Usuario_Permisos);
        lblPlaca = findViewById(R.id.lblPlaca);
        lblPlaca.setText(PAR_Placa);

        lblIdSalida = findViewById(R.id.lblIdSalida);
        lblIdSalida.setText(PAR_Id_salida);

        imgCloud = findViewById(R.id.imgCloud);

        //PARAMETROS
        lblHoraSalida = findViewById(R.id.lblHoraSalida);
        lblRutaSalida = findViewById(R.id.lblRutaSalida);
        // The detail is split at its first '-': "10:30-RUTA 1" gives hour "10:30" and route "RUTA
        // 1". Later dashes stay in the route, and without a dash both labels keep their layout
        // text.
        if(!PAR_Detalle_Salida.isEmpty()){
            if(PAR_Detalle_Salida.indexOf("-")>=0) {
                lblHoraSalida.setText(PAR_Detalle_Salida.substring(0, PAR_Detalle_Salida.indexOf("-")));
                lblRutaSalida.setText(PAR_Detalle_Salida.substring(PAR_Detalle_Salida.indexOf("-") + 1));
            }
        }

        // Placeholder row until the server load or the local reload replaces the array.
        Pasajeros = new String[]{"Cargando..."};
        lv = findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,Pasajeros);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row is read as the document up to the first space (the whole row when it has
                // none) and the name after the first '>'. The "Cargando..." row opens nothing.
                String Cadena = Pasajeros[position];
                if(Cadena.equals("Cargando...")) return;
                // Example: the row "12345678 > PEREZ" gives document "12345678" and name "PEREZ".
                String Documento = (Cadena.indexOf(" ")<0 ? Cadena : Cadena.substring(0,Cadena.indexOf(" "))).trim();
                String nombre = (Cadena.substring(Cadena.indexOf(">")+1)).trim();
                OpcionesPasajero(Documento,nombre);
            }
        });


        layoutIngreso = findViewById(R.id.layoutIngreso);
        // Stays gray until the timer first resets the input, which turns it white.
        layoutIngreso.setBackgroundColor(Color.GRAY);

        cmdAdd = (Button)findViewById(R.id.cmdAdd);
        cmdAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnadirPasajero();
            }
        });

        btnDniEscanea = (Button)findViewById(R.id.btnDniEscanea);
        btnDniEscanea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on automatic rescanning after each add; see EscanearCamaraAuto.
                EscanearCamaraAuto = true;
                EscaneaCodigoBarras();
            }
        });

        txtPasajeros = findViewById(R.id.txtPasajeros);
        txtPasajerosPs = findViewById(R.id.txtPasajerosPs);
        txtSincronizar = findViewById(R.id.txtSincronizar);

        txtDocumento = (EditText)findViewById(R.id.txtDocumento);
        txtDocumento.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.i("PELNELIA TRACK", ">>>>>>>>>>>>>> Presiono tecla KeyEvent.ACTION_UP, longitud: "+txtDocumento.getText().toString().length());
                    clsUtiles utiles = new clsUtiles();

                    //Tiempo transcurrido desde la tecla anterior
                    if(txtDocumento.getText().toString().length()>1){
                        Calendar teclaActualiza = Calendar.getInstance();
                        TeclaIntervaloMilis = utiles.FechaRestarMilis(teclaActualiza,TeclaPresionHora);
                    } else {
                        TeclaIntervaloMilis = 0;
                    }
                    TeclaPresionHora = Calendar.getInstance();

                    // Reaching exactly 8 characters on key-up adds the passenger without Enter;
                    // returning true consumes the event.
                    if(txtDocumento.getText().toString().length()==8){
                        AnadirPasajero();
                        return true;
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("PELNELIA TRACK", ">>>>>>>>>>>>>> Presiono tecla KeyEvent.ACTION_DOWN, longitud: "+txtDocumento.getText().toString().length());
                    // Enter on key-down with at least 7 characters also triggers an add.
                    // AnadirPasajero then rejects anything that is not exactly 8 characters long.
                    if(keyCode==KeyEvent.KEYCODE_ENTER && txtDocumento.getText().toString().length()>=7){
                        AnadirPasajero();
                        return true;
                    }
                }

                return false;
            }
        });

        // First sync step. Its reply fills the local database and then the list, through
        // RespuestaWS.
        CargarRegistrosDesdeServer();
    }

    /**
     * Offers three choices; only the third, index 2, does anything, and the other two just close
     * the dialog.
     */
    private void OpcionesPasajero(String Documento, String nombre) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Opciones de pasajero");
        String[] Items = {"CANCELAR","...","ELIMINAR PASAJERO:"+nombre};
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OpcionesPasajeroSeleccionado(which,Documento);
            }
        });

        builder.show();
    }

    private void OpcionesPasajeroSeleccionado(int Item, String Documento) {

        if(Item==2) {// ELIMINAR PASAJERO
            BaseDatos db = new BaseDatos(getApplicationContext());
            // The removal is local, by departure and document. The reload right after it refreshes
            // the list and the counters.
            db.ActualizarPasajerosEliminar(PAR_Id_salida,Documento);
            CargarPasajeros();
            Snackbar.make(lblPlaca, "PASAJERO ELIMINADO DE LA LISTA", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }


    private void EscaneaCodigoBarras() {
        Log.i("PELNELIA TRACK", " -->> EscaneaCodigoBarras()");
        // A sync cycle is started first; this also sets the countdown to 60, so the timer does not
        // start another cycle while the camera is open.
        CompletarNombresPasajeros();
        IntentIntegrator integrador = new IntentIntegrator(this);
        integrador.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        String PS = "ESCANEAR DNI - PASAJEROS: "+txtPasajeros.getText().toString()+", SINCRONIZAR: "+txtPasajerosPs.getText().toString();
        integrador.setPrompt(PS);
        integrador.setCameraId(0);
        integrador.setBarcodeImageEnabled(false);
        integrador.setOrientationLocked(false);
        // The scan runs in CaptureActivityPortrait with the first camera; any barcode format is
        // accepted and no barcode image is kept.
        integrador.setCaptureActivity(CaptureActivityPortrait.class);
        integrador.initiateScan();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("PELNELIA TRACK", " -->> onActivityResult()");

        // parseActivityResult returns null for results that do not come from the integrator's
        // request, so other activity results are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                String Dni = result.getContents();
                Log.i("PELNELIA TRACK","CODIGO BARRAS:"+result.getContents());
                // The scanned text goes through the same gate and checks as typed input. The gate
                // counter is not changed while the scanner is open, so it is at least 4 when the
                // scan comes from the timer.
                txtDocumento.setText(Dni);
                AnadirPasajero();
            } else {
                Snackbar.make(lblPlaca, "NO SE PUDO ESCANEAR EL DOCUMENT.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Log.i("PELNELIA TRACK","NO SE PUDO ESCANEAR EL DOCUMENTO");
                EscanearCamaraAuto = false;
            }
        }
    }

    private void AnadirPasajero() {
        Log.i("PELNELIA TRACK", " -->> AnadirPasajero()");
        // Two fixed inputs show the raw rows of a local table in the list instead of adding a
        // passenger. The field stays enabled, and the next CargarPasajeros brings the passenger
        // list back.
        if(txtDocumento.getText().toString().equals("69691")){// TABLA DOCUMENTOS LOG
            BaseDatos db = new BaseDatos(getApplicationContext());
            String[] Lineas = db.RecuperarTabla("documentos");
            adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,Lineas);
            lv.setAdapter(adapter);
            return;
        }

        if(txtDocumento.getText().toString().equals("69692")){// TABLA SALIDAS_PASAJEROS LOG
            BaseDatos db = new BaseDatos(getApplicationContext());
            String[] Lineas = db.RecuperarTabla("salidas_pasajeros");
            adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,Lineas);
            lv.setAdapter(adapter);
            return;
        }

        // The field stays disabled on every path below. Only CursorEnDocumento, called from the
        // timer, enables it again.
        txtDocumento.setEnabled(false);//Deshabilitamos el textField para que no se repita el ingreso por duplicado
        // Below the gate nothing is validated or stored, and the counter still goes back to 0. An
        // add on tick 1 is therefore dropped, and the input waits two more ticks.
        if(timer_anadir_pasajero>= timer_anadir_pasajero_min){
            clsUtiles utiles = new clsUtiles();

            // Only exactly 8 characters pass, so a 7-character entry sent with Enter ends here
            // with the error sound.
            if(txtDocumento.getText().toString().length()!=8){
                Snackbar.make(lblPlaca, "LA LONGITUD DEL DOCUMENTO INGRESADO NO ES LA CORRECTA.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                layoutIngreso.setBackgroundColor(Color.RED);
                ReproducirSonido("ERROR");
                // The list is reloaded on errors too, so a table dump shown earlier is replaced by
                // the passenger list.
                CargarPasajeros();
                timer_anadir_pasajero=0;
                return;
            }

            if(!utiles.isNumber(txtDocumento.getText().toString())){
                Snackbar.make(lblPlaca, "EL TEXTO INGRESADO DEBE CONTENER SOLO NÚMEROS.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                layoutIngreso.setBackgroundColor(Color.RED);
                ReproducirSonido("ERROR");
                CargarPasajeros();
                timer_anadir_pasajero=0;
                return;
            }



            // Time of boarding, stored with the document. AgregaPasajero returns a number on
            // success; any other text is shown as the message, on a yellow background.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");// Agregar pasajero y cargar lista desde base datos.
            String Fecha = sdf.format(Calendar.getInstance().getTime());
            BaseDatos dbPasajeros = new BaseDatos(getApplicationContext());
            String Respuesta =  dbPasajeros.AgregaPasajero(PAR_Id_salida,txtDocumento.getText().toString(),Fecha);
            if(!utiles.isNumber(Respuesta)){
                layoutIngreso.setBackgroundColor(Color.YELLOW);
                Snackbar.make(lblPlaca, Respuesta, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                ReproducirSonido("ERROR");
            } else {
                ReproducirSonido("EXITOSO");
                layoutIngreso.setBackgroundColor(Color.GREEN);
            }
            CargarPasajeros();
        }
        timer_anadir_pasajero=0;
    }

    /**
     * A name other than the two known ones plays nothing.
     */
    private void ReproducirSonido(String Audio){
        switch (Audio){
            case "EXITOSO": mediaPlayerOK.start();break;
            case "ERROR": mediaPlayerError.start();break;
        }

    }


    /**
     * Rebuilds the list and both counters from the local database for this departure.
     */
    private void CargarPasajeros() {
        Log.i("PELNELIA TRACK", " -->> CargarPasajeros()");
        BaseDatos db = new BaseDatos(getApplicationContext());

        // The array is replaced before a new adapter is made, so the rows clicked are the rows
        // shown.
        Pasajeros = db.RecuperarPasajeros(PAR_Id_salida);
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,Pasajeros);
        lv.setAdapter(adapter);

        long PS = db.ContarPasajeros(PAR_Id_salida);
        txtPasajeros.setText(Long.toString(PS));

        long PSP = db.ContarPasajerosEnviar(PAR_Id_salida);
        long PSSN = db.ContarPasajerosSinNombre(PAR_Id_salida);
        PSP = PSP+PSSN;//pasajeros por sincronizar con el servidor, no solo pasajeros sin nombre ya que tmb estado=ENVIAR.

        txtPasajerosPs.setText(Long.toString(PSP));

        // The pending count and its caption use the highlight colour whenever anything is left to
        // sync, and otherwise copy the passenger count's colour.
        if(PSP==0) {
            txtPasajerosPs.setTextColor(txtPasajeros.getCurrentTextColor());
            txtSincronizar.setTextColor(txtPasajeros.getCurrentTextColor());
        } else {
            txtPasajerosPs.setTextColor(getResources().getColor(R.color.text_resalte));
            txtSincronizar.setTextColor(getResources().getColor(R.color.text_resalte));
        }
    }

    /**
     * Esta funcion se ejecuta pequeños intervalos de tiempo, asegura el cursor se encuntre ingresando los documentos de los pasajeros.
     */
    private void CursorEnDocumento() {
        // Called by the timer on the tick the gate counter reaches its minimum. It clears and
        // re-enables the field that AnadirPasajero disabled.
        Log.i("PELNELIA TRACK", " -->> CursorEnDocumento()");
        txtDocumento.setEnabled(true);
        txtDocumento.setFocusable(true);
        txtDocumento.setFocusableInTouchMode(true);
        txtDocumento.requestFocus();
        txtDocumento.requestApplyInsets();
        txtDocumento.setText("");

        // The other views cannot take focus, so keys from a keyboard-like reader always land in
        // the document field.
        lv.setFocusable(false);
        btnDniEscanea.setFocusable(false);
        cmdAdd.setFocusable(false);
    }

    private void CompletarNombresPasajeros() {
        Log.i("PELNELIA TRACK", " -->> CompletarNombresPasajeros()");
        // Set first so that the timer waits 60 ticks while the lookup or the upload is in flight;
        // the reply handlers bring it back to 5.
        timer_contador=timer_maximo_esperando_respuesta;

        BaseDatos db = new BaseDatos(getApplicationContext());
        // Only the first unnamed row is handled per cycle; the others wait for later cycles. When
        // none is left, the cycle goes straight to the upload.
        String[][] Pasajeros_matriz = db.RecuperarPasajerosSinNombre(PAR_Id_salida);
        if(Pasajeros_matriz.length>0){
            Log.i("PELNELIA TRACK", "SIN NOMBRE: Pasajeros[0][0]="+Pasajeros_matriz[0][0]);
            Log.i("PELNELIA TRACK", "SIN NOMBRE: Pasajeros[0][1]="+Pasajeros_matriz[0][1]);
            SinNombreId=Pasajeros_matriz[0][0];
            SinNombreDocumento=Pasajeros_matriz[0][1];
            ConsultarReniec();
        } else {
            EnviarRegistros();
        }
    }

    public void ConsultarReniec(){
        // Without the role tag no request is made: the passenger gets "-" for all three name
        // parts, and the upload goes on.
        if(Par_Usuario_Permisos.contains("<ROL_ACCESO_APPMOBIL_CONSULTARENIEC>")){
            Log.i("PELNELIA TRACK", " -->> ConsultarReniec()");
            CambiaImagenEstado("RENIEC");
            OkHttpClient client = new OkHttpClient();
            // URL is the configured base, then "/", then the document.
            String url = getString(R.string.url_consulta_dni)+"/"+SinNombreDocumento;
            Log.i("PELNELIA TRACK","ConsultarReniec() -> CONSULTA RENIEC URL:"+url);

            Request request = new Request.Builder().url(url).build();
            // OkHttp calls back on its own background thread, so each path switches to the UI
            // thread before it touches the database, the icon or the next request.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.i("PELNELIA TRACK", "Error al consultar a RENIEC.....");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseDatos db = new BaseDatos(getApplicationContext());
                            // On failure the name parts become "-" and the upload still runs, so
                            // one failing lookup does not hold back the sync.
                            db.ActualizarNombrePasajero(SinNombreId,SinNombreDocumento,"-","-","-");
                            EnviarRegistros();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-success HTTP status, such as an unknown document, is closed and handled
                    // like a network failure, so the upload still goes ahead.
                    if(!response.isSuccessful()){
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    } else {
                        String myResponse = response.body().string();
                        Log.i("PELNELIA TRACK","Response:"+myResponse);
                        // Reads a flat JSON object by stripping braces and quotes and splitting on
                        // commas; each value is the text after a field's first ':'. Example:
                        // {"dni":"12345678","nombres":"ANA"} gives Dni "12345678" and Nombres
                        // "ANA".
                        final String Campo[] = myResponse.replace("{","").replace("}","").replace("\"","").split(",");
                        String Dni="",Nombres="",ApellidoPaterno="",ApellidoMaterno="";
                        for(int i=0;i<Campo.length;i++){
                            if(Campo[i].indexOf("dni")>=0) Dni = Campo[i].substring(Campo[i].indexOf(":")+1).trim();
                            if(Campo[i].indexOf("apellido_paterno")>=0) ApellidoPaterno = Campo[i].substring(Campo[i].indexOf(":")+1).trim();
                            if(Campo[i].indexOf("apellido_materno")>=0) ApellidoMaterno = Campo[i].substring(Campo[i].indexOf(":")+1).trim();
                            if(Campo[i].indexOf("nombres")>=0) Nombres = Campo[i].substring(Campo[i].indexOf(":")+1).trim();
                        }

                        Log.i("PELNELIA TRACK", "Resultado Reniec, ApellidoPaterno:"+ApellidoPaterno+", ApellidoMaterno:"+ApellidoMaterno+", Nombres:"+Nombres);

                        final String Dni2 = Dni;
                        final String Nombres2 = Nombres;
                        final String ApellidoPaterno2 = ApellidoPaterno;
                        final String ApellidoMaterno2 = ApellidoMaterno;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The name is stored only when the returned document matches the
                                // one asked for. Otherwise nothing is stored and no upload
                                // follows, so the cycle resumes when the 60-tick countdown runs
                                // out.
                                if(Dni2.equals(SinNombreDocumento)) {
                                    BaseDatos db = new BaseDatos(getApplicationContext());
                                    db.ActualizarNombrePasajero(SinNombreId,SinNombreDocumento,Nombres2,ApellidoPaterno2,ApellidoMaterno2);
                                    EnviarRegistros();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            BaseDatos db = new BaseDatos(getApplicationContext());
            db.ActualizarNombrePasajero(SinNombreId,SinNombreDocumento,"-","-","-");
            EnviarRegistros();
        }
    }

    /**
     * Uploads only the first row returned by RecuperarPasajerosEnviar. Columns 0, 1, 5 and 6
     * supply the document, the boarding time, the server id and the state, and the reply goes to
     * the ENVIO_PASAJERO branch of RespuestaWS.
     */
    private void EnviarRegistros(){
        Log.i("PELNELIA TRACK", " -->> EnviarRegistros()");
        CambiaImagenEstado("WEBSERVICE");
        BaseDatos db = new BaseDatos(getApplicationContext());
        String[][] Pasajeros_matriz = db.RecuperarPasajerosEnviar(PAR_Id_salida);
        Log.i("PELNELIA TRACK", "Consultando Pasajeros por enviar, EnviarRegistros(), Pasajeros.length="+Integer.toString(Pasajeros_matriz.length));

        if(Pasajeros_matriz.length>0){
            for(int i=0;i<Pasajeros_matriz.length;i++){
                Log.i("PELNELIA TRACK", "Pasajeros["+i+"][0]="+Pasajeros_matriz[i][0]);
                Log.i("PELNELIA TRACK", "Pasajeros["+i+"][1]="+Pasajeros_matriz[i][1]);
            }

            settings = getSharedPreferences("PELNELIA TRACK",MODE_PRIVATE);
            String usuario = settings.getString("usuario","");
            WS_Opcion = "ENVIO_PASAJERO";
            SubiendoPasajeroId = Pasajeros_matriz[0][5];//Id_salidas_pasajeros_server, desde aqui se sube el primer pasajero al servidor

            //Documento + Fecha sera un LLAVE unica para indentificar a un pasajero por salida.NO hay documento ni fecha_ingreso vacias,
            String WS_Parametros = PAR_Id_salida+"#"+Pasajeros_matriz[0][0]+"#"+Pasajeros_matriz[0][1]+"#"+usuario+"#"+Pasajeros_matriz[0][6];
            AsyncCallWS task = new AsyncCallWS();
            task.Parametros("android_apptp_salida_personal_viaje_admin_V1","http://localhost/Track/",getString(R.string.url_web_service),"id_salida#documento#hora_embarque#usuario#estado",WS_Parametros);
            task.execute();

        } else {
            // With nothing to send, the icon goes back to idle and the next cycle runs in 5 ticks.
            CambiaImagenEstado("WAIT");
            timer_contador = timer_maximo;//si no se encuentra registros para enviar debido ejecutarse cada 5 segundos
        }
    }

    private void CargarRegistrosDesdeServer() {
        Log.i("PELNELIA TRACK", " -->> CargarRegistrosDesdeServer()");
        CambiaImagenEstado("WEBSERVICE");
        WS_Opcion = "CARGAR_PASAJEROS";
        // The departure id is the only parameter.
        String WS_Parametros = PAR_Id_salida;
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("android_apptp_salida_personal_viaje_admin_lista","http://localhost/Track/",getString(R.string.url_web_service),"id_salida",WS_Parametros);
        task.execute();
    }

    /**
     * Shows the sync state: WAIT for idle, WEBSERVICE for a SOAP call, RENIEC for a name lookup,
     * WEBSERVICE_FAIL for a failed call. Any other value is only logged.
     */
    private void CambiaImagenEstado(String Estado){
        Log.i("PELNELIA TRACK", " -->> CambiaImagenEstado("+Estado+") -------------------------------------------");
        switch (Estado){
            case "WAIT":
                imgCloud.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_cloud_24));
                break;
            case "WEBSERVICE":
                imgCloud.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_backup_24_gray));
                break;
            case "RENIEC":
                imgCloud.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_backup_24_blue));
                break;
            case "WEBSERVICE_FAIL":
                imgCloud.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_backup_24_red));
                break;
            default:
                Log.i("PELNELIA TRACK", " -->> CambiaImagenEstado("+Estado+") SIN DEFINIR -------------------------------------------");
        }

    }

    private void RespuestaWS(String Respuesta){
        Log.i("PELNELIA TRACK", " -->> RespuestaWS()");
        clsUtiles utiles = new clsUtiles();
        Log.i("PELNELIA TRACK", "RESPUESTA SERVIDOR: "+Respuesta);
        BaseDatos db = new BaseDatos(getApplicationContext());

        // WS_Opcion tells which request this reply belongs to; AsyncCallWS restores the option of
        // its own request before calling here. Each branch clears it first.
        switch (WS_Opcion){
            case "CARGAR_PASAJEROS":
                WS_Opcion="";
                // The reply holds six '#'-separated groups, each a ';'-list aligned by index: ids,
                // documents, paternal surnames, names, maternal surnames and states. For example
                // "7;8#111;222#..." gives two passengers. A reply made only of '#' adds nothing.
                if(!Respuesta.replace("#","").isEmpty()) {
                    String[] Registro = Respuesta.split("#");
                    String[] Ids = Registro[0].split(";");
                    String[] Documentos = Registro[1].split(";");
                    String[] Paterno = Registro[2].split(";");
                    String[] Nombres = Registro[3].split(";");
                    String[] Materno = Registro[4].split(";");
                    String[] Estados = Registro[5].split(";");
                    Log.i("PELNELIA TRACK", "REGISTRO SERVIDOR, documento="+Documentos.length+" nombres="+Nombres.length);
                    // The loop runs over the documents, so each of the other five lists must have
                    // at least as many entries.
                    for(int i=0;i<Documentos.length;i++){
                        Log.i("PELNELIA TRACK", "REGISTRO SERVIDOR, documento["+Integer.toString(i)+"] "+Documentos[i]+", "+Paterno[i]+", "+Nombres[i]+ ", "+Materno[i]+", "+Estados[i]);
                        db.AgregaPasajeroDesdeServidor(Ids[i],Documentos[i],Paterno[i],Nombres[i],Materno[i],Estados[i]);
                    }
                }
                CambiaImagenEstado("WAIT");
                CargarPasajeros();
                break;
            case "ENVIO_PASAJERO":
                WS_Opcion="";
                if(!Respuesta.isEmpty()) {
                    Log.i("PELNELIA TRACK", "Evaluar respuesta");
                    //En esta parte verificar si se envio con exito
                    timer_contador = timer_maximo;
                    // A reply without a comma is split on '°' into four parts. It counts only when
                    // part 0 is numeric: that document is marked sent, and parts 1 to 3 go, as
                    // name data, to the row kept in SubiendoPasajeroId.
                    if(Respuesta.indexOf(",")<0){//Se agrego un rectificación IF para cuando se envio los pasajeros al servidor
                        String Cadena[] = Respuesta.split("°");
                        Log.i("PELNELIA TRACK","   Cadena[0]="+Cadena[0]+",  Cadena[1]="+Cadena[1]+",  Cadena[2]="+Cadena[2]+",  Cadena[3]="+Cadena[3]);
                        if(utiles.isNumber(Cadena[0])){
                            db.ActualizarPasajerosEnviar(PAR_Id_salida,Cadena[0]);
                            db.ActualizarNombrePasajeroV1(SubiendoPasajeroId,Cadena[0],Cadena[3],Cadena[1],Cadena[2]);
                            SubiendoPasajeroId="";
                            Log.i("PELNELIA TRACK", "Documento Respuesta: "+ Respuesta);
                        }
                    } else {
                        // With a comma, the text before the first one is the document, e.g.
                        // "12345678,..." marks "12345678" as sent.
                        String Documento = Respuesta.substring(0,Respuesta.indexOf(","));
                        Log.i("PELNELIA TRACK", "Documento: "+Documento);
                        db.ActualizarPasajerosEnviar(PAR_Id_salida,Documento);
                    }
                    CargarPasajeros();
                }
                CambiaImagenEstado("WAIT");
                break;
            case "SALIDA_ACTUALIZA_HORA":
                // Restarts the timer stopped by the menu. Only the exact reply "OK" counts as
                // success; any other text is shown to the user.
                TimerStart();
                if(Respuesta.equals("OK")) {
                    Snackbar.make(lblPlaca, "SE ACTUALIZÓ LA HORA DE SÁLIDA CON EXITO.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    lblHoraSalida.setText(utiles.FechaString(Salida_Cambiar_Hora,"dd/MM/yyyy HH:mm"));
                } else {
                    Snackbar.make(lblPlaca, "NO SE PUDO ACTUALIZAR LA HORA DE SÁLIDA.\n"+Respuesta, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                break;
        }

    }

    /**
     * Makes one SOAP call off the UI thread. Parametros must be called before execute, and the
     * '#'-joined names and values are paired by position.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {

        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;
        String WS_OpcionLlamada;

        @Override
        protected void onPreExecute() { WS_OpcionLlamada = WS_Opcion; }

        @Override
        protected String doInBackground(Void... params) {
            String resultado = consumingWS();
            return resultado;
        }

        @Override
        protected void onPostExecute(String WS_Response) {
            // An empty string is what consumingWS returns when the SOAP call throws, and an empty
            // server reply looks the same. The cloud icon turns red, and the timer is restarted
            // because the menu path stopped it.
            if (WS_Response.equals("")) {
                CambiaImagenEstado("WEBSERVICE_FAIL");
                Toast.makeText(getBaseContext(), "NO SE PUDO CONECTAR.", Toast.LENGTH_LONG).show();
                TimerStart();
            } else {
                WS_Opcion = WS_OpcionLlamada;
                RespuestaWS(WS_Response);
            }
        }

        /**
         * Values are split on '#' like the names, so a value cannot hold '#' itself, and there
         * must be at least as many values as names.
         */
        public void Parametros(String Metodo,String Namespace,String URL,String ParametroNombres,String ParametroValores) {
            this.Metodo = Metodo;
            this.Namespace = Namespace;
            this.URL = URL;
            this.ParametroNombres = ParametroNombres;
            this.ParametroValores = ParametroValores;
            this.Nombres = ParametroNombres.split("#");
            this.Valores = ParametroValores.split("#");
        }//Se crea un procedimiento para poder enviar parametros a la clase.

        public String consumingWS() {
            // The SOAP action is the namespace followed by the method name, and the dotNet flag
            // sets the ksoap2 encoding for .NET services.
            final String SOAP_ACTION = Namespace + Metodo;
            final String METHOD_NAME = Metodo;
            final String NAMESPACE = Namespace;
            String respuesta = "";

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+ParametroValores);
                for(int i=0;i< Nombres.length;i++) {
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO "+Nombres[i] +"="+Valores[i]);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;//Add this line to get the .net web service to work!
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // Any exception, including a reply that is not a primitive, is caught below and
                // leaves the empty string, which onPostExecute treats as a failure.
                SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();

                respuesta = sa.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: "+respuesta);
                return respuesta;
            } catch (Exception ex) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + ex);
            }
            return respuesta;
        }
    }



    //Timer que se ejecuta cada segundo.
    private void TimerStart(){
        Log.i("PELNELIA TRACK", " -->> TimerStart()");
        // Any running timer is cancelled first, so repeated starts from onResume, the dialog or a
        // reply never stack timers. A cancelled Timer cannot be scheduled again, so a new Timer
        // and task are made each time.
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        Log.i("PELNELIA TRACK", "CREANDO LA VARIABLE DEL TIMER");
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        Log.i("PELNELIA TRACK", "FUNCION TimerStart() timer.schedule");
        // The first tick comes after one second, then one tick every second.
        timer.schedule(myTimerTask, 1000, 1000);
        Log.i("PELNELIA TRACK", "REANUDANDO EL TIMER VEHICULOS");

    }

    private void TimerStop(){
        Log.i("PELNELIA TRACK", " -->> TimerStart()");
        // Only the timer is stopped; both counters keep their values for the next start.
        if(timer != null){
            timer.cancel();
            timer.purge();
            Log.i("PELNELIA TRACK", "CANCELANDO EL TIMER VEHICULOS");
        }
    }

    /**
     * Runs on the Timer's thread and posts each tick to the UI thread, because every step changes
     * views or starts requests.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Log.i("PELNELIA TRACK", "     EJECUTANDO TIMER timer_contador=" + timer_contador+", timer_anadir_pasajero="+timer_anadir_pasajero);
                    // The cycle starts only when the countdown hits exactly 0. It cannot go below
                    // that, because the cycle at once sets it to 60 or back to 5.
                    timer_contador--;
                    if(timer_contador==0){
                        Log.i("PELNELIA TRACK", "     EJECUTANDO TIMER VEHICULOS, LLAMANDO A CargarVehiculos()");
                        CompletarNombresPasajeros();

                    }
                    // Example after an add (counter 0): tick 1 gives 1, tick 2 turns the field
                    // white and clears it, later ticks keep focus on it, and with auto-scan on
                    // tick 4 opens the camera.
                    timer_anadir_pasajero++;
                    if(timer_anadir_pasajero==timer_anadir_pasajero_min){//cuando se encuntra sin registro
                        layoutIngreso.setBackgroundColor(Color.WHITE);
                        CursorEnDocumento();
                    }
                    if(timer_anadir_pasajero>timer_anadir_pasajero_min){//cuando se encuntra sin registro
                        txtDocumento.requestFocus();
                    }
                    if(timer_anadir_pasajero==(timer_anadir_pasajero_min+2) && EscanearCamaraAuto){//despues de un tiempo de presionar limpiar abrir captura de imagen
                        EscaneaCodigoBarras();
                    }

                    //Si las teclas llegaron a intervalos de hasta 100 ms y ya pasaron mas de 500 ms sin otra tecla, se limpia el documento.
                    if(TeclaIntervaloMilis>0 && TeclaIntervaloMilis<=100){
                        clsUtiles utiles = new clsUtiles();
                        Calendar teclaActualiza = Calendar.getInstance();
                        // Example: keys arrive 40 ms apart, then 600 ms pass with no key, so the
                        // field is emptied and the interval goes back to 0.
                        Long tiempo = utiles.FechaRestarMilis(teclaActualiza,TeclaPresionHora);
                        if(tiempo>500){
                            txtDocumento.setText("");
                            TeclaIntervaloMilis=0;
                        }
                    }
                }
            });
        }
    }
}
