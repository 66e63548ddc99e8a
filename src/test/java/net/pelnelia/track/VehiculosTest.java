/*
 * Tests the vehiculos screen that lists a group's vehicles: abrir opens it and waits for its
 * adapter, filas renders every row into one string, and tocar taps a row and returns the intent it
 * started. Tests change the server data or the AndroidMisUnidades handler to check filtering,
 * refresh, a sparse reply, a late reply and navigation.
 */
package net.pelnelia.track;

import static net.pelnelia.track.GruposTest.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class VehiculosTest extends ConServidor {
    private ActivityController<vehiculos> control;
    private vehiculos pantalla;
    private ListView lista;

    private void abrir(String codigo) {
        // The extras grupos passes.
        control = Robolectric.buildActivity(vehiculos.class, intent(vehiculos.class, "codigo", codigo, "tipo", "OPERADOR",
                "usuario_permisos", "<ROL_REPORTES>")).setup();
        pantalla = control.get();
        lista = pantalla.findViewById(R.id.listView);
        // instanceof is false for null too, so this also covers the list having no adapter yet.
        esperar(() -> lista.getAdapter() instanceof VehiculosAdapter);
    }

    /** Each row as "plate|info|speed|icon". */
    private List<String> filas() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            r.add(((TextView) v.findViewById(R.id.textViewFecha)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.textViewInfo)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.textViewVelocidad)).getText() + "|" + pantalla.getResources()
                    .getResourceEntryName(shadowOf(((ImageView) v.findViewById(R.id.imageViewImagen)).getDrawable())
                            .getCreatedFromResId()));
        }
        return r;
    }

    private Intent tocar(int fila) {
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
        return shadowOf(pantalla).getNextStartedActivity();
    }

    @Test
    public void theGroupsVehiclesShowSpeedDateAndStateAndFilterByPlate() {
        abrir("0,12,15");
        assertEquals(Arrays.asList("<TODOS>||" + "|ic_todos",
                "ABC-123|En ruta 2024-03-05 10:00:00|45 km/h|ic_vehiculo_movimiento",
                "XYZ-789|En base 2024-03-05 09:58:00||ic_vehiculo_parado",
                "B7K-456|Sin conexion 2024-03-01 18:20:00||ic_vehiculo_sinconexion_red"), filas());

        ((SearchView) pantalla.findViewById(R.id.searchView1)).setQuery("b7k", false);
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("B7K-456", ((Vehiculo) lista.getAdapter().getItem(0)).getPlaca());
    }

    @Test
    public void refreshReadsTheDataAgainSoAGroupChangeShows() {
        abrir("20");
        assertEquals(Arrays.asList("T3P-912|Sin reporte reciente 2024-03-05 06:45:00||ic_vehiculo_sinconexion_yellow"),
                filas());
        // Moving vehicle 17 into group 20 in the server data shows only after the refresh button
        // reads again: two rows, with ABC-123 first.
        servidor.datos.fila("vehiculos", "codigo", "17").put("grupo", "20");

        pantalla.findViewById(R.id.cmdImgActualizar).performClick();
        esperar(() -> lista.getAdapter() instanceof VehiculosAdapter && lista.getAdapter().getCount() == 2);
        assertEquals("ABC-123", ((Vehiculo) lista.getAdapter().getItem(0)).getPlaca());
    }

    @Test
    public void aLastVehicleWithEmptySpeedDescriptionAndImageStillShows() {
        // The reply holds #-separated fields with one ;-separated entry per vehicle; XYZ-789's
        // speed, description and state are empty after each trailing semicolon, so its row shows
        // empty texts and the ic_lista icon.
        servidor.metodos.put("AndroidMisUnidades", p -> "ABC-123;XYZ-789#17;18#45;#En ruta;#MOV;");
        abrir("12");
        assertEquals(Arrays.asList("ABC-123|En ruta|45 km/h|ic_vehiculo_movimiento", "XYZ-789|||ic_lista"), filas());
    }

    @Test
    public void aReplyArrivingAfterTheScreenIsLeftStartsNoTimer() {
        abrir("20");
        pantalla.findViewById(R.id.cmdImgActualizar).performClick();
        // The screen is paused and stopped before the refresh reply lands; the timer is read after
        // stop, and assertSame checks that the reply left that same object in place, so no new
        // timer was set.
        control.pause().stop();
        Timer parado = pantalla.timer;
        esperar(() -> lista.getAdapter() instanceof VehiculosAdapter);
        assertSame(parado, pantalla.timer);
    }

    @Test
    public void aVehicleOpensItsMenuAndAllOpensTheLiveMapWithEveryCode() {
        abrir("0,12");
        Intent menu = tocar(2);
        assertEquals(VehiculosMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals("18", menu.getStringExtra("Id_Vehiculo"));
        assertEquals("XYZ-789", menu.getStringExtra("Placa"));
        assertEquals("<ROL_REPORTES>", menu.getStringExtra("usuario_permisos"));

        Intent mapa = tocar(0);
        assertEquals(Maps.class.getName(), mapa.getComponent().getClassName());
        assertEquals("0,17,18", mapa.getStringExtra("codigos"));
        assertEquals("OPERADOR", mapa.getStringExtra("tipo_usuario"));
        assertEquals("<ROL_REPORTES>", mapa.getStringExtra("usuario_permisos"));
    }
}
