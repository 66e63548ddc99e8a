/*
 * Tests VehiculoDetalle, the vehicle data screen loaded through AndroidVehiculoDatos_V01, where
 * ROL_VEHICULOS_GESTION enables editing and saving. abrir sets the preference user, opens the
 * screen for a vehicle id, plate and permission string, and waits until the code field is filled.
 * guardar presses continue, confirms the dialog and waits for a toast. The tests save edits and
 * reload, confirm a save before the load arrives, save empty optional values, and open the screen
 * read-only with only the viewing role.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import trackserver.Metodo;

/** Vehicle data: load, edit and save with ROL_VEHICULOS_GESTION, read-only without it. */
public class VehiculoDetalleTest extends ConServidor {

    private VehiculoDetalle abrir(String id, String placa, String permisos) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoDetalle.class)
                .putExtra("Id_Vehiculo", id).putExtra("Placa", placa).putExtra("usuario_permisos", permisos);
        VehiculoDetalle a = Robolectric.buildActivity(VehiculoDetalle.class, intent).setup().get();
        // An empty code field means the vehicle's data has not arrived yet.
        esperar(() -> !texto(a, R.id.txtCodigo).isEmpty());
        return a;
    }

    private static String texto(VehiculoDetalle a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void guardar(VehiculoDetalle a) {
        a.findViewById(R.id.cmdContinuar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for any toast; each caller then checks which message it was.
        esperar(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void loadsTheVehicleAndSavesTheEditsSoAReloadShowsThem() {
        VehiculoDetalle a = abrir("21", "B7K-456", "<ROL_VEHICULOS_VER><ROL_VEHICULOS_GESTION>");
        assertEquals("S-01", texto(a, R.id.txtCodigo));
        assertEquals("X2-021", texto(a, R.id.txtComplementaria));
        assertEquals("NISSAN", texto(a, R.id.txtVehiculoMarca));
        assertEquals("965432109", texto(a, R.id.txtConductorCelular));
        assertEquals("70", texto(a, R.id.txtCombustibleCapacidad));
        // Spinner items pair a unit code with its name, and vehicle 21 is stored in litres.
        assertEquals("l-LITROS", ((Spinner) a.findViewById(R.id.spiCombustibleUnidades)).getSelectedItem());
        assertTrue(a.findViewById(R.id.txtVehiculoColor).isEnabled());

        ((TextView) a.findViewById(R.id.txtVehiculoColor)).setText("NEGRO");
        ((TextView) a.findViewById(R.id.txtConductorNombreApellidos)).setText("ROSA VEGA");
        ((Spinner) a.findViewById(R.id.spiCombustibleUnidades)).setSelection(0);
        // The edits include spinner item 0, which reloads as gl-GALONES.
        guardar(a);
        assertEquals("Datos actualizados.", ShadowToast.getTextOfLatestToast());

        // The second open has only the management role, which is enough to load the saved values.
        VehiculoDetalle otra = abrir("21", "B7K-456", "<ROL_VEHICULOS_GESTION>");
        assertEquals("NEGRO", texto(otra, R.id.txtVehiculoColor));
        assertEquals("ROSA VEGA", texto(otra, R.id.txtConductorNombreApellidos));
        assertEquals("gl-GALONES", ((Spinner) otra.findViewById(R.id.spiCombustibleUnidades)).getSelectedItem());
    }

    @Test
    public void aSaveConfirmedBeforeTheLoadArrivesLeavesTheLoadedDataShown() {
        CountDownLatch suelta = new CountDownLatch(1);
        Metodo cargar = servidor.metodos.get("AndroidVehiculoDatos_V01");
        // Holds the load for up to 5 seconds, so the save is confirmed before any data reaches the
        // screen.
        servidor.metodos.put("AndroidVehiculoDatos_V01", p -> { suelta.await(5, TimeUnit.SECONDS); return cargar.responder(p); });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoDetalle.class)
                .putExtra("Id_Vehiculo", "21").putExtra("Placa", "B7K-456").putExtra("usuario_permisos", "<ROL_VEHICULOS_GESTION>");
        VehiculoDetalle a = Robolectric.buildActivity(VehiculoDetalle.class, intent).setup().get();
        a.findViewById(R.id.cmdContinuar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        suelta.countDown();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Datos actualizados.", ShadowToast.getTextOfLatestToast());
        // The code S-01 from the held load still shows, so the earlier save did not stop the
        // fields from being filled.
        assertEquals("S-01", texto(a, R.id.txtCodigo));
    }

    @Test
    public void anEmptyCapacityAndPhoneAreSavedEmpty() {
        VehiculoDetalle a = abrir("17", "ABC-123", "<ROL_VEHICULOS_GESTION>");
        ((TextView) a.findViewById(R.id.txtCombustibleCapacidad)).setText("");
        ((TextView) a.findViewById(R.id.txtConductorCelular)).setText("");
        guardar(a);

        assertEquals("Datos actualizados.", ShadowToast.getTextOfLatestToast());
        // Emptied fields are stored as empty strings, not as zero.
        assertEquals("", servidor.datos.fila("vehiculos", "codigo", "17").get("combustible_capacidad"));
        assertEquals("", servidor.datos.fila("vehiculos", "codigo", "17").get("celular"));
    }

    @Test
    public void withoutTheRoleTheFieldsAreShownReadOnly() {
        VehiculoDetalle a = abrir("17", "ABC-123", "<ROL_VEHICULOS_VER>");
        assertEquals("JUAN PEREZ", texto(a, R.id.txtConductorNombreApellidos));
        assertFalse(a.findViewById(R.id.txtConductorNombreApellidos).isEnabled());
        assertFalse(a.findViewById(R.id.txtCodigo).isEnabled());
        // Without the role the continue button is GONE, not merely disabled as on the technical
        // screen.
        assertEquals(View.GONE, a.findViewById(R.id.cmdContinuar).getVisibility());
    }
}
