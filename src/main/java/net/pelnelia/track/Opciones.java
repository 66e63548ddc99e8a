/*
 * Shows a menu of options whose rows depend on the menu type, the permissions string and the saved
 * favourite vehicles, and opens a different activity for each row. onCreate reads the screen
 * orientation and favourites from shared preferences and six values from the launching intent. For
 * USUARIO and ADMINISTRADOR it first asks a SOAP web service for the user's vehicles:
 * CargarVehiculos starts AsyncCallWS, whose reply reaches RespuestaWS, which fills the vehicle
 * arrays and then calls Cargar. Other menu types call Cargar directly. A row click goes to
 * Siguiente, which picks the next activity from the row's key.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Opciones extends AppCompatActivity {
    /**
     * Row last clicked in the list; Cargar declares a local of the same name, so building rows
     * never touches this field.
     */
    ListaMenu vSeleccion;
    SharedPreferences settings;
    /**
     * ';'-separated vehicle ids from preferences, paired by position with favoritos_placas, so the
     * id at index x belongs to the plate at index x.
     */
    private String favoritos_id;
    private String favoritos_placas  ;
    /**
     * Values copied from the launching intent in onCreate and passed on as extras by Siguiente.
     */
    private String PAR_Tipo, PAR_Tipo_Usuario, PAR_Codigo,PAR_Tipo_Menu, PAR_Codigo_PARAMETRO, Par_Usuario_Permisos;
    private ListView lv;
    private String[] Nombres;
    /**
     * Last web service reply, kept so that Cargar can see it; "####" means the service returned no
     * vehicles, and Cargar then skips the favourites.
     */
    private String respuesta_favoritos =  "";
    /**
     * Parallel arrays filled by RespuestaWS, where index i describes one vehicle; Cargar reads
     * codigos to decide which favourites to show.
     */
    private String [] placas , codigos, velocidad , descripcion , imagen  ;
    private Activity thisActivity;

    ListaMenuAdapter adapter;
    ArrayList<ListaMenu> arrayMenu = new ArrayList<ListaMenu>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones);

        thisActivity=this;

        // Cagar archivo preferencias
        settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        // The orientation is stored as the name of the constant, and a missing key counts as
        // portrait. A value that matches none of the four names leaves the orientation unchanged.
        String ScreenRotation = settings.getString("ScreenRotation","SCREEN_ORIENTATION_PORTRAIT");
        if(ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if(ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        Log.i("PELNELIA TRACK", "INICIANDO......." + thisActivity.getLocalClassName());
        Bundle extras = getIntent().getExtras();

        // Each of the six extras must be present, because toString is called on every value read
        // here.
        PAR_Tipo = extras.getString("tipo").toString();
        Log.i("PELNELIA TRACK", "Parametro PAR_Tipo="+PAR_Tipo);

        PAR_Tipo_Usuario = extras.getString("tipo_usuario").toString();
        Log.i("PELNELIA TRACK", "Parametro PAR_Tipo_Usuario="+PAR_Tipo_Usuario);

        PAR_Codigo = extras.getString("codigo").toString();
        Log.i("PELNELIA TRACK", "Parametro PAR_Codigo="+PAR_Codigo);

        Par_Usuario_Permisos = extras.getString("usuario_permisos").toString();
        Log.i("PELNELIA TRACK", "Parametro Par_Usuario_Permisos="+Par_Usuario_Permisos);

        PAR_Tipo_Menu = extras.getString("tipo_menu").toString();
        Log.i("PELNELIA TRACK", "Parametro PAR_Tipo_Menu="+PAR_Tipo_Menu);

        PAR_Codigo_PARAMETRO = extras.getString("codigo_parametro").toString();
        Log.i("PELNELIA TRACK", "Parametro PAR_Codigo_PARAMETRO="+PAR_Codigo_PARAMETRO);

        // Capitalises only the first letter, so "USUARIO" gives the title "Usuario-Opciones";
        // PAR_Tipo_Menu must not be empty, or substring(0, 1) throws.
        setTitle(PAR_Tipo_Menu.toUpperCase().substring(0, 1)+PAR_Tipo_Menu.toLowerCase().substring(1) + "-Opciones");
        Log.i("PELNELIA TRACK", "Parametro PAR_Tipo_Menu="+PAR_Tipo_Menu);

        Log.i("PELNELIA TRACK", "Cargando favoritos");
        favoritos_id = settings.getString("FAVORITOS_ID","");
        Log.i("PELNELIA TRACK", "favoritos_id=" + favoritos_id);
        favoritos_placas = settings.getString("FAVORITOS_PLACAS","");
        Log.i("PELNELIA TRACK", "FAVORITOS_ID:"+favoritos_id);
        Log.i("PELNELIA TRACK", "FAVORITOS_PLACAS:"+favoritos_placas);

        // Until Cargar replaces the adapter, the list holds only a plain "Cargando..." string.
        Nombres = new String[]{
                "Cargando..."
        };
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Nombres);
        lv = findViewById(R.id.listView);
        lv.setAdapter(adapter);
        // -------------- //
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vista, int posicion, long id) {
                //  Opciones seleccionadas
                if (!(parent.getItemAtPosition(posicion) instanceof ListaMenu)) return;
                vSeleccion = (ListaMenu) parent.getItemAtPosition(posicion);
                String vSeleccionID = vSeleccion.getClave();
                String vSeleccionTexto = vSeleccion.getTextoPrimario();
                Log.i("PELNELIA TRACK", "Seleccionado="+vSeleccionID+", Texto="+vSeleccionTexto);
                Siguiente(vSeleccionID,vSeleccionTexto);



            }
        });
        // --------------------------------
          if(PAR_Tipo_Menu.equals("USUARIO") || PAR_Tipo_Menu.equals("ADMINISTRADOR")){
              Log.i("PELNELIA TRACK", "Cargando menu para USUARIO="+PAR_Tipo_Menu);
              CargarVehiculos();
          }else{
              Log.i("PELNELIA TRACK", "Cargando menu para OTROS="+PAR_Tipo_Menu);
              Cargar();
          }

    }
    //
    @Override
    protected void onResume() {
        super.onResume();


        // onResume also runs right after onCreate, so the menu is loaded again then, and it is
        // rebuilt every time the activity comes back to the foreground, which picks up favourites
        // changed elsewhere.
        if(PAR_Tipo_Menu.equals("USUARIO") || PAR_Tipo_Menu.equals("ADMINISTRADOR")){
            Log.i("PELNELIA TRACK", "Cargando menu para USUARIO="+PAR_Tipo_Menu);
            CargarVehiculos();
        }else{
            Log.i("PELNELIA TRACK", "Cargando menu para OTROS="+PAR_Tipo_Menu);
            Cargar();
        }


    }
    // ------- Cargar menu de opciones
    public void Cargar(){
        Log.i("PELNELIA TRACK", "Cargar Menu: "+PAR_Tipo_Menu  );
        // A fresh list on every call keeps repeated loads from adding rows twice.
        arrayMenu = new ArrayList<ListaMenu>();

        ListaMenu vSeleccion;


        //
        if(PAR_Tipo_Menu.compareTo("GRUPO") == 0){
            vSeleccion  = new ListaMenu(getResources().getDrawable(R.drawable.ic_directions_car_black_24dp),"VEHICULOS","","VEHICULOS",1);
            arrayMenu.add(vSeleccion)   ;
        }

        if(PAR_Tipo_Menu.equals("ADMINISTRADOR")  || PAR_Tipo_Menu.equals("USUARIO") ){

          // Any permissions string that contains "<ROL_ADMIN>" gets the EMPRESAS, separator, SMS
          // and MAPA rows; any other gets only GRUPOS. Siguiente has no case for the separator's
          // key MNU_OPCIONES, so clicking it does nothing.
          if(Par_Usuario_Permisos.indexOf("<ROL_ADMIN>") >= 0) {
              //  Opciones del administrador
              vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.ic_business_black_24dp), "EMPRESAS", "", "EMPRESAS", 1);
              arrayMenu.add(vSeleccion);

              vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.ic_baseline_more_horiz_24), "<------ OPCIONES ------>", "", "MNU_OPCIONES", 1);
              arrayMenu.add(vSeleccion);


              // Configuracion SMS para administrador
              vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.ic_phonelink_setup_black_24dp), "CONFIGURACION SMS", "", "SMS", 1);
              arrayMenu.add(vSeleccion);
              //  -----  Mapa de vehiculos
              vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.baseline_map_24), "MAPA VEHICULOS", "", "MAPA", 1);
              arrayMenu.add(vSeleccion);
          }else{
              // Mantenimiento de grupos
              vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.ic_group_work_black_24dp), "GRUPOS VEHICULOS", "", "GRUPOS", 1);
              arrayMenu.add(vSeleccion);

          }
          //  -----  Datos medicos del personal
          vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.ic_event_note_black_24dp), "PERSONAL DATOS MEDICOS", "", "PERSONAL_DATOS_MEDICOS_LISTA", 1);
          arrayMenu.add(vSeleccion);

            // ------ Cargar favoritos -----
            String[] favoritos_VIDs = favoritos_id.split(";");
            String[] favoritos_placas = this.favoritos_placas.split(";");
            Log.i("PELNELIA TRACK", "Favoritos: "+favoritos_VIDs.length );
            int favoritos_existen = 0;
            // "####" means the service reported no vehicles, so no favourite can match and only
            // the "SIN UNIDADES" row below is added.
            if ( ! respuesta_favoritos.equals("####")){
                for (int x = 0; x < favoritos_VIDs.length; x++) {
                    if(favoritos_VIDs[x].equals("")){ continue;}
                    // A blank spacer row is added only when the first favourite id is not empty;
                    // its key "X" neither starts with V nor matches a case in Siguiente, so a
                    // click on it does nothing.
                    if(x==0){vSeleccion = new ListaMenu(null,"",""  ,"X",1);    arrayMenu.add(vSeleccion)   ;}

                    Log.i("PELNELIA TRACK", "Revisando si tenemos acceso a la placa "+favoritos_placas[x]);
                    // A favourite is shown only if the server returned its id. With favourites
                    // "10;99" and codigos ["10","11"], only vehicle 10 gets a row, and
                    // favoritos_existen ends at 1.
                    for (int i = 0; i < codigos.length; i++) {
                        if(codigos[i].equals(favoritos_VIDs[x])){
                            favoritos_existen++;
                            // The key is "V" plus the vehicle id, which Siguiente splits again to
                            // open that vehicle.
                            vSeleccion = new ListaMenu(getResources().getDrawable(R.drawable.ic_favorite_black_24dp),favoritos_placas[x],""  ,"V"+favoritos_VIDs[x],1);
                            arrayMenu.add(vSeleccion)   ;
                        }
                    }

                }
            }
            // Also added when favourites exist but none of them is among the vehicles the server
            // returned.
            if(favoritos_existen == 0){vSeleccion   = new ListaMenu(getResources().getDrawable(R.drawable.ic_favorite_black_24dp),"SIN UNIDADES EN FAVORITOS","","X",1);  arrayMenu.add(vSeleccion)   ; }

            // ---------------------------

        }//ADMINISTRADOR

        // Replaces the adapter that holds the loading text; this sets the field adapter, not the
        // local one that onCreate created.
        adapter = new ListaMenuAdapter(this, arrayMenu);
        lv.setAdapter(adapter);

    }
    //
    public  void Siguiente(String Menu ,String MenuTexto  ){
        Log.i("PELNELIA TRACK", "Siguiente: "+PAR_Tipo_Menu + ", Opcion:"+Menu  );
        //-----------  Submenu de los vehiculos favoritos
        Log.i("PELNELIA TRACK", "Menu Favoritos: "+Menu.substring(0,1)  );
        // Keys must be non-empty. Any key whose first letter is V, but the VEHICULOS row, goes to
        // VehiculosMenu with the rest of the key as the vehicle id. Favourites are built as "V"+id,
        // so "V15" opens vehicle "15".
        if(Menu.substring(0,1).equals("V") && !Menu.equals("VEHICULOS"))   {
            String vID = Menu.substring(1);
            Log.i("PELNELIA TRACK", "Menu Favoritos: "+vID  );

            Intent siguiente = new Intent(this, VehiculosMenu.class);
            siguiente.putExtra("Id_Vehiculo", vID );
            // VehiculosMenu receives PAR_Tipo under the name Usuario_Permiso and the full
            // permissions string as its own extra.
            siguiente.putExtra("Usuario_Permiso" , PAR_Tipo );
            siguiente.putExtra("Placa" , MenuTexto );
            siguiente.putExtra("usuario_permisos" , Par_Usuario_Permisos);
            startActivity(siguiente);

        } else {
            // Keys with no case here, such as "X" and "MNU_OPCIONES", fall through and nothing
            // opens.
            switch (Menu) {
                case "MAPA":
                    Intent mapa = new Intent(this, MapaAdministrador.class);
                    mapa.putExtra("idvehiculo", "");
                    startActivity(mapa);
                    break;
                case "GRUPOS":
                    Intent grupos = new Intent(this, grupos.class);
                    grupos.putExtra("codigo", PAR_Codigo);
                    grupos.putExtra("tipo", PAR_Tipo);
                    grupos.putExtra("usuario_permisos", Par_Usuario_Permisos);
                    grupos.putExtra("tipo_usuario", PAR_Tipo_Usuario);
                    startActivity(grupos);
                    break;
                case "VEHICULOS": {
                    Intent vehiculos = new Intent(this, vehiculos.class);
                    vehiculos.putExtra("codigo", PAR_Codigo_PARAMETRO);  // Importante necesitamos el codigo del parametro
                    // This screen gets the user type rather than PAR_Tipo as its "tipo".
                    vehiculos.putExtra("tipo", PAR_Tipo_Usuario);
                    vehiculos.putExtra("usuario_permisos", Par_Usuario_Permisos);
                    startActivity(vehiculos);
                    break;
                }
                case "EMPRESAS":
                    Intent empresas = new Intent(this, empresas.class);
                    empresas.putExtra("codigo", PAR_Codigo);
                    empresas.putExtra("tipo", PAR_Tipo);
                    empresas.putExtra("usuario_permisos", Par_Usuario_Permisos);
                    // EMPRESAS gets both codes: PAR_Codigo as "codigo" and the parameter code as
                    // "cuenta".
                    empresas.putExtra("cuenta", PAR_Codigo_PARAMETRO);
                    startActivity(empresas);
                    break;
                case "PERSONAL_DATOS_MEDICOS":
                    startActivity(new Intent(this, RegistroDatosMedicos.class));
                    break;
                case "SMS":
                    Intent sms = new Intent(this, ConfiguracionSMSActivity.class);
                    sms.putExtra("idvehiculo", "");
                    startActivity(sms);
                    break;
                case "PERSONAL_DATOS_MEDICOS_LISTA":
                    startActivity(new Intent(this, PersonalEmpresa.class));
                    break;
            }
        }

    }
    // ---------------------------------------------------------------------------------------------------- //
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String URL;
        String Namespace;
        String Metodo;
        String ParametroNombres;
        String ParametroValores;
        String [] Nombres;
        String [] Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns "" on any exception, so a failed call shows this message;
            // RespuestaWS is then not called and the list keeps its loading text.
            if(result.equals("")){
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            }else{
                RespuestaWS(result);
            }
        }

        /**
         * Names and values are '#'-separated and paired by position: "vidusuario#vids" with
         * "7#10;11" sends vidusuario=7 and vids=10;11. Values must split into at least as many
         * pieces as names.
         */
        public void Parametros(String Metodo,String Namespace, String URL ,String ParametroNombres,String ParametroValores  ){
            this.Metodo=Metodo;
            this.Namespace=Namespace;
            this.URL=URL;
            this.ParametroNombres=ParametroNombres;
            this.ParametroValores=ParametroValores;
            this.Nombres    = ParametroNombres.split("#");
            this.Valores    = ParametroValores.split("#");
        }

        public String consumingWS() {
            String output = "";
            // The SOAP action is the namespace followed directly by the method name.
            String SOAP_ACTION = Namespace+Metodo;

            try {
                SoapObject request = new SoapObject(Namespace,Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+this.ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+this.ParametroValores);
                for (int y =0; y < this.Nombres.length; y++){
                    request.addProperty(this.Nombres[y], this.Valores[y]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + this.Nombres[y]+"=" + this.Valores[y]);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // dotNet makes ksoap2 encode the request in the form that .NET SOAP services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transporte = new HttpTransportSE(URL);
                transporte.call(SOAP_ACTION, envelope);
                // The reply must be a single simple value; any other reply makes this cast throw,
                // and the catch below turns that into "".
                SoapPrimitive outputS = (SoapPrimitive) envelope.getResponse();

                output = outputS.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + output);

                return output;
            } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! "+ e);
                return output;
            }
        }
    }
// --------------------------------------------------------------- //
    public void CargarVehiculos(){
        Log.i("PELNELIA TRACK", "PROCEDIMIENTO ....... CargarVehiculos()");
        //--------------  Cargar vehiculos favoritos ----------
        favoritos_id = settings.getString("FAVORITOS_ID","");
        favoritos_placas = settings.getString("FAVORITOS_PLACAS","");
        // An empty list is sent as "0" so that the '#'-joined value string keeps two pieces;
        // String.split drops a trailing empty piece, which would leave vids with no value.
        if(favoritos_id.isEmpty()==true) { favoritos_id = "0";  }

        // With PAR_Codigo "7" and favourites "10;11", this gives "7#10;11".
        String variables = PAR_Codigo + "#" + favoritos_id;
        AsyncCallWS vWSE = new AsyncCallWS();
        vWSE.Parametros("AndroidMisUnidadesUsuarioFavoritos", "http://localhost/Track/", getString(R.string.url_web_service), "vidusuario#vids", variables);
        vWSE.execute();
    }
    // ----------------------------------- //
    private  void RespuestaWS(String Respuesta){
        Log.i("PELNELIA TRACK", "RespuestaWS(String Respuesta)"+  Integer.toString(Respuesta.length())  );
        // Stored before parsing so that Cargar, which runs at the end, can check for "####".
        respuesta_favoritos = Respuesta;

        if(!Respuesta.equals("####")){
            Log.i("PELNELIA TRACK", "RespuestaWS, Respuesta="+ Respuesta  );
            // The reply is five '#'-separated sections, each a ';' list in the same order: plates,
            // codes, speeds, descriptions, images. For example,
            // "ABC1;XYZ2#10;11#0;40#d1;d2#i1;i2". A reply without all five sections is only shown as a
            // message.
            String [] Pedacitos = Respuesta.split("#");
            // This early return also skips the Cargar call at the end, so the list keeps its
            // loading text.
            if (Pedacitos.length < 5) {
                Toast.makeText(getBaseContext(), Respuesta, Toast.LENGTH_LONG).show();
                return;
            }


            placas = Pedacitos[0].split(";");
            codigos = Pedacitos[1].split(";");
            velocidad = Pedacitos[2].split(";");
            descripcion = Pedacitos[3].split(";");
            imagen = Pedacitos[4].split(";");

            Log.e("PELNELIA TRACK", "VEHICULOS RECIBIDOS...PLACAS="+Integer.toString(placas.length)+", codigos="+Integer.toString(codigos.length)+", velocidad="+Integer.toString(velocidad.length)+", descripcion="+Integer.toString(descripcion.length) );
            // Logs each vehicle, reading the other arrays at the same index as the plates.
            for (int i=0; i < placas.length; i++){
                Log.e("PELNELIA TRACK", "PLACA ("+ Integer.toString(i)+"):"+placas[i] );
                Log.e("PELNELIA TRACK", "   codigo:"+ codigos[i] );
                Log.e("PELNELIA TRACK", "   velocidad:"+ velocidad[i] );
                Log.e("PELNELIA TRACK", "   descripcion:"+ descripcion[i] );
            }
            Log.e("PELNELIA TRACK", "FIN DE VEHICULOS RECIBIDOS..." );
            // ---------------------------------------


            Log.i("PELNELIA TRACK", "PROCEDIMIENTO ....... Cargar)");

        } else {
            Log.i("PELNELIA TRACK", "RespuestaWS, Sin Respuesta="+ Respuesta  );
        }   //---------------------
        // Runs for both kinds of reply above, so the menu replaces the loading text.
        Cargar();

    }
    //
}
