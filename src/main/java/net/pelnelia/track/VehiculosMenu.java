/*
 * Shows the action menu for one vehicle. onCreate reads the orientation preference and the vehicle
 * id, plate and permission string from the intent, then CargarUnidad starts an AsyncCallWS SOAP
 * request. Its reply reaches RespuestaWS on the UI thread, which keeps the driver's name and phone
 * and calls Cargar to build the list. Cargar picks entries by the role tags found in the
 * permission string and by whether the vehicle is among the favorites kept in shared preferences.
 * A tap passes the entry's key to Siguiente, which opens another screen, opens the dialer, or
 * rewrites the favorites and rebuilds the list.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;


public class VehiculosMenu extends AppCompatActivity {

    /**
     * Vehicle id, plate and permission string are copied from the launching intent in onCreate and
     * forwarded as extras by Siguiente. The permission string holds role tags such as
     * "<ROL_ADMIN>" that Cargar searches for.
     */
    private String PAR_Id_Vehiculo;
    private String PAR_Placa;
    private String Par_Usuario_Permisos;

    /**
     * The preferences file "PELNELIA TRACK" holds the orientation choice and the FAVORITOS_ID and
     * FAVORITOS_PLACAS lists.
     */
    SharedPreferences settings;
    /**
     * Driver phone and name come from the web-service reply and stay empty until RespuestaWS runs;
     * Cargar and the LLAMAR case read them.
     */
    private String ConductorCelular = "";
    private String Conductor = "";

    /**
     * The adapter is built anew by each Cargar call over arrayMenu; vSeleccion is the entry last
     * tapped.
     */
    ListaMenuAdapter adapter;
    ListaMenu vSeleccion;
    private Activity thisActivity;
    private ListView lv;
    private SearchView sv;
    ArrayList<ListaMenu> arrayMenu = new ArrayList<ListaMenu>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_vehiculos_menu);
        Log.i("PELNELIA TRACK", "Iniciando Activity");

        //PROCESO DE EXTRACCION DE PREFERENCIAS
        settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        // Only the four listed values change the orientation; any other stored text leaves the
        // system default in place.
        String ScreenRotation = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT"))         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE"))        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE"))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        //PROCESO DE EXTRACCION DE PARAMETROS
        Bundle recuperar = getIntent().getExtras();
        // A missing extra makes getString return null, and toString then throws, so the launching
        // screen must pass all three.
        PAR_Id_Vehiculo = recuperar.getString("Id_Vehiculo").toString();
        PAR_Placa = recuperar.getString("Placa").toString();
        Par_Usuario_Permisos = recuperar.getString("usuario_permisos").toString();
        TextView Placa = (TextView)findViewById(R.id.txtPlaca);
        Placa.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Parametros Recibidos: " + "Id_Vehiculo=" + PAR_Id_Vehiculo + ", " + "Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        thisActivity = this;

        //LISTA
         lv =  (ListView) findViewById(R.id.listView);
         sv =  (SearchView) findViewById(R.id.searchView1);
        // adapter is still null here, so the list stays empty until Cargar sets a new adapter
        // after the reply arrives.
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The tapped entry's key, for example "MAPA", selects the action in Siguiente.
                vSeleccion = (ListaMenu) a.getItemAtPosition(position);

                String clave = vSeleccion.getClave();
                Log.i("PELNELIA TRACK", "Seleccionado=" + clave);
                Siguiente(clave);
            }
        });

        // The menu is built only once the web-service reply arrives, not here.
        CargarUnidad();
    }
    /**
     * Asks the web-service method AndroidVehiculoDatos for this vehicle's data. The call runs off
     * the UI thread, and its reply or failure comes back through onPostExecute.
     */
    public void CargarUnidad() {
        Log.i("PELNELIA TRACK", "Cargar Unidad");
        Log.i("PELNELIA TRACK","SOLICITANDO DATOS");
        String Id_Vehiculo = PAR_Id_Vehiculo;
        AsyncCallWS task = new AsyncCallWS();
        // Parameter names and values are '#'-separated lists paired by position; here there is a
        // single pair, id_vehiculo and the vehicle id.
        task.Parametros(
                "AndroidVehiculoDatos",
                "http://localhost/Track/",
                getString(R.string.url_web_service),
                "id_vehiculo",
                Id_Vehiculo
        );
        task.execute();
    }
    /**
     * Called from onPostExecute, so it runs on the UI thread and may rebuild the list views.
     */
    private void RespuestaWS(String Respuesta) {
        Log.i("PELNELIA TRACK","RECIBIENDO DATOS");
        // The reply is ';'-separated. Limit -1 keeps trailing empty fields, so a reply ending in
        // ";;" still yields empty strings at the end rather than a shorter array. Fields 7 and 8
        // are read, so the reply needs at least nine fields or the indexing throws.
        String[] Campos = Respuesta.split(";",-1);
        Log.i("PELNELIA TRACK","CAMPOS: "+Integer.toString(Campos.length));

        ConductorCelular= Campos[8];
        Conductor = Campos[7];
        Log.i("PELNELIA TRACK","CONDUCTOR CELULAR: "+ConductorCelular);
        Log.i("PELNELIA TRACK","TERMINANDO LA CARGA DE DATOS");

        Cargar();

    }
    /**
     * Rebuilds the whole list from scratch each time, so it can be called again after the
     * favorites change. Entries appear in the order they are added, and each key must match a case
     * in Siguiente.
     */
    public void Cargar() {
        Log.i("PELNELIA TRACK", "Cargar Menu");

        arrayMenu = new ArrayList<ListaMenu>();
        ListaMenu menu;
        // Permissions are matched as substrings that include the angle brackets, so "<ROL_ADMIN>"
        // does not match "<ROL_ADMIN_SERVICIOS>".
        if (Par_Usuario_Permisos.indexOf("<ROL_MONITOREO_VEHICULOS>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_menu_mapa),"¿DÓNDE ESTÁ?", "", "MAPA",1);
            arrayMenu.add(menu);
        }

        // By default the label is 'LLAMAR AL "phone"'. A driver name longer than two characters
        // replaces that prefix, and a phone shorter than five characters overrides both with SIN
        // NÚMERO. For example, name "AB" with phone "5551234" gives 'LLAMAR AL "5551234"', while
        // phone "123" gives SIN NÚMERO. This entry is added whatever the roles.
        String sv_LLAMAR = "LLAMAR AL " + '"'+ConductorCelular+'"';
        if (Conductor.length()>2){
            sv_LLAMAR = Conductor+" "+'"'+ConductorCelular+'"';
        }
        if (ConductorCelular.length()<5){
            sv_LLAMAR = "SIN NÚMERO";
        }
        menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_contact_phone_black_24dp),sv_LLAMAR, "", "LLAMAR",1);
        arrayMenu.add(menu);

        if (Par_Usuario_Permisos.indexOf("<ROL_VEHICULOS_COMANDOS>")>=0) {
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_router_black_24dp),"ENVIAR COMANDOS", "", "COMMANDOS",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_REPORTES>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_timeline_black_24dp),"UBICACIÓN HISTÓRICA", "", "HISTORICO",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_VEHICULOS_GESTION>")>=0) {
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_redo_black_24dp),"CAMBIAR DE GRUPO", "", "CAMBIO_GRUPO",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_COMBUSTIBLE_VER>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_local_gas_station_black_24dp),"COMBUSTIBLE", "", "COMBUSTIBLE",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_SALIDAS_VER>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_directions_run_black_24dp),"SALIDAS", "", "SALIDAS",1);
            arrayMenu.add(menu);
        }

        // For example, with FAVORITOS_ID "5;12;", id 12 finds ";12;" inside ";5;12;", while id 2
        // finds no ";2;" and gets the add entry.
        String favoritos_id = settings.getString("FAVORITOS_ID", "");
        Log.i("PELNELIA TRACK", "FAVORITOS_ID:" +favoritos_id);
        // The id is searched as a whole entry of the ';'-terminated favorites list.
        if ((";" + favoritos_id).contains(";" + PAR_Id_Vehiculo + ";")){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp),"QUITAR DE FAVORITOS", "", "QUITAR_FAVORITO",1);
            arrayMenu.add(menu);
        }else{
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_favorite_black_24dp),"AÑADIR A FAVORITOS", "", "ANADIR_FAVORITO",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_ADMIN>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_menu_ubicacion),"CAMBIAR UBICACIÓN", "", "UBICACION",1);
            arrayMenu.add(menu);
        }
        // Vehicle data is offered to admins or to holders of the vehicle-view role.
        if ((Par_Usuario_Permisos.indexOf("<ROL_ADMIN>")>=0) || (Par_Usuario_Permisos.indexOf("<ROL_VEHICULOS_VER>")>=0)) {
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_event_note_black_24dp),"DATOS VEHICULO", "", "DATOS_VEHICULO",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_ADMIN>")>=0) {
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_airport_shuttle_black_24dp),"DATOS TÉCNICOS", "", "DATOS_TECNICOS",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_ADMIN_SERVICIOS>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_build_black_24dp),"SERVICIOS", "", "SERVICIOS",1);
            arrayMenu.add(menu);
        }
        if (Par_Usuario_Permisos.indexOf("<ROL_ADMIN_CONFIGURACIONSMS>")>=0){
            menu = new ListaMenu(getResources().getDrawable(R.drawable.ic_phonelink_setup_black_24dp),"CONFIGURACION SMS", "", "SMS",1);
            arrayMenu.add(menu);
        }
        // setAdapter replaces the earlier list contents with the newly built array.
        adapter = new ListaMenuAdapter(this, arrayMenu);
        lv.setAdapter(adapter);
    }
    /**
     * Maps a menu key to its action; a key with no case does nothing. Extra names differ per
     * target (idvehiculo, codigos, codigo, Id_Vehiculo) and must match what each target screen
     * reads.
     */
    public void Siguiente(String BOTON) {

        Intent inte;

        switch(BOTON){
            case "SMS":
                inte= new Intent(this, ConfiguracionSMSActivity.class);
                inte.putExtra("idvehiculo",PAR_Id_Vehiculo);
                startActivity(inte);
                break;
            case "MAPA":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: MAPA");
                inte= new Intent(this, Maps.class);
                inte.putExtra("codigos",PAR_Id_Vehiculo);
                inte.putExtra("tipo_usuario",Par_Usuario_Permisos);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;


            case "DATOS_VEHICULO":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: DATOS_VEHICULO");
                inte = new Intent(this, VehiculoDetalle.class);
                inte.putExtra("Id_Vehiculo",PAR_Id_Vehiculo);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
            case "LLAMAR":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: LLAMAR");
                // Uses the same five-character threshold as the label in Cargar, so a SIN NÚMERO
                // entry shows the toast instead of opening the dialer.
                if (ConductorCelular.length() >= 5){
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ConductorCelular)));
                }else{
                    Toast.makeText(getBaseContext(), "No se especifico el número del conductor, ingresarlo en el menú “DATOS VEHICULO”.", Toast.LENGTH_LONG).show();
                }
                break;
            case "UBICACION":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: UBICACION");
                inte = new Intent(this, VehiculoUbicarEn.class);
                inte.putExtra("codigo", PAR_Id_Vehiculo);
                inte.putExtra("placa", PAR_Placa);
                startActivity(inte);
                break;
            case "HISTORICO":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: HISTORICO");
                inte = new Intent(this, VehiculoHistorico.class);
                inte.putExtra("codigo", PAR_Id_Vehiculo);
                inte.putExtra("placa", PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
            case "COMMANDOS":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: COMMANDOS");
                inte = new Intent(this, VehiculoComandos.class);
                inte.putExtra("codigo", PAR_Id_Vehiculo);
                inte.putExtra("placa", PAR_Placa);
                startActivity(inte);
                break;
            case "DATOS_TECNICOS":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: DATOS_TECNICOS");
                inte = new Intent(this, vehiculo_detalle_tecnico.class);
                inte.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
            case "CAMBIO_GRUPO":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: CAMBIO_GRUPO");
                inte = new Intent(this, VehiculoCambiarGrupo.class);
                inte.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
            case "QUITAR_FAVORITO":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: QUITAR_FAVORITO");
                Log.i("PELNELIA TRACK","MENU QUITAR_FAVORITO");
                String favoritos_id = settings.getString("FAVORITOS_ID", "");
                String favoritos_placas = settings.getString("FAVORITOS_PLACAS", "");
                // The current id is appended before filtering, so after the loop the id is absent
                // whether or not it was stored. The plate list is filtered at the same positions,
                // which relies on both lists having the same number of entries.
                favoritos_id = favoritos_id + PAR_Id_Vehiculo + ";";
                favoritos_placas = favoritos_placas + PAR_Placa + ";";
                Log.i("PELNELIA TRACK","favoritos_id=" + favoritos_id+", favoritos_placas=" + favoritos_placas);

                // split without a limit drops trailing empty strings, so the final ';' yields no
                // empty last entry. For example, "5;12;12;" gives ["5","12","12"], and removing id
                // 12 leaves "5;" with its matching plate.
                String[] favoritosArray = favoritos_id.split(";");
                String[] favoritosArrayPlacas = favoritos_placas.split(";");
                String favoritos_id_new="";
                String favoritos_placas_new="";
                Log.i("PELNELIA TRACK","Cuenta Favoritos=" + favoritosArray.length);
                for (int i=0;i<favoritosArray.length;i++){
                    Log.i("PELNELIA TRACK","Favorito="+favoritosArray[i]+", "+  favoritosArrayPlacas[i]);
                    if (favoritosArray[i].equals(PAR_Id_Vehiculo)) {

                    }else{
                        Log.i("PELNELIA TRACK","Va a Favorito="+favoritosArray[i]+", "+  favoritosArrayPlacas[i]);
                        favoritos_id_new = favoritos_id_new + favoritosArray[i]+ ";";
                        favoritos_placas_new = favoritos_placas_new + favoritosArrayPlacas[i]+ ";";

                    }
                }
                // A lone ";" arises only when the one surviving entry is empty, and both lists are
                // then cleared.
                if (favoritos_id_new.equals(";")) {
                    favoritos_id_new = "";
                    favoritos_placas_new = "";
                }

                SharedPreferences.Editor editor0 = settings.edit();
                editor0.putString("FAVORITOS_ID", favoritos_id_new);
                editor0.putString("FAVORITOS_PLACAS", favoritos_placas_new);
                // commit writes synchronously, so the Cargar call below already sees the new list
                // and swaps in the add-favorite entry.
                editor0.commit();
                Cargar();
                break;
            case "ANADIR_FAVORITO":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: ANADIR_FAVORITO");
                Log.i("PELNELIA TRACK","MENU ANADIR_FAVORITO");
                String favoritos_id1 = settings.getString("FAVORITOS_ID", "");
                String favoritos_placas1 = settings.getString("FAVORITOS_PLACAS", "");
                // Appends without checking for duplicates; Cargar offers this entry only when the
                // id is not already listed. Each list gains one ';'-terminated entry, which keeps
                // id and plate at matching positions.
                favoritos_id1 = favoritos_id1 + PAR_Id_Vehiculo + ";";
                favoritos_placas1 = favoritos_placas1 + PAR_Placa + ";";
                Log.i("PELNELIA TRACK","favoritos_id=" + favoritos_id1+", favoritos_placas=" + favoritos_placas1);
                SharedPreferences.Editor editor0a = settings.edit();
                editor0a.putString("FAVORITOS_ID", favoritos_id1);
                editor0a.putString("FAVORITOS_PLACAS", favoritos_placas1);
                editor0a.commit();
                Cargar();
                break;
            case "SERVICIOS":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: SERVICIOS");
                inte = new Intent(this, VehiculoServicios.class);
                inte.putExtra("Id_Vehiculo",PAR_Id_Vehiculo);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
            case "SALIDAS":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: SALIDAS");
                inte = new Intent(this, salidas.class);
                inte.putExtra("Id_Vehiculo",PAR_Id_Vehiculo);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
            case "COMBUSTIBLE":
                Log.i("PELNELIA TRACK","INICIANDO INTENT: COMBUSTIBLE");
                inte = new Intent(this, combustible_lista.class);
                inte.putExtra("Id_Vehiculo",PAR_Id_Vehiculo);
                inte.putExtra("Placa",PAR_Placa);
                inte.putExtra("usuario_permisos",Par_Usuario_Permisos);
                startActivity(inte);
                break;
        }
    }


    /**
     * Runs one SOAP call off the UI thread. Parametros must be called before execute, because
     * doInBackground uses the fields it sets.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;

        @Override
        protected void onPostExecute(String result) {
            // An empty result stands for any failure, since consumingWS returns "" when it catches
            // an exception. The toast is shown, the cmdContinuar button is re-enabled, and no menu
            // is built.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                Button BTN_CONTINUAR = (Button) findViewById(R.id.cmdContinuar);
                BTN_CONTINUAR.setEnabled(true);
            } else {
                RespuestaWS(result);
            }
        }
        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }
        public void Parametros(String argMetodo, String argNamespace, String argURL, String argParametroNombres,String argParametroValores){
            Metodo = argMetodo;
            Namespace = argNamespace;
            URL = argURL;
            ParametroNombres = argParametroNombres;
            ParametroValores = argParametroValores;
            // Names and values are paired by index, so the value list needs at least as many
            // '#'-separated parts as the name list.
            Nombres = argParametroNombres.split("#");
            Valores = argParametroValores.split("#");
        }
        public String consumingWS() {

            // The action is the namespace string followed directly by the method name, with no
            // separator added.
            String SOAP_ACTION = Namespace + Metodo;
            String responseWS = "";
            try {

                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                //Añadiendo Parametros
                for (int i=0;i<Nombres.length;i++){
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO "+Nombres[i] + "=" + Valores[i]);
                }



                // Builds a SOAP 1.2 envelope; dotNet true makes ksoap2 encode parameters in the
                // form .NET-style services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);


                HttpTransportSE httpTransport = new HttpTransportSE(URL);
                httpTransport.call(SOAP_ACTION, envelope);

                // The reply is expected to be a single primitive. Any other type fails the cast,
                // is caught below, and leaves responseWS empty.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                responseWS = response.toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + responseWS);
            } catch (Exception error) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + error);
            }

            return responseWS;
        }
    }

}
