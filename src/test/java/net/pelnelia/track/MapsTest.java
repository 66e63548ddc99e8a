/*
 * Tests Maps, the live vehicle map. It draws the vehicles in codigos and shows one of them in a
 * panel kept in step with a spinner and marker taps. Refreshes come from a Timer or a manual
 * button, both governed by actualizar_contador, which several tests set directly to bring a
 * refresh forward. A history mode shows the selected vehicle's last points. Each test keeps its
 * ActivityController so @After can pause, stop and destroy the activity. The static mapa and
 * enCamara helpers are shared with HistoricoTest and MapaAdministradorTest.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** Live map and its history mode (Maps), started as VehiculosMenu and the vehicle list's <TODOS> row start it. */
public class MapsTest extends ConServidor {
    private static final String PERMISOS = "<ROL_MONITOREO_VEHICULOS><ROL_REPORTES>";
    /**
     * Holds the latest Maps opened by abrir so cerrar can close it; a test that opens a second map
     * closes the first one itself.
     */
    private ActivityController<Maps> controlador;

    @After
    public void cerrar() {
        if (controlador != null) controlador.pause().stop().destroy();
    }

    private Maps abrir(String codigos, String placa) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Maps.class);
        intent.putExtra("codigos", codigos);
        // tipo_usuario receives the permission string as well.
        intent.putExtra("tipo_usuario", PERMISOS);
        intent.putExtra("Placa", placa);
        intent.putExtra("usuario_permisos", PERMISOS);
        controlador = Robolectric.buildActivity(Maps.class, intent).setup();
        return controlador.get();
    }

    static GoogleMap mapa(FragmentActivity activity) {
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    static void enCamara(GoogleMap mapa, LatLng punto) {
        // Compares the camera target with the point to within 1e-9 on each axis.
        assertEquals(punto.latitude, mapa.cameraTarget.latitude, 1e-9);
        assertEquals(punto.longitude, mapa.cameraTarget.longitude, 1e-9);
    }

    private static String texto(Maps maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    private static int imagen(Maps maps, int id) {
        // The resource id the ImageView's drawable was created from, which tells the green and red
        // icons apart.
        return shadowOf(((ImageView) maps.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private long llamadas(String metodo) {
        // Matches the method name plus a space, so a longer name that begins with the same text is
        // not counted; the list is read under its own lock.
        synchronized (servidor.llamadas) {
            return servidor.llamadas.stream().filter(l -> l.startsWith(metodo + " ")).count();
        }
    }

    @Test
    public void allVehiclesShowAsMarkersAndThePanelFollowsTheSpinnerAndMarkerTaps() {
        Maps maps = abrir("0,17,18,24", "<TODOS>");
        GoogleMap mapa = mapa(maps);
        // Waits for all three markers and for the age field, which the panel fills.
        esperar(() -> mapa.markers.size() == 3 && !texto(maps, R.id.txtAntiguedadFecha).isBlank());

        int[] iconos = {R.drawable.ic_punto045, R.drawable.ic_puntosto, R.drawable.ic_puntoora};
        String[] codigos = {"17", "18", "24"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> v = servidor.datos.fila("vehiculos", "codigo", codigos[i]);
            Marker m = mapa.markers.get(i);
            assertEquals(v.get("placa"), m.title);
            // Each marker is tagged with its plate as well as titled with it.
            assertEquals(v.get("placa"), m.getTag());
            assertEquals(Double.parseDouble(v.get("latitud")), m.position.latitude, 1e-9);
            assertEquals(Double.parseDouble(v.get("longitud")), m.position.longitude, 1e-9);
            assertEquals(iconos[i], m.icon.resourceId);
        }
        Spinner spinner = maps.findViewById(R.id.spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("ABC-123", texto(maps, R.id.txtPlaca));
        assertEquals("45 km/h", texto(maps, R.id.txtVelocidad));
        assertEquals("123,456 km", texto(maps, R.id.txtOdometro));
        assertEquals("1/2", texto(maps, R.id.txtGas));
        assertEquals("2024-03-05 10:00:00", texto(maps, R.id.txtFecha));
        assertEquals("Av. Larco 123 Trujillo", texto(maps, R.id.txtUbicacion));
        assertEquals("V:4163,O:ON,", texto(maps, R.id.txtEstado));
        assertEquals(R.drawable.ic_baseline_vpn_key_24_green, imagen(maps, R.id.imgEstadoAcc));
        assertEquals(R.drawable.ic_baseline_battery_std_24_green, imagen(maps, R.id.imgEstadoBatt));
        assertTrue(texto(maps, R.id.txtAntiguedadFecha).contains("d"));

        // Choosing a vehicle in the spinner fills the panel with it and centres the camera on its
        // marker.
        spinner.setSelection(1);
        esperar(() -> texto(maps, R.id.txtPlaca).equals("XYZ-789"));
        assertEquals(R.drawable.ic_baseline_vpn_key_24_red, imagen(maps, R.id.imgEstadoAcc));
        MapsTest.enCamara(mapa, mapa.markers.get(1).position);

        // A marker tap works the other way and selects the matching spinner row; T3P-912 has no
        // gas value, so it shows a dash and a red battery icon.
        mapa.markerClickListener.onMarkerClick(mapa.markers.get(2));
        esperar(() -> texto(maps, R.id.txtPlaca).equals("T3P-912"));
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("-", texto(maps, R.id.txtGas));
        assertEquals(R.drawable.ic_baseline_battery_alert_24_red, imagen(maps, R.id.imgEstadoBatt));
    }

    @Test
    public void manualRefreshWaitsItsTurnAndBothRefreshesShowNewData() {
        Maps maps = abrir("17", "ABC-123");
        // Opening the map makes two AndroidMapa_v01 calls before any tap.
        esperar(() -> llamadas("AndroidMapa_v01") == 2 && texto(maps, R.id.txtVelocidad).equals("45 km/h"));

        // Tapped this soon after those calls, the button only shows how many seconds remain and
        // makes no call.
        maps.findViewById(R.id.cmdImgActualizar).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" seg. podrá actualizar manualmente."));
        assertEquals(2, llamadas("AndroidMapa_v01"));

        servidor.datos.fila("vehiculos", "codigo", "17").put("velocidad", "52");
        // At 44 the manual refresh is allowed, and it shows the speed just changed on the server.
        maps.actualizar_contador = 44;
        maps.findViewById(R.id.cmdImgActualizar).performClick();
        esperar(() -> texto(maps, R.id.txtVelocidad).equals("52 km/h"));

        servidor.datos.fila("vehiculos", "codigo", "17").put("velocidad", "60");
        // At 2 the timed refresh comes due without any tap.
        maps.actualizar_contador = 2;
        esperar(() -> texto(maps, R.id.txtVelocidad).equals("60 km/h"));
    }

    @Test
    public void aTimedRefreshThatCannotConnectLeavesTheNextOneDue() {
        Maps maps = abrir("17", "ABC-123");
        esperar(() -> llamadas("AndroidMapa_v01") == 2);
        // From here on, every AndroidMapa_v01 call throws on the server side.
        servidor.metodos.put("AndroidMapa_v01", p -> {
            throw new IllegalStateException("sin servicio");
        });
        maps.actualizar_contador = 1;
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed timed refresh leaves the counter above zero and the button enabled, so a
        // later refresh can still run.
        assertTrue(maps.actualizar_contador > 0);
        assertTrue(maps.findViewById(R.id.cmdImgActualizar).isEnabled());
    }

    @Test
    public void anEmptyOrShortListShowsDashesOrIsRetriedWithoutCrashing() {
        // Nine '#'-separated fields with one ';' entry per vehicle; the second vehicle has empty
        // values in the last two fields.
        String[] campos = {"17;18", "ABC-123;XYZ-789", "Fecha:2024-03-05 10:00:00,;Fecha:2024-03-05 09:58:00,",
                "-8.1116;-8.1190", "-79.0287;-79.0340", "045;STO", "45;0", "", "1/2;"};
        servidor.metodos.put("AndroidMapa_v01", p -> String.join("#", campos));
        Maps maps = abrir("17,18", "<TODOS>");
        Spinner spinner = maps.findViewById(R.id.spinner);
        esperar(() -> spinner.getAdapter() != null);
        spinner.setSelection(1);
        esperar(() -> texto(maps, R.id.txtPlaca).equals("XYZ-789"));
        // Empty odometer and gas values show as dashes.
        assertEquals("- km", texto(maps, R.id.txtOdometro));
        assertEquals("-", texto(maps, R.id.txtGas));

        // Cutting the sixth field to one entry makes the next timed reply too short, and the
        // screen reports it with a toast.
        campos[5] = "045";
        maps.actualizar_contador = 1;
        esperar(() -> "Datos de vehiculo no validos! ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pausingAndResumingLeavesOneTimerAndHistoryWaitsForVehicles() {
        Maps maps = abrir("17", "ABC-123");
        // After pause and resume, this first Timer is cancelled; java.util.Timer throws
        // IllegalStateException when a cancelled timer is given a task.
        Timer primero = maps.timer;
        controlador.pause().resume();
        assertThrows(IllegalStateException.class, () -> primero.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
        controlador.pause().stop().destroy();

        servidor.metodos.put("AndroidMapa_v01", p -> {
            throw new IllegalStateException("sin servicio");
        });
        Maps otro = abrir("17", "ABC-123");
        // Two toasts mark the two failed calls made on opening.
        esperar(() -> ShadowToast.shownToastCount() == 2);
        otro.findViewById(R.id.cmdHistorico).performClick();
        // With no vehicles loaded, pressing history does not enter it: the label still reads PLACA
        // after the counter has moved on.
        esperar(() -> otro.actualizar_contador < 58);
        assertEquals("PLACA", texto(otro, R.id.txtLabelPlaca));
    }

    @Test
    public void theInfoDialogShowsTheDetailLineByLine() {
        Maps maps = abrir("17", "ABC-123");
        esperar(() -> maps.findViewById(R.id.cmdImgInformacion).isEnabled() && !texto(maps, R.id.txtPlaca).isEmpty());
        maps.findViewById(R.id.cmdImgInformacion).performClick();

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is the plate, and its message lists the detail one field per line.
        assertEquals("ABC-123", shadowOf(dialogo).getTitle().toString());
        assertEquals("Fecha:2024-03-05 10:00:00\nVelocidad:45\nUbicación:Av. Larco 123 Trujillo\nVOLT:4163\nCHRG:ON\nOPE:ON\nACC:ON\n",
                shadowOf(dialogo).getMessage().toString());
    }

    @Test
    public void theMapTypeToggleIsStoredAndUsedByTheNextMap() {
        Maps maps = abrir("17", "ABC-123");
        GoogleMap mapa = mapa(maps);
        esperar(() -> !mapa.markers.isEmpty());
        // With no MapType stored, a map opens as NORMAL.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.mapType);

        maps.findViewById(R.id.cmdTipoMapa).performClick();
        // The toggle switches the live map and saves the new type's name under MapType.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.mapType);
        assertEquals("MAP_TYPE_HYBRID", maps.getSharedPreferences("PELNELIA TRACK", 0).getString("MapType", ""));
        controlador.pause().stop().destroy();

        Maps otro = abrir("17", "ABC-123");
        // The next Maps opens with the saved type, and toggling it again stores NORMAL.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa(otro).mapType);
        otro.findViewById(R.id.cmdTipoMapa).performClick();
        assertEquals("MAP_TYPE_NORMAL", otro.getSharedPreferences("PELNELIA TRACK", 0).getString("MapType", ""));
    }

    @Test
    public void historyModeShowsTheSelectedVehiclesLastPointsOnce() {
        Maps maps = abrir("17,18", "<TODOS>");
        GoogleMap mapa = mapa(maps);
        esperar(() -> mapa.markers.size() == 2);
        Spinner spinner = maps.findViewById(R.id.spinner);
        spinner.setSelection(1);
        esperar(() -> texto(maps, R.id.txtPlaca).equals("XYZ-789"));

        // History mode asks once for the last 60 points of the selected vehicle, code 18.
        maps.findViewById(R.id.cmdHistorico).performClick();
        esperar(() -> llamadas("AndroidMapaHistorico_V01") == 1 && mapa.markers.size() == 2
                && mapa.markers.get(0).title.startsWith("2024"));
        assertTrue(servidor.llamadas.contains("AndroidMapaHistorico_V01 {vcodigo=18, vpuntos=60}"));
        assertEquals("FECHA", texto(maps, R.id.txtLabelPlaca));
        // In this mode markers are titled with the point's time instead of the plate, and the
        // label reads FECHA.
        assertEquals("2024-03-05 09:30:00", mapa.markers.get(0).title);
        assertEquals(R.drawable.ic_punto180, mapa.markers.get(0).icon.resourceId);
        assertEquals("2024-03-05 09:58:00", mapa.markers.get(1).title);
        // The spinner is refilled with the two points, and the panel shows the first of them.
        esperar(() -> spinner.getAdapter().getCount() == 2 && texto(maps, R.id.txtPlaca).equals("2024-03-05 09:30:00"));
        assertEquals("25 km/h", texto(maps, R.id.txtVelocidad));
        assertEquals("Av. Espana 900 Trujillo", texto(maps, R.id.txtUbicacion));

        // Tapping the second point shows that point's own values, with its empty odometer shown as
        // - km.
        mapa.markerClickListener.onMarkerClick(mapa.markers.get(1));
        assertEquals("0 km/h", texto(maps, R.id.txtVelocidad));
        assertEquals("- km", texto(maps, R.id.txtOdometro));

        // Pressing again returns to live markers titled by plate, with no further history call.
        maps.findViewById(R.id.cmdHistorico).performClick();
        esperar(() -> mapa.markers.size() == 2 && mapa.markers.get(0).title.equals("ABC-123"));
        assertEquals("PLACA", texto(maps, R.id.txtLabelPlaca));
        assertEquals(1, llamadas("AndroidMapaHistorico_V01"));
    }
}
