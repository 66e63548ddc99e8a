/*
 * Shows a two-entry menu for a chosen company and opens the matching screen. onCreate reads the
 * extras, applies the saved orientation and registers the click handler. It then fills arrayMenu
 * and binds it through ListaMenuAdapter. A click passes the entry's getClave key to Siguiente,
 * which starts grupos for GRUPOS or empresas_info for INFO, sending the company code and
 * permissions.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class empresas_opciones extends AppCompatActivity {

    private String PAR_Tipo;
    private String PAR_Codigo;
    private String PAR_Cuenta;
    private String Par_Usuario_Permisos;
    private Activity thisActivity;
    private ListView lv;
    /**
     * Menu entries in display order; the adapter is built from this list after both entries are
     * added.
     */
    ArrayList<ListaMenu> arrayMenu= new ArrayList<>();
    ListaMenuAdapter adapter;
    ListaMenu vSeleccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empresas_opciones);

        Log.i("PELNELIA TRACK","INICIANDO empresas");

        //ESTABLECER ROTACION DE LA PANTALLA
        SharedPreferences settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        // Orientation comes from the app's shared preferences; a stored value matching none of the
        // four names leaves the orientation untouched.
        String rot_pant = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (rot_pant.equals("SCREEN_ORIENTATION_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (rot_pant.equals("SCREEN_ORIENTATION_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (rot_pant.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if (rot_pant.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        Bundle bundle = getIntent().getExtras();

        // A missing extra makes getString return null and toString throw, so the launching intent
        // must carry all four.
        PAR_Tipo=bundle.getString("tipo").toString();
        PAR_Codigo=bundle.getString("codigo").toString();
        PAR_Cuenta=bundle.getString("cuenta").toString();
        Par_Usuario_Permisos = bundle.getString("usuario_permisos").toString();

        Log.i("PELNELIA TRACK", "Parametros Recibidos: "+
                "PAR_Tipo="+PAR_Tipo+", "+
                "PAR_Codigo="+PAR_Codigo+", "+
                "PAR_Cuenta="+PAR_Cuenta+", "+
                "Par_Usuario_Permisos="+Par_Usuario_Permisos);

        thisActivity = this;

        // *** MUESTRO MENU ***
        lv = (ListView) findViewById(R.id.listView);
        // Replaced at the end of onCreate, once the menu entries exist.
        lv.setAdapter(adapter);
        // ------------- PULSAR LISTVIEW -----------------
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items come from ListaMenuAdapter as ListaMenu objects; getClave gives the key
                // that decides where Siguiente goes.
                vSeleccion = (ListaMenu)parent.getItemAtPosition(position);
                String vSeleccionado=vSeleccion.getClave();
                Log.i("PELNELIA TRACK", "Seleccionado=" + vSeleccionado);
                Siguiente(vSeleccionado);


            }
        }); //-------------- FIN EVENTO ONCLICK ---------------

        // The key strings given here must be the ones Siguiente tests, GRUPOS and INFO.
        ListaMenu item = new ListaMenu(
                getResources().getDrawable(R.drawable.baseline_group_24),
                "GRUPOS DE VEHICULOS",
                "",
                "GRUPOS",
                1
        );
        arrayMenu.add(item);

        item = new ListaMenu(
                getResources().getDrawable(R.drawable.baseline_app_blocking_24),
                "ESTADO DEL SERVICIO",
                "",
                "INFO",
                1
        );
        arrayMenu.add(item);

        adapter = new ListaMenuAdapter(empresas_opciones.this, arrayMenu);
        lv.setAdapter(adapter);
    }  // END ONCREATE

    /**
     * A key matching neither test does nothing.
     */
    private void Siguiente(String vOpcion)
    {
        // grupos gets the company code, tipo fixed to EMPRESA, and this screen's own tipo passed
        // as tipo_usuario.
        if (vOpcion=="GRUPOS") {
            Intent mainIntent = new Intent(empresas_opciones.this, grupos.class);
            mainIntent.putExtra("codigo", PAR_Codigo);
            mainIntent.putExtra("tipo", "EMPRESA");
            mainIntent.putExtra("tipo_usuario", PAR_Tipo);
            mainIntent.putExtra("usuario_permisos", Par_Usuario_Permisos);
            startActivity(mainIntent);
        }

        // empresas_info reads only codigo and usuario_permisos, so only those are sent.
        if (vOpcion=="INFO") {
            Intent mainIntent = new Intent(empresas_opciones.this, empresas_info.class);
            mainIntent.putExtra("codigo", PAR_Codigo);
            mainIntent.putExtra("usuario_permisos", Par_Usuario_Permisos);
            startActivity(mainIntent);
        }

    }

}  // END CLASS
