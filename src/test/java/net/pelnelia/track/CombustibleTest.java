/*
 * Robolectric tests that drive the fuel list and the fuel record screens against the TrackServer
 * that ConServidor starts for each test. Each test builds an activity from an intent carrying the
 * extras the list passes on. It then uses esperar to run the main looper until replies from the
 * background calls have changed the screen. Assertions read widgets, started intents, toasts and
 * dialogs on the app side, and servidor.datos and servidor.llamadas on the server side. Some tests
 * replace entries in servidor.metodos to delay a reply or change it.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

/** The fuel list (combustible_lista) and the fuel record (CombustibleEditar) against the stand-in. */
public class CombustibleTest extends ConServidor {

    /**
     * Looks up the permisos column of that user's row in the usuarios table. Tests pass it as
     * usuario_permisos, so the screens see either an admin's or an operador's rights.
     */
    private String permisos(String usuario) {
        return servidor.datos.fila("usuarios", "usuario", usuario).get("permisos");
    }

    /**
     * Opens the list for vehicle 17, plate ABC-123. It returns only once the adapter is a
     * ListaCombustibleAdapter, which happens after the list reply has arrived.
     */
    private combustible_lista lista(String permisos) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), combustible_lista.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", permisos);
        combustible_lista a = Robolectric.buildActivity(combustible_lista.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        esperar(() -> lv.getAdapter() instanceof ListaCombustibleAdapter);
        return a;
    }

    /** Starts CombustibleEditar with the intent the list started and waits for its start-up chain. */
    private CombustibleEditar editar(Intent i) {
        // Adds the vehicle id to intents built by hand, matching the Id_Vehiculo extra that the
        // list itself puts on the intents it starts.
        i.putExtra("Id_Vehiculo", "17");
        CombustibleEditar a = Robolectric.buildActivity(CombustibleEditar.class, i).setup().get();
        // Grifos is a private field that is set during start-up. Waiting on it by reflection marks
        // the point where that chain has reached it.
        esperar(() -> ReflectionHelpers.getField(a, "Grifos") != null);
        assertEquals("Combustible (GALONES)", texto(a, R.id.lblCombustible));
        return a;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static void escribir(Activity a, int id, String valor) {
        ((TextView) a.findViewById(id)).setText(valor);
    }

    /**
     * Waits until the latest alert dialog shows exactly this message. String.valueOf turns a
     * missing message into "null", so equals never throws.
     */
    private static AlertDialog dialogo(String mensaje) {
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && mensaje.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds the row view straight from the adapter, so rows can be read without laying out the
     * list.
     */
    private static View fila(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void theListShowsTheLoadsAndOpensTheNewestEditableAnOlderOneReadOnlyAndANewOne() {
        combustible_lista a = lista(permisos("admin"));
        ListView lv = a.findViewById(R.id.listView);
        // The vehicle has two loads on record, and row 0 is the newest.
        assertEquals(2, lv.getAdapter().getCount());
        View nueva = fila(lv, 0);
        assertEquals("05/03/2024 09:07", texto(nueva, R.id.txtCargaFecha));
        assertEquals("12345 km", texto(nueva, R.id.txtCargaOdometro));
        assertEquals("120.5", texto(nueva, R.id.txtCargaCosto));
        assertEquals("10.5", texto(nueva, R.id.txtCargaGalones));
        // The row shows whole kilometres: the data holds 345.6 and 12345.6, which appear as 345 km
        // and 12345 km.
        assertEquals("345 km", texto(nueva, R.id.txtCalculoRecorrido));
        assertEquals("32.9", texto(nueva, R.id.txtCalculoRendimiento));
        assertEquals("10.5", texto(nueva, R.id.txtCalculoConsumidoGalones));
        assertEquals("4d 1h", texto(nueva, R.id.txtCalculoDuracion));
        // The oldest load has no earlier one to compare with, so its figures show "-".
        assertEquals("-", texto(fila(lv, 1), R.id.txtCalculoRendimiento));

        // Only the newest row opens as editable: row 0 is load 15 with SI, and row 1 is load 14
        // with NO.
        String[][] esperado = {{"15", "SI"}, {"14", "NO"}};
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(fila(lv, i), i, i);
            Intent abierto = shadowOf(a).getNextStartedActivity();
            assertEquals(CombustibleEditar.class.getName(), abierto.getComponent().getClassName());
            assertEquals(esperado[i][0], abierto.getStringExtra("Id_Servicio"));
            assertEquals(esperado[i][1], abierto.getStringExtra("editable"));
        }

        View fab = a.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent nuevo = shadowOf(a).getNextStartedActivity();
        assertEquals("0", nuevo.getStringExtra("Id_Servicio"));
        assertEquals("SI", nuevo.getStringExtra("editable"));
        assertEquals("17", nuevo.getStringExtra("Id_Vehiculo"));

        // With an operador's permissions the add button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, lista(permisos("operador")).findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void sharingTheListHandsTheCsvToOtherAppsThroughTheFileProvider() throws Exception {
        combustible_lista a = lista(permisos("admin"));
        shadowOf(a).clickMenuItem(R.id.mnuCompartir);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("net.pelnelia.track.fileprovider", uri.getAuthority());
        File csv = new File(a.getExternalCacheDir(), "Pelnelia_Combustible_ABC-123.csv");
        // The CSV keeps the values as stored, such as 120.50 and 12345.6, where the row showed
        // 120.5 and 12345 km. ORDEN numbers the rows from 1, newest first.
        assertEquals("ORDEN,ID,FECHA,PRECIO,ODOMETRO,GALONES,CALCULO RENDIMIENTO,CALCULO KILOMETRAJE,CALCULO CONSUMO,CALCULO DURACION\n"
                + "1,15,05/03/2024 09:07,120.50,12345.6,10.5,32.9,345.6,10.5,4d 1h\n"
                + "2,14,01/03/2024 08:00,100.00,12000.0,9.0,-,-,-,-\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
        // The provider resolves the URI to that file.
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(csv.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(csv.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void tapsAndShareBeforeTheListLoadsAreIgnoredAndAnEmptyLastValueStillLists() {
        // Delays the list reply by 300 ms so the taps below happen before it arrives. The reply
        // has one '#'-separated column per figure, and each column holds one ';'-separated value
        // per load.
        servidor.metodos.put("AndroidCombustibleListaDetalle", p -> {
            Thread.sleep(300);
            // Several columns end in ';', leaving empty values for the second load, yet that load
            // must still count as a row.
            return "1;2#15;14#05/03/2024 09:07;01/03/2024 08:00#120.50;100.00#12345.6;12000.0#10.5;9.0#32.9;#345.6;#10.5;#4d 1h;";
        });
        Intent i = new Intent(RuntimeEnvironment.getApplication(), combustible_lista.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", permisos("admin"));
        combustible_lista a = Robolectric.buildActivity(combustible_lista.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // Neither the row tap nor the share item may start anything before the data has loaded.
        lv.performItemClick(fila(lv, 0), 0, 0);
        shadowOf(a).clickMenuItem(R.id.mnuCompartir);
        assertNull(shadowOf(a).getNextStartedActivity());
        esperar(() -> lv.getAdapter() instanceof ListaCombustibleAdapter);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("", texto(fila(lv, 1), R.id.txtCalculoDuracion));
    }

    @Test
    public void aNewLoadIsCheckedSavedAndListedWithItsFigures() {
        // The saved row takes its usuario from this preference, which is checked near the end of
        // the test.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        CombustibleEditar a = editar(new Intent(RuntimeEnvironment.getApplication(), CombustibleEditar.class)
                .putExtra("Id_Servicio", "0").putExtra("editable", "SI").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", permisos("admin")));

        a.findViewById(R.id.btnFechaInicio).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March and the field reads 08/03/2024.
        fecha.updateDate(2024, 2, 8);
        // Confirming the date opens the time picker, which fills in the time part.
        fecha.onClick(fecha, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(10, 30);
        hora.onClick(hora, DialogInterface.BUTTON_POSITIVE);
        assertEquals("08/03/2024 10:30", texto(a, R.id.txtFecha));

        // The form fails on the odometer first. The toasts show the checks running in this order:
        // odometer, station RUC, then price.
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Falta ingresar el valor del odometro.", ShadowToast.getTextOfLatestToast());
        // Fetches the vehicle's last reported odometer from the server and shows it with its time
        // in a dialog. It also copies the value into the field, which the test then overwrites.
        a.findViewById(R.id.btnObtieneKm).performClick();
        dialogo("El valor del odometro: 123456 km\ntomado el: 05/03/2024 10:00.");
        assertEquals("123456", texto(a, R.id.txtOdometro));
        escribir(a, R.id.txtOdometro, "12700");
        escribir(a, R.id.txtGalones, "11");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Falta ingresar el RUC de la estación de servicio.", ShadowToast.getTextOfLatestToast());

        // Picking a station by name, with the RUC field still empty, fills its RUC.
        a.findViewById(R.id.btnEstacionServicioNombreBuscar).performClick();
        // Item 1 is the second station offered, and its RUC is filled in asynchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        esperar(() -> texto(a, R.id.txtEstacionServicioRuc).equals("20987654321"));
        assertEquals("ESTACION NORTE SRL", texto(a, R.id.txtEstacionServicioNombre));
        escribir(a, R.id.txtDocumento, "B002-500");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Falta ingresar el precio del combustible .", ShadowToast.getTextOfLatestToast());
        escribir(a, R.id.txtPrecio, "130.20");
        ((Spinner) a.findViewById(R.id.spiTipoIngreso)).setSelection(1);
        a.findViewById(R.id.btnGuardar).performClick();
        // Accepting the success dialog closes the record screen.
        dialogo("Registro guardado correctamente.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(a::isFinishing);

        Map<String, String> guardada = servidor.datos.fila("combustible", "documento", "B002-500");
        // The date reaches the server in the form yyyyMMdd HH:mm:ss.
        assertEquals("20240308 10:30:00", guardada.get("fecha"));
        assertEquals("RELLENO- RECARGA DE COMBUSTIBLE (NO FULL)", guardada.get("tipo"));
        assertEquals("admin", guardada.get("usuario"));

        // Reopening the list shows three loads with the new one first. The distance is 12700 −
        // 12345.6 = 354.4 km, shown as 354. That distance over 11 gallons gives 32.2. From 05/03
        // 09:07 to 08/03 10:30 is 3 days 1 h 23 min, shown as 3d 1h.
        ListView lv = lista(permisos("admin")).findViewById(R.id.listView);
        assertEquals(3, lv.getAdapter().getCount());
        View nueva = fila(lv, 0);
        assertEquals("08/03/2024 10:30", texto(nueva, R.id.txtCargaFecha));
        assertEquals("354 km", texto(nueva, R.id.txtCalculoRecorrido));
        assertEquals("32.2", texto(nueva, R.id.txtCalculoRendimiento));
        assertEquals("3d 1h", texto(nueva, R.id.txtCalculoDuracion));
    }

    @Test
    public void scanningTheInvoiceQrFillsRucDocumentPriceAndStation() {
        CombustibleEditar a = editar(new Intent(RuntimeEnvironment.getApplication(), CombustibleEditar.class)
                .putExtra("Id_Servicio", "0").putExtra("editable", "SI").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", permisos("admin")));
        // Searching by RUC with the field empty only warns, and servidor.llamadas shows the search
        // method was never called.
        a.findViewById(R.id.btnEstacionServicioRucBuscar).performClick();
        dialogo("Debes ingresar el RUC de la estación de servicio.");
        assertFalse(servidor.llamadas.stream().anyMatch(l -> l.startsWith("AndroidCombustibleBuscarGrifo")));

        a.findViewById(R.id.btnEscaneaQR).performClick();
        // The QR button starts CaptureActivityPortrait for a result.
        Intent escaner = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), escaner.getComponent().getClassName());
        // The scan is a '|'-separated string. As the assertions below show, the first field
        // becomes the RUC, the third and fourth joined by '-' become the document, and the sixth
        // becomes the price.
        shadowOf(a).receiveResult(escaner, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "20123456789|01|F001|000123|18.00|118.00|2024-03-05|6|20111111111|"));
        assertEquals("20123456789", texto(a, R.id.txtEstacionServicioRuc));
        assertEquals("F001-000123", texto(a, R.id.txtDocumento));
        assertEquals("118.00", texto(a, R.id.txtPrecio));
        // The station name comes from a server lookup of the scanned RUC, so the test waits for
        // it.
        esperar(() -> texto(a, R.id.txtEstacionServicioNombre).equals("GRIFO SAN JUAN SAC"));
    }

    @Test
    public void anExistingLoadOpensWithItsValuesIsSharedUpdatedAndDeleted() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CombustibleEditar.class).putExtra("Id_Servicio", "15")
                .putExtra("editable", "SI").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", permisos("admin"));
        CombustibleEditar a = editar(i);
        // The values of load 15 arrive after start-up, so the test waits for one of them.
        esperar(() -> texto(a, R.id.txtDocumento).equals("B002-456"));
        assertEquals("05/03/2024 09:07", texto(a, R.id.txtFecha));
        assertEquals("12345.6", texto(a, R.id.txtOdometro));
        assertEquals("ESTACION NORTE SRL", texto(a, R.id.txtEstacionServicioNombre));
        assertEquals("Ruta a Chiclayo", texto(a, R.id.txtObservaciones));
        assertEquals(0, ((Spinner) a.findViewById(R.id.spiTipoIngreso)).getSelectedItemPosition());

        shadowOf(a).clickMenuItem(R.id.mnuCompartir);
        Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("Placa: ABC-123\nFecha: 05/03/2024 09:07\n"));
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("Documento: B002-456\nCosto: 120.50\n"));

        // Saving an existing load updates row 15 in place: galones changes, fecha is kept in
        // server form, and the table still holds two rows.
        escribir(a, R.id.txtGalones, "10.8");
        a.findViewById(R.id.btnGuardar).performClick();
        dialogo("Registro guardado correctamente.");
        Map<String, String> carga = servidor.datos.fila("combustible", "id", "15");
        assertEquals("10.8", carga.get("galones"));
        assertEquals("20240305 09:07:00", carga.get("fecha"));
        assertEquals(2, servidor.datos.tabla("combustible").size());

        // A second screen on the same intent, used for the delete.
        CombustibleEditar b = editar(i);
        esperar(() -> texto(b, R.id.txtDocumento).equals("B002-456"));
        shadowOf(b).clickMenuItem(R.id.mnuEliminar);
        // Deletion asks for confirmation first, and only the positive button carries it out.
        dialogo("¿Deseas eliminar el registro?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogo("Registro borrado correctamente.");
        assertNull(servidor.datos.fila("combustible", "id", "15"));
    }

    @Test
    public void anOlderLoadIsReadOnly() {
        CombustibleEditar a = editar(new Intent(RuntimeEnvironment.getApplication(), CombustibleEditar.class)
                .putExtra("Id_Servicio", "14").putExtra("editable", "NO").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", permisos("admin")));
        esperar(() -> texto(a, R.id.txtDocumento).equals("F001-120"));
        // With editable NO, the save button and the inputs are disabled, and delete is refused
        // with a dialog.
        assertFalse(a.findViewById(R.id.btnGuardar).isEnabled());
        assertFalse(a.findViewById(R.id.txtGalones).isEnabled());
        shadowOf(a).clickMenuItem(R.id.mnuEliminar);
        dialogo("Registro no editable.");

        // Without the management permission the newest load cannot be deleted either.
        CombustibleEditar b = editar(new Intent(RuntimeEnvironment.getApplication(), CombustibleEditar.class)
                .putExtra("Id_Servicio", "15").putExtra("editable", "SI").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", permisos("operador")));
        shadowOf(b).clickMenuItem(R.id.mnuEliminar);
        dialogo("Registro no editable.");
        // Neither refused delete changed the data.
        assertEquals(2, servidor.datos.tabla("combustible").size());
    }

    /**
     * Intent for the newest load, 15, editable by an admin, with Id_Vehiculo already set.
     */
    private Intent carga15() {
        return new Intent(RuntimeEnvironment.getApplication(), CombustibleEditar.class).putExtra("Id_Vehiculo", "17")
                .putExtra("Id_Servicio", "15").putExtra("editable", "SI").putExtra("Placa", "ABC-123")
                .putExtra("usuario_permisos", permisos("admin"));
    }

    @Test
    public void anOdometerTapDuringStartUpGetsItsOwnReplyAndTheLoadStillOpens() {
        // Wraps the server's parameters handler so it answers 300 ms late, which puts the odometer
        // tap in the middle of start-up.
        trackserver.Metodo parametros = servidor.metodos.get("AndroidVehiculoParametros");
        servidor.metodos.put("AndroidVehiculoParametros", p -> {
            Thread.sleep(300);
            return parametros.responder(p);
        });
        // Built directly rather than through editar, so the tap happens before start-up ends.
        CombustibleEditar a = Robolectric.buildActivity(CombustibleEditar.class, carga15()).setup().get();
        a.findViewById(R.id.btnObtieneKm).performClick();
        // The tap gets the odometer dialog rather than a reply meant for start-up, and the load
        // still fills in afterwards.
        dialogo("El valor del odometro: 123456 km\ntomado el: 05/03/2024 10:00.");
        esperar(() -> texto(a, R.id.txtDocumento).equals("B002-456"));
        assertEquals("Combustible (GALONES)", texto(a, R.id.lblCombustible));
    }

    @Test
    public void aLoadOnTheLastDayOfAMonthKeepsItsDateWhenTodayIsInAShorterMonth() {
        // Moves load 15 to the last day of March.
        servidor.datos.fila("combustible", "id", "15").put("fecha", "20240331 09:07:00");
        CombustibleEditar a = editar(carga15());
        esperar(() -> texto(a, R.id.txtDocumento).equals("B002-456"));
        // Sets the screen's Fecha field to 15 February 2024, a month of 29 days, as today's date.
        Calendar febrero = Calendar.getInstance();
        febrero.set(2024, Calendar.FEBRUARY, 15);
        ReflectionHelpers.setField(a, "Fecha", febrero);
        // Clearing the field and calling Cargar again reloads the date into a Calendar that is
        // still in February. Lenient arithmetic would turn day 31 of February 2024 into 2 March,
        // so the assertion checks that 31/03/2024 comes out.
        escribir(a, R.id.txtFecha, "");
        a.Cargar();
        esperar(() -> !texto(a, R.id.txtFecha).isEmpty());
        assertEquals("31/03/2024 09:07", texto(a, R.id.txtFecha));
    }

    @Test
    public void aFailedOrRefusedSaveIsReportedAndCanBeRetried() {
        CombustibleEditar a = editar(carga15());
        esperar(() -> texto(a, R.id.txtDocumento).equals("B002-456"));
        View guardar = a.findViewById(R.id.btnGuardar);
        // With a comma decimal this save call fails. The screen reports it with the connection
        // toast and re-enables the button.
        escribir(a, R.id.txtGalones, "10,8");
        guardar.performClick();
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(guardar.isEnabled());

        // Any other reply text, here an error from the server, is shown as it stands, and the
        // screen stays open for another try.
        servidor.metodos.put("AndroidCombustibleGuardar_v01", p -> "ERROR: periodo cerrado");
        guardar.performClick();
        esperar(() -> "ERROR: periodo cerrado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(guardar.isEnabled());
        assertFalse(a.isFinishing());
    }
}
