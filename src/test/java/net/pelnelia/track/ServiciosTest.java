/*
 * Exercises the service-order screens of a vehicle: VehiculoServicios lists the orders and opens
 * one, and Servicio shows an existing order read-only or validates a new one and saves it through
 * the orden_servicio_guarda server method. lista opens the list for a vehicle and user and waits
 * for its server calls and its rows. fila, tocar and texto read rows, tap rows and read text
 * fields. One test swaps the save method in servidor.metodos for one that throws, then restores
 * the original to retry.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Service orders: the vehicle's list (VehiculoServicios) and one order (Servicio) against the stand-in. */
public class ServiciosTest extends ConServidor {

    private VehiculoServicios lista(String vehiculo, String usuario) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VehiculoServicios.class).putExtra("Id_Vehiculo", vehiculo)
                .putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", servidor.datos.fila("usuarios", "usuario", usuario).get("permisos"));
        // servidor.llamadas accumulates over every activity opened in a test, so the count is
        // taken before launching; with 2 earlier calls, for example, the wait below expects 4.
        long antes = llamadas();
        VehiculoServicios a = Robolectric.buildActivity(VehiculoServicios.class, i).setup().get();
        // Loading the list makes two AndroidVehiculoServicios calls; waiting for both and for a
        // row other than the loading one means no load is still running when the test asserts.
        esperar(() -> llamadas() == antes + 2
                && !"Cargando...".equals(fila(a, 0)));
        return a;
    }

    private long llamadas() {
        // The trailing space in the prefix keeps calls to other methods whose names merely begin
        // with AndroidVehiculoServicios from being counted.
        return servidor.llamadas.stream().filter(l -> l.startsWith("AndroidVehiculoServicios ")).count();
    }

    private static String fila(Activity a, int i) {
        // String.valueOf turns a null item into "null" instead of throwing, so a missing row fails
        // the assertion rather than the helper.
        return String.valueOf(((ListView) a.findViewById(R.id.listView)).getAdapter().getItem(i));
    }

    private static void tocar(Activity a, int i) {
        ListView lv = a.findViewById(R.id.listView);
        // The row view is built through the adapter, and the index is passed as both position and
        // row id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theOrdersAreListedAndATappedOneShowsReadOnly() {
        VehiculoServicios a = lista("17", "admin");
        // Orders come newest first: 2024-03-05 comes before 2024-02-01.
        assertEquals("2024-03-05 Cambio de aceite", fila(a, 0));
        assertEquals("2024-02-01 Frenos", fila(a, 1));
        tocar(a, 0);
        Intent abierto = shadowOf(a).getNextStartedActivity();
        // 12 is the id of the oil-change order, the row tapped.
        assertEquals("12", abierto.getStringExtra("Id_Servicio"));

        Servicio s = Robolectric.buildActivity(Servicio.class, abierto).setup().get();
        // Servicio loads the order from the server, so the test waits for the order number before
        // checking the other fields.
        esperar(() -> texto(s, R.id.txtNroOrden).equals("OS-001"));
        assertEquals("05/03/2024", texto(s, R.id.txtFecha));
        assertEquals("TRUJILLO", texto(s, R.id.txtCiudad));
        assertEquals("Cambio de aceite", texto(s, R.id.txtServicio));
        assertEquals("Aceite 15W40 y filtro", texto(s, R.id.txtObservaciones));
        assertEquals("admin", texto(s, R.id.txtUsuario));
        assertEquals("Juan Perez", texto(s, R.id.txtConformidad));
        // An existing order opens with Guardar disabled, so it cannot be saved again from this
        // screen.
        assertFalse(s.findViewById(R.id.btnGuardar).isEnabled());

        VehiculoServicios sin = lista("18", "operador");
        assertEquals(View.INVISIBLE, sin.findViewById(R.id.fab).getVisibility());
        tocar(sin, 0);
        // Vehicle 18 has no orders, so its only row is a message and tapping it just shows this
        // toast; for an operador the plus button is also hidden.
        assertEquals("Unidad sin servicios.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewOrderIsCheckedSavedAndThenListed() {
        // Servicio fills txtUsuario from the usuario entry of the PELNELIA TRACK preferences, so
        // it must be set before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        VehiculoServicios a = lista("17", "admin");
        a.findViewById(R.id.fab).performClick();
        Intent nuevo = shadowOf(a).getNextStartedActivity();
        assertEquals("0", nuevo.getStringExtra("Id_Servicio"));

        Servicio s = Robolectric.buildActivity(Servicio.class, nuevo).setup().get();
        assertEquals("admin", texto(s, R.id.txtUsuario));
        // Each pair is the toast expected while that field is still empty, then the value typed
        // into it. Fields are filled in the order Servicio checks them, so each press reports the
        // next missing one.
        String[][] campos = {{"Falta ingresar el numero de la orden de servicio.", "OS-002"},
                {"Falta ingresar la ciudad donde se realizó el servicio.", "CHICLAYO"},
                {"Debes ingresar el servicio realizado, descripción corta.", "Llantas"},
                {"En las observaciones debes detallar el servicio, este detalle es importante para la facturación.", "Cuatro llantas"},
                {"Falta ingresar el nombre de la persona que dio conformidad al servicio.", "Ana Torres"}};
        int[] ids = {R.id.txtNroOrden, R.id.txtCiudad, R.id.txtServicio, R.id.txtObservaciones, R.id.txtConformidad};
        for (int i = 0; i < ids.length; i++) {
            s.findViewById(R.id.btnGuardar).performClick();
            assertEquals(campos[i][0], ShadowToast.getTextOfLatestToast());
            ((TextView) s.findViewById(ids[i])).setText(campos[i][1]);
        }
        // While any field was missing, no save call may have reached the server.
        assertFalse(servidor.llamadas.stream().anyMatch(l -> l.startsWith("orden_servicio_guarda")));
        s.findViewById(R.id.btnGuardar).performClick();
        esperar(() -> "Se actualizo con exito.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save Guardar is disabled, so the same order is not sent twice.
        assertFalse(s.findViewById(R.id.btnGuardar).isEnabled());

        Map<String, String> orden = servidor.datos.fila("servicios", "nro_orden", "OS-002");
        assertEquals("admin", orden.get("usuario"));
        assertEquals("Cuatro llantas", orden.get("observaciones"));
        // Only the eight-digit shape is checked, because the stored date depends on the day the
        // test runs.
        assertTrue(orden.get("fecha").matches("\\d{8}"));

        VehiculoServicios otra = lista("17", "admin");
        // Reopening shows the two earlier orders plus the new one, with the new one first.
        assertEquals(3, ((ListView) otra.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(fila(otra, 0).endsWith(" Llantas"));
    }

    @Test
    public void aFailedSaveIsReportedCanBeRetriedAndKeepsAHash() {
        Servicio s = Robolectric.buildActivity(Servicio.class, new Intent(RuntimeEnvironment.getApplication(), Servicio.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Id_Servicio", "0").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", servidor.datos.fila("usuarios", "usuario", "admin").get("permisos"))).setup().get();
        // The order number holds a '#', so the retried save shows that such a value reaches the
        // server and is stored as typed.
        String[] valores = {"OS#003", "TRUJILLO", "Llantas", "Cuatro llantas", "Ana Torres"};
        int[] ids = {R.id.txtNroOrden, R.id.txtCiudad, R.id.txtServicio, R.id.txtObservaciones, R.id.txtConformidad};
        for (int i = 0; i < ids.length; i++) ((TextView) s.findViewById(ids[i])).setText(valores[i]);
        // The original handler is kept so it can be put back for the retry.
        trackserver.Metodo guarda = servidor.metodos.get("orden_servicio_guarda");
        servidor.metodos.put("orden_servicio_guarda", p -> {
            throw new IllegalStateException("sin servicio");
        });
        s.findViewById(R.id.btnGuardar).performClick();
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed call leaves Guardar enabled, so the user can try again.
        assertTrue(s.findViewById(R.id.btnGuardar).isEnabled());

        servidor.metodos.put("orden_servicio_guarda", guarda);
        s.findViewById(R.id.btnGuardar).performClick();
        esperar(() -> "Se actualizo con exito.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Llantas", servidor.datos.fila("servicios", "nro_orden", "OS#003").get("servicio"));
    }
}
