/*
 * Fills in and saves a vehicle departure on SalidasEditar, then checks the stored row and the
 * departures list. Choices go through list dialogs whose items come from server lookups. The
 * helpers therefore retry taps until a list has loaded, and reset the dialog shadow so the next
 * wait sees only new dialogs. Routes are always picked after both categories, because the route
 * list depends on them. The other tests check that saving stays off without the management role,
 * is available again after a failed save, and stays off when the categories offer no route.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SalidasEditarTest extends ConServidor {

    /**
     * Opens the editor for a new departure (Id_Salida 0) of vehicle 17 with the given roles. Those
     * roles decide whether the save button can become enabled.
     */
    private SalidasEditar abrir(String permisos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalidasEditar.class).putExtra("Id_Vehiculo", "17")
                .putExtra("Id_Salida", "0").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", permisos);
        SalidasEditar activity = Robolectric.buildActivity(SalidasEditar.class, intent).setup().get();
        // The lookup chain: labels, staff, service types, categories 1 and 2, turns.
        esperar(() -> servidor.llamadas.size() == 6);
        elegir(activity, R.id.btnTurno, 1); // T2, once the last list has arrived
        return activity;
    }

    /** Taps the button and picks the item of its list dialog, once its list has arrived. */
    private static void elegir(SalidasEditar activity, int boton, int item) {
        // Each attempt taps the button again. A dialog whose list is still too short is dismissed
        // so attempts don't stack dialogs; item 1, for example, needs at least two rows.
        esperar(() -> {
            activity.findViewById(boton).performClick();
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            ListView items = dialogo == null ? null : dialogo.getListView();
            if (items != null && items.getCount() > item) return true;
            if (dialogo != null) dialogo.dismiss();
            return false;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Clears the recorded dialogs so a later getLatestAlertDialog cannot return this one.
        ShadowAlertDialog.reset();
    }

    /**
     * Picks NORTE and MANANA, then the given item among the routes those two categories allow.
     */
    private static void elegirRuta(SalidasEditar activity, int item) {
        activity.findViewById(R.id.btnCategoria1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // NORTE
        activity.findViewById(R.id.btnCategoria2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // MANANA
        // The reset comes before tapping the route button, so the wait below ends on the route
        // dialog rather than the category dialog still recorded.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btnRuta).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void savingCreatesTheDepartureWithTheSignedInUserShowsItsCodeAndTheListShowsIt() {
        // The user stored in preferences is the one the saved departure must record.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        SalidasEditar activity = abrir(servidor.datos.fila("usuarios", "usuario", "admin").get("permisos"));
        assertEquals("ZONA", ((TextView) activity.findViewById(R.id.txtLabelCategoria1)).getText().toString());
        elegir(activity, R.id.btnTipoServicio, 1);
        elegir(activity, R.id.btnConductor, 1);
        elegirRuta(activity, 1);
        assertEquals("RUTA D - CAMPINA", ((TextView) activity.findViewById(R.id.txtRuta)).getText().toString());

        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        activity.findViewById(R.id.btnFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH), ayer.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, which the test waits for before setting
        // 10:15.
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(10, 15);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) activity.findViewById(R.id.txtOdometro)).setText("123500");
        ((TextView) activity.findViewById(R.id.txtNumeroAsientos)).setText("30");
        ((TextView) activity.findViewById(R.id.txtObservaciones)).setText("PUERTA #2");
        activity.findViewById(R.id.btnGuardar).performClick();

        // The save runs asynchronously. Code 6 is the row it is expected to create in the server's
        // data.
        esperar(() -> servidor.datos.fila("salidas", "codigo", "6") != null);
        Map<String, String> salida = servidor.datos.fila("salidas", "codigo", "6");
        assertEquals("admin", salida.get("usuario"));
        assertEquals("PUERTA #2", salida.get("observaciones"));
        // %1$tY%1$tm%1$td formats the picked day as yyyyMMdd. The stored start time is that day
        // followed by 10:15:00.
        assertEquals(String.format("%1$tY%1$tm%1$td 10:15:00", ayer), salida.get("hora_inicio"));
        // The fields are joined in a fixed order. They are vehicle 17, route 24 (RUTA D, the
        // second item), driver 7 (second item) and assistant 0, since none was picked. Then come
        // the odometer, service type EXPRESO (second item), the seat count and turn T2.
        assertEquals("17|24|7|0|123500|EXPRESO|30|T2", String.join("|", salida.get("vehiculo"), salida.get("ruta"),
                salida.get("conductor"), salida.get("asistente"), salida.get("odometro"), salida.get("tipo_servicio"),
                salida.get("numero_asientos"), salida.get("turno")));
        // The confirmation text with the new code is searched for in every TextView of the window.
        esperar(() -> textos(activity.getWindow().getDecorView()).contains("SALIDA CREADA CÓDIGO: 6"));

        Intent lista = new Intent(activity, salidas.class).putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", "");
        // The departures list is opened afterwards with no roles. Its four rows include the new
        // departure at index 1, formatted as dd/MM/yyyy HH:mm-route.
        ListView lv = Robolectric.buildActivity(salidas.class, lista).setup().get().findViewById(R.id.listView);
        esperar(() -> lv.getAdapter().getCount() == 4);
        assertEquals(String.format("%1$td/%1$tm/%1$tY 10:15-RUTA D - CAMPINA", ayer), lv.getAdapter().getItem(1));
    }

    @Test
    public void pickingARouteDoesNotEnableSavingWithoutTheManagementRole() {
        // These roles allow viewing and creating but hold no management role. The save button is
        // off at the start and stays off after a route is chosen.
        SalidasEditar activity = abrir("<ROL_SALIDAS_VER><ROL_SALIDAS_CREARDESDEAPPMOBIL>");
        Button guardar = activity.findViewById(R.id.btnGuardar);
        assertFalse(guardar.isEnabled());
        elegirRuta(activity, 0);
        assertEquals("RUTA A - CENTRO", ((TextView) activity.findViewById(R.id.txtRuta)).getText().toString());
        assertFalse(guardar.isEnabled());
    }

    @Test
    public void aFailedSaveSaysSoAndCanBeRetriedAndCategoriesWithoutRoutesOfferNone() {
        SalidasEditar activity = abrir(servidor.datos.fila("usuarios", "usuario", "admin").get("permisos"));
        elegir(activity, R.id.btnTipoServicio, 1);
        elegir(activity, R.id.btnConductor, 1);
        elegirRuta(activity, 1);
        ((TextView) activity.findViewById(R.id.txtOdometro)).setText("123500");
        ((TextView) activity.findViewById(R.id.txtNumeroAsientos)).setText("30");
        // Replacing the create handler with one that throws makes the save fail. The button must
        // come back enabled so the user can retry.
        servidor.metodos.put("AndroidSalidasCrear_V04", p -> { throw new Exception("caido"); });
        Button guardar = activity.findViewById(R.id.btnGuardar);
        guardar.performClick();
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(guardar.isEnabled());

        // SUR together with TARDE has no routes, so the route dialog opens empty. Changing the
        // categories also leaves saving disabled, even though a route was chosen before.
        activity.findViewById(R.id.btnCategoria1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // SUR
        activity.findViewById(R.id.btnCategoria2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // TARDE
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btnRuta).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertFalse(guardar.isEnabled());
    }

    /**
     * Collects, depth first and in layout order, the text of every TextView under v, Buttons
     * included since they extend TextView. This lets a window-wide contains check find any label.
     */
    private static List<String> textos(View v) {
        List<String> r = new ArrayList<>();
        if (v instanceof TextView) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(textos(((ViewGroup) v).getChildAt(i)));
        return r;
    }
}
