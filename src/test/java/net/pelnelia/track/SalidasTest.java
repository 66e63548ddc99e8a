/*
 * Drives the salidas screen for vehicle 17 under Robolectric against the server fixture inherited
 * from ConServidor. It checks the departure list, the search filter, the tap that opens
 * salidas_pasajeros, and the plus button. abrir builds the launching intent with the permissions
 * string read from the server's usuarios table for the given user. It then waits until the list's
 * first row is no longer the loading row, so each test starts from loaded data.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SalidasTest extends ConServidor {

    private salidas abrir(String usuario) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), salidas.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", servidor.datos.fila("usuarios", "usuario", usuario).get("permisos"));
        salidas activity = Robolectric.buildActivity(salidas.class, intent).setup().get();
        ListView lista = activity.findViewById(R.id.listView);
        // Row 0 holds "Cargando..." while the request runs; without this wait the assertions would
        // read the loading list instead of the departures.
        esperar(() -> !"Cargando...".equals(lista.getAdapter().getItem(0)));
        return activity;
    }

    @Test
    public void listsTheLastDaysDeparturesAndATapAfterFilteringOpensThatOne() {
        salidas activity = abrir("admin");
        ListView lista = activity.findViewById(R.id.listView);
        // Formats today as dd/MM/yyyy, the way rows begin, so the row of the departure at 06:30
        // today can be matched exactly.
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Vehicle 17's departures of the last 7 days, newest first (not the one of 10 days ago).
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals(hoy + " 06:30-RUTA A - CENTRO", lista.getAdapter().getItem(0));
        assertTrue(((String) lista.getAdapter().getItem(1)).endsWith(" 08:00-RUTA B - PLAYA"));

        ((SearchView) activity.findViewById(R.id.searchView1)).setQuery("playa", false);
        // The filter is applied asynchronously, so the test waits for the count to drop from 3 to
        // 1 before tapping.
        esperar(() -> lista.getAdapter().getCount() == 1);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);

        Intent pasajeros = shadowOf(activity).getNextStartedActivity();
        assertEquals(salidas_pasajeros.class.getName(), pasajeros.getComponent().getClassName());
        // "2" is the id of the PLAYA departure left by the filter, and the detail extra must carry
        // the row's text as shown.
        assertEquals("2", pasajeros.getStringExtra("Id_Salida"));
        assertEquals(lista.getAdapter().getItem(0), pasajeros.getStringExtra("Detalle_Salida"));
    }

    @Test
    public void plusOpensANewDepartureOrFirstOffersTheOneWithPassengersToSend() {
        // An operador's permissions leave the plus button hidden, so only admin can start a new
        // departure here.
        assertEquals(View.INVISIBLE, abrir("operador").findViewById(R.id.fab).getVisibility());

        salidas activity = abrir("admin");
        activity.findViewById(R.id.fab).performClick();
        Intent nueva = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalidasEditar.class.getName(), nueva.getComponent().getClassName());
        assertEquals("0", nueva.getStringExtra("Id_Salida"));

        // A passenger stored locally for departure 3 makes the next plus tap first offer that
        // departure in a dialog instead of opening a new one.
        new BaseDatos(activity).AgregaPasajero("3", "11223344", "20240305 09:40:00");
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts salidas_pasajeros only after more work, so the test peeks
        // without consuming the intent until one appears.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pendiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(salidas_pasajeros.class.getName(), pendiente.getComponent().getClassName());
        assertEquals("3", pendiente.getStringExtra("Id_Salida"));
    }
}
