/*
 * Tests vehiculo_detalle_tecnico, the technical data screen of vehicle 17, loaded through
 * AndroidVehiculoDatos. abrir sets the preference user and waits until the plate field is filled,
 * the sign the load has arrived. With the advanced role the hidden fields, such as IMEI and the
 * date button, are shown and editable. A confirmed save sends the values, and reopening reads them
 * back from the server. Without it those fields stay hidden and saving is disabled. The call
 * button dials the SIM line only when the number is long enough.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import trackserver.Metodo;

/** Technical data: load, the advanced fields and date, save and reload, and the call button. */
public class VehiculoDetalleTecnicoTest extends ConServidor {

    private vehiculo_detalle_tecnico abrir(String permisos) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vehiculo_detalle_tecnico.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", permisos);
        vehiculo_detalle_tecnico a = Robolectric.buildActivity(vehiculo_detalle_tecnico.class, intent).setup().get();
        esperar(() -> !texto(a, R.id.txtPlaca).isEmpty());
        return a;
    }

    private static String texto(vehiculo_detalle_tecnico a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theAdvancedRoleEditsTheHiddenFieldsAndTheDateAndAReloadShowsThem() {
        vehiculo_detalle_tecnico a = abrir("<ROL_VEHICULOS_GESTION_AVANZADO>");
        assertEquals("U-01", texto(a, R.id.txtCodigo));
        assertEquals("356789012345678", texto(a, R.id.txtImei));
        assertEquals("912345678", texto(a, R.id.txtNumero));
        // The GPS field joins brand and model in one line.
        assertEquals("Marca: TELTONIKA, Modelo: FMB920,", texto(a, R.id.txtGPS));
        // Only the start is checked, since more may follow the date in this field.
        assertTrue(texto(a, R.id.txtFecha).startsWith("31/01/2024"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtImei).getVisibility());
        assertTrue(a.findViewById(R.id.txtPlaca).isEnabled());

        ((TextView) a.findViewById(R.id.txtImei)).setText("356789012345600");
        ((TextView) a.findViewById(R.id.txtVehiculoColor)).setText("ROJO #2");
        a.findViewById(R.id.btnFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June: the save sends 20250609 and it
        // reloads as 09/06/2025.
        fecha.updateDate(2025, 5, 9);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.cmdContinuar).performClick();
        // Saving asks for confirmation first; only the positive button sends the update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Datos actualizados.", ShadowToast.getTextOfLatestToast());
        // The last recorded call is the save, and it carries the start date in the adm_inicio
        // parameter.
        assertTrue(servidor.llamadas.get(servidor.llamadas.size() - 1).contains("adm_inicio=20250609"));
        vehiculo_detalle_tecnico otra = abrir("<ROL_VEHICULOS_GESTION_AVANZADO>");
        assertTrue(texto(otra, R.id.txtFecha).startsWith("09/06/2025"));
        assertEquals("356789012345600", texto(otra, R.id.txtImei));
    }

    @Test
    public void aSaveConfirmedBeforeTheLoadArrivesLeavesTheLoadedDataShown() {
        CountDownLatch suelta = new CountDownLatch(1);
        Metodo cargar = servidor.metodos.get("AndroidVehiculoDatos");
        // Holds the load for up to 5 seconds, so the save is confirmed while the screen still has
        // no data.
        servidor.metodos.put("AndroidVehiculoDatos", p -> { suelta.await(5, TimeUnit.SECONDS); return cargar.responder(p); });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vehiculo_detalle_tecnico.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", "<ROL_VEHICULOS_GESTION_AVANZADO>");
        vehiculo_detalle_tecnico a = Robolectric.buildActivity(vehiculo_detalle_tecnico.class, intent).setup().get();
        a.findViewById(R.id.cmdContinuar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        suelta.countDown();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Datos actualizados.", ShadowToast.getTextOfLatestToast());
        // Once the held load arrives, its data must still fill the fields even though a save
        // already went out.
        assertEquals("ABC-123", texto(a, R.id.txtPlaca));
    }

    @Test
    public void withoutTheRolesTheFieldsStayHiddenAndReadOnly() {
        vehiculo_detalle_tecnico a = abrir("<ROL_VEHICULOS_VER>");
        assertEquals("JUAN PEREZ", texto(a, R.id.txtConductorNombreApellidos));
        assertFalse(a.findViewById(R.id.txtCodigo).isEnabled());
        // Without the advanced role the IMEI field and the date button are INVISIBLE rather than
        // gone, so they keep their space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txtImei).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnFecha).getVisibility());
        assertFalse(a.findViewById(R.id.cmdContinuar).isEnabled());
    }

    @Test
    public void theCallButtonDialsTheSimLineAndRefusesAShortNumber() {
        vehiculo_detalle_tecnico a = abrir("<ROL_VEHICULOS_GESTION_AVANZADO>");
        a.findViewById(R.id.btnLlamarLinea).performClick();
        Intent llamada = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // ACTION_DIAL opens the dialer with the SIM number filled in; it does not place the call
        // itself.
        assertEquals("tel:912345678", llamada.getDataString());

        ((TextView) a.findViewById(R.id.txtNumero)).setText("1234");
        a.findViewById(R.id.btnLlamarLinea).performClick();
        // A 4-digit number is refused: no intent is started and a toast explains why.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("No se especifico el número del equipo.", ShadowToast.getTextOfLatestToast());
    }
}
