/*
 * Opens VehiculoUbicarEn for vehicle 18 with the server's saved-locations reply held back and taps
 * a row before it arrives. It then searches, taps the single match and checks the toast and the
 * coordinates and name stored on that vehicle's row in the server data.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import trackserver.Metodo;

/** Assign location: the saved locations, search, and a tap gives the vehicle that position. */
public class VehiculoUbicarEnTest extends ConServidor {

    @Test
    public void tappingAFoundLocationPlacesTheVehicleThere() {
        CountDownLatch suelta = new CountDownLatch(1);
        Metodo lugares = servidor.metodos.get("AndroidMisUbicaciones");
        // The handler is wrapped so it blocks on the latch and then answers as before; await gives
        // up after five seconds, so a missed countDown delays the test instead of hanging it.
        servidor.metodos.put("AndroidMisUbicaciones", p -> { suelta.await(5, TimeUnit.SECONDS); return lugares.responder(p); });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoUbicarEn.class)
                .putExtra("codigo", "18").putExtra("placa", "XYZ-789");
        VehiculoUbicarEn a = Robolectric.buildActivity(VehiculoUbicarEn.class, intent).setup().get();
        ListView lista = a.findViewById(R.id.listView);
        // This tap lands while the reply is still held back, and the rest of the flow must still
        // load and assign normally after it.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        suelta.countDown();
        esperar(() -> lista.getAdapter().getCount() == 3);

        ((SearchView) a.findViewById(R.id.searchView1)).setQuery("Taller", false);
        esperar(() -> lista.getAdapter().getCount() == 1);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        esperar(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Se asgino la ubicacion correctamente.", ShadowToast.getTextOfLatestToast());
        Map<String, String> v = servidor.datos.fila("vehiculos", "codigo", "18");
        // The comparison is on exact strings, so the stored latitude must keep four decimals:
        // -8.1100, not -8.11.
        assertEquals("-8.1100", v.get("latitud"));
        assertEquals("-79.0200", v.get("longitud"));
        assertEquals("Taller Central", v.get("ubicacion"));
    }
}
