/*
 * Tests the history flow. VehiculoHistorico picks a range through a date dialog and then a time
 * dialog for each end, and starts Historico with it; a span of 24 hours and one minute is refused.
 * Historico asks the server for that range, lists the records and draws one record at a time on
 * the map. The tests share vehicle code 17, plate ABC-123 and one permission string, and read
 * markers and the camera through MapsTest's helpers.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The date range form (VehiculoHistorico, as VehiculosMenu's UBICACIÓN HISTÓRICA row starts it) and Historico. */
public class HistoricoTest extends ConServidor {
    /**
     * Passed through the form to Historico unchanged.
     */
    private static final String PERMISOS = "<ROL_REPORTES>";

    private VehiculoHistorico abrir() {
        // These are the extras VehiculosMenu's row sends; the form takes a lower-case placa, while
        // the Historico intent carries Placa.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoHistorico.class);
        intent.putExtra("codigo", "17");
        intent.putExtra("placa", "ABC-123");
        intent.putExtra("usuario_permisos", PERMISOS);
        return Robolectric.buildActivity(VehiculoHistorico.class, intent).setup().get();
    }

    /** Taps the date button, then picks the date and the time in the two dialogs it opens. */
    private static void elegir(VehiculoHistorico form, int boton, int ano, int mes, int dia, int hora, int minuto) {
        form.findViewById(boton).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so mes 3 is passed as 2.
        fecha.updateDate(ano, mes - 1, dia);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog opens only after the date is confirmed, so the helper waits for it
        // instead of reading it at once.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog tiempo = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tiempo.updateTime(hora, minuto);
        tiempo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the time dialog has closed.
        esperar(() -> !tiempo.isShowing());
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormDefaultsToTodayAndOpensHistoricoWithThatRange() {
        VehiculoHistorico form = abrir();
        Date hoy = new Date();
        // The form shows dd/MM/yyyy, but the extras below use yyyyMMdd with the same HH:mm.
        String dia = new SimpleDateFormat("dd/MM/yyyy").format(hoy);
        assertEquals(dia + " 00:00", texto(form, R.id.txtFechaInicio));
        assertEquals(dia + " 23:59", texto(form, R.id.txtFechaFin));

        form.findViewById(R.id.btnConsultar).performClick();
        Intent historico = shadowOf(form).getNextStartedActivity();
        assertEquals(Historico.class.getName(), historico.getComponent().getClassName());
        String aaaammdd = new SimpleDateFormat("yyyyMMdd").format(hoy);
        assertEquals(aaaammdd + " 00:00", historico.getStringExtra("fecha_inicio"));
        assertEquals(aaaammdd + " 23:59", historico.getStringExtra("fecha_fin"));
        assertEquals("ABC-123", historico.getStringExtra("Placa"));
        assertEquals("17", historico.getStringExtra("codigo"));
        assertEquals(PERMISOS, historico.getStringExtra("usuario_permisos"));
    }

    @Test
    public void moreThan24HoursIsRefusedWithItsMessage() {
        VehiculoHistorico form = abrir();
        elegir(form, R.id.btnFechaInicio, 2024, 3, 4, 9, 0);
        // From 09:00 on one day to 09:01 on the next is 24 hours and 1 minute, one minute past the
        // limit.
        elegir(form, R.id.btnFechaFin, 2024, 3, 5, 9, 1);
        assertEquals("04/03/2024 09:00", texto(form, R.id.txtFechaInicio));

        form.findViewById(R.id.btnConsultar).performClick();
        // The refusal is a Snackbar, so its text view exists only after it is shown.
        esperar(() -> form.findViewById(R.id.snackbar_text) != null);
        assertEquals("El tiempo maximo para obtener el histórico es de 24 horas.", texto(form, R.id.snackbar_text));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void historicoListsTheRecordsOfThePickedRangeAndDrawsTheTappedOne() {
        VehiculoHistorico form = abrir();
        elegir(form, R.id.btnFechaInicio, 2024, 3, 5, 9, 45);
        elegir(form, R.id.btnFechaFin, 2024, 3, 5, 10, 0);
        form.findViewById(R.id.btnConsultar).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();

        Historico historico = Robolectric.buildActivity(Historico.class, intent).setup().get();
        GoogleMap mapa = MapsTest.mapa(historico);
        ListView lista = historico.findViewById(R.id.listView);
        // Waits for both the record adapter and the first marker before reading the recorded
        // server call.
        esperar(() -> lista.getAdapter() instanceof iHistoricoAdapter && mapa.markers.size() == 1);
        // The server receives the vehicle code and both ends of the range exactly as the form sent
        // them.
        assertEquals("AndroidHistorico {vcodigo=17, inicio=20240305 09:45, fin=20240305 10:00}", servidor.llamadas.get(0));
        // Four records fall between 09:45 and 10:00.
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("ABC-123", texto(historico, R.id.lblDetalle));
        // At first only the earliest record is drawn, titled with the plate.
        Marker primero = mapa.markers.get(0);
        assertEquals("2024-03-05 09:45:00", primero.snippet);
        assertEquals("ABC-123", primero.title);
        assertEquals(R.drawable.ic_punto000, primero.icon.resourceId);

        // getView builds row 2, the 09:55 record, with its time, speed, address and district.
        android.view.View fila = lista.getAdapter().getView(2, null, lista);
        assertEquals("2024-03-05 09:55:00", ((TextView) fila.findViewById(R.id.textViewFecha)).getText().toString());
        assertEquals("38.0 km/h", ((TextView) fila.findViewById(R.id.textViewVelocidad)).getText().toString());
        assertEquals("Av. Larco 200", ((TextView) fila.findViewById(R.id.textViewDireccion)).getText().toString());
        assertEquals("Victor Larco", ((TextView) fila.findViewById(R.id.textViewUbicacion)).getText().toString());
        // Tapping the row replaces the marker instead of adding one and centres the camera on it;
        // its point is historico_puntos row 5.
        lista.performItemClick(fila, 2, 2);
        assertEquals(1, mapa.markers.size());
        Map<String, String> punto = servidor.datos.fila("historico_puntos", "id", "5");
        assertEquals(Double.parseDouble(punto.get("latitud")), mapa.markers.get(0).position.latitude, 1e-9);
        assertEquals(R.drawable.ic_punto090, mapa.markers.get(0).icon.resourceId);
        MapsTest.enCamara(mapa, mapa.markers.get(0).position);
    }

    @Test
    public void aTapOnTheLoadingRowAfterAFailedCallIsIgnored() {
        // Without this method, the list keeps its Cargando... row, and tapping that row must
        // change nothing.
        servidor.metodos.remove("AndroidHistorico");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Historico.class).putExtra("Placa", "ABC-123")
                .putExtra("codigo", "17").putExtra("usuario_permisos", PERMISOS)
                .putExtra("fecha_inicio", "20240305 09:45").putExtra("fecha_fin", "20240305 10:00");
        Historico historico = Robolectric.buildActivity(Historico.class, intent).setup().get();
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        ListView lista = historico.findViewById(R.id.listView);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        assertEquals("Cargando...", lista.getAdapter().getItem(0));
    }
}
