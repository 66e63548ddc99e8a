/*
 * Tests MapaAdministrador, which turns one server reply into a marker and a list row per vehicle,
 * filters the rows by search text and centres the map on a tapped row. It also feeds the screen
 * short and empty replies to check that the screen keeps working.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The admin map (MapaAdministrador), started as the admin menu's MAPA VEHICULOS row starts it. */
public class MapaAdministradorTest extends ConServidor {

    @Test
    public void everyVehicleIsAMarkerAndARowTheSearchFiltersRowsAndATapCentresTheMap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapaAdministrador.class);
        intent.putExtra("idvehiculo", "");
        MapaAdministrador admin = Robolectric.buildActivity(MapaAdministrador.class, intent).setup().get();
        GoogleMap mapa = MapsTest.mapa(admin);
        ListView lista = admin.findViewById(R.id.listView);
        List<Map<String, String>> vehiculos = servidor.datos.tabla("vehiculos");
        // Markers and rows each number one per vehicle row and follow the table's order.
        esperar(() -> mapa.markers.size() == vehiculos.size() && lista.getAdapter().getCount() == vehiculos.size());

        // The expected icon for each of the four vehicles, in table order.
        int[] iconos = {R.drawable.ic_punto045, R.drawable.ic_puntosto, R.drawable.ic_puntored, R.drawable.ic_puntoora};
        for (int i = 0; i < vehiculos.size(); i++) {
            Map<String, String> v = vehiculos.get(i);
            Marker m = mapa.markers.get(i);
            assertEquals(v.get("placa"), m.title);
            assertEquals(Double.parseDouble(v.get("latitud")), m.position.latitude, 1e-9);
            assertEquals(iconos[i], m.icon.resourceId);
            // A row's text is the plate, a comma and a space, then that marker's snippet.
            assertEquals(v.get("placa") + ", " + m.snippet, lista.getAdapter().getItem(i));
            assertTrue(m.snippet.startsWith("Fecha:" + v.get("fecha") + ",Velocidad:" + v.get("velocidad") + ","));
        }

        ((SearchView) admin.findViewById(R.id.searchView1)).setQuery("T3P", false);
        // T3P matches only one plate.
        esperar(() -> lista.getAdapter().getCount() == 1);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        // The filtered row 0 is the fourth vehicle, so the camera must go to marker 3, not marker
        // 0.
        MapsTest.enCamara(mapa, mapa.markers.get(3).position);
    }

    private static MapaAdministrador abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapaAdministrador.class);
        intent.putExtra("idvehiculo", "");
        return Robolectric.buildActivity(MapaAdministrador.class, intent).setup().get();
    }

    @Test
    public void shortOrEmptyListsNeitherCrashNorDrawMarkersOfOtherVehicles() {
        // Nine '#'-separated fields, each holding one ';'-separated value per vehicle; the last
        // two fields are empty or half empty, and markers are still drawn.
        String[] campos = {"17;18", "ABC-123;XYZ-789", "A;B", "-8.1116;-8.1190", "-79.0287;-79.0340", "045;STO", "45;0", "", "1/2;"};
        // The lambda keeps the array itself, so the edits below change every later reply.
        servidor.metodos.put("AndroidMapa_admin", p -> String.join("#", campos));
        GoogleMap mapa = MapsTest.mapa(abrir());
        esperar(() -> mapa.markers.size() == 2);

        // With one entry in the sixth field, both rows still show but no marker is drawn, so no
        // vehicle is drawn with another's values.
        campos[5] = "045";
        MapaAdministrador admin = abrir();
        ListView lista = admin.findViewById(R.id.listView);
        esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals(0, MapsTest.mapa(admin).markers.size());

        // With every field empty, the screen shows its data error toast.
        Arrays.fill(campos, ";");
        abrir();
        esperar(() -> "No se pudo recuperar datos! ".equals(ShadowToast.getTextOfLatestToast()));
    }
}
