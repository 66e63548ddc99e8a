/*
 * Exercises the passenger check-in screen of a departure: loading its passengers, adding documents
 * by typing or scanning, deleting, uploading with a name lookup, and moving the departure time.
 * Before each test the screen opens on departure 1, signed in as admin, with the DNI lookup
 * wrapped so every queried document is recorded. The screen is torn down after each test. The
 * tests watch two things: the colour of the input area, which shows whether an add was accepted or
 * refused, and a counter that rises on an add or delete and returns to 0 once the server has the
 * change.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SalidasPasajerosTest extends ConServidor {
    private ActivityController<salidas_pasajeros> controller;
    private salidas_pasajeros activity;
    /**
     * Synchronized because the wrapped lookup handler may run on a thread other than the test's.
     */
    private final List<String> consultas = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void abrir() {
        // Robolectric's player plays a sound only when told what the data source holds.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        // The previous /dni/ handler. The wrapper still calls it, so the answers the screen gets
        // are unchanged.
        Function<String, String> dni = servidor.gets.get("/dni/");
        servidor.gets.put("/dni/", documento -> {
            consultas.add(documento);
            return dni.apply(documento);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), salidas_pasajeros.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Id_Salida", "1").putExtra("Placa", "ABC-123")
                .putExtra("Detalle_Salida", "05/03/2024 06:30-RUTA A - CENTRO")
                .putExtra("usuario_permisos", servidor.datos.fila("usuarios", "usuario", "admin").get("permisos"));
        controller = Robolectric.buildActivity(salidas_pasajeros.class, intent).setup();
        activity = controller.get();
        // The first row reads Cargando... until the server's passengers arrive.
        esperar(() -> !"Cargando...".equals(filas().get(0)));
    }

    @After
    public void cerrar() {
        // Pauses, stops and destroys the screen so each test ends with its activity shut down.
        controller.pause().stop().destroy();
    }

    private List<String> filas() {
        ListView lista = activity.findViewById(R.id.listView);
        List<String> r = new ArrayList<>();
        // The adapter's items are the Strings shown on each row.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) r.add((String) lista.getAdapter().getItem(i));
        return r;
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The input area's background must be a ColorDrawable. White means ready; after a tap, green,
     * yellow or red tells what happened to the document.
     */
    private int color() {
        return ((ColorDrawable) activity.findViewById(R.id.layoutIngreso).getBackground()).getColor();
    }

    /** Types a document once the field is ready again (white) and taps add; returns the field's colour. */
    private int anadir(String documento) {
        esperar(() -> color() == Color.WHITE);
        ((TextView) activity.findViewById(R.id.txtDocumento)).setText(documento);
        activity.findViewById(R.id.cmdAdd).performClick();
        // The colour is read right after the tap, before the area turns white again.
        return color();
    }

    /**
     * Returns the state and the user, as in ACTIVO admin, or null when departure 1 has no such
     * document.
     */
    private String estadoEnServidor(String documento) {
        for (Map<String, String> b : servidor.datos.filas("salidas_pasajeros", "salida", "1"))
            if (b.get("documento").equals(documento)) return b.get("estado") + " " + b.get("usuario");
        return null;
    }

    @Test
    public void showsTheServersPassengersAndRefusesShortLettersOrRepeatedDocuments() {
        assertEquals(Arrays.asList("12345678 -> PEREZ GOMEZ, ANA MARIA"), filas());
        assertEquals("05/03/2024 06:30", texto(R.id.lblHoraSalida));
        assertEquals("RUTA A - CENTRO", texto(R.id.lblRutaSalida));
        assertEquals("1", texto(R.id.txtPasajeros));

        // Seven digits, and eight characters that include a letter, are both refused in red; the
        // first case also plays the error sound. A document already listed turns the area yellow
        // and adds nothing.
        assertEquals(Color.RED, anadir("1234567"));
        assertTrue(activity.mediaPlayerError.isPlaying());
        assertEquals(Color.RED, anadir("1234567A"));
        assertEquals(Color.YELLOW, anadir("12345678"));
        assertEquals(Arrays.asList("12345678 -> PEREZ GOMEZ, ANA MARIA"), filas());
        assertEquals("0", texto(R.id.txtPasajerosPs));
    }

    @Test
    public void anAddedDocumentIsLookedUpAtTheSettingsAddressUploadedAndNamed() {
        // A new document is listed at once, unnamed and counted as pending. Once the count is back
        // to 0, it has been looked up exactly once, named, and stored as ACTIVO by admin.
        assertEquals(Color.GREEN, anadir("11223344"));
        assertTrue(activity.mediaPlayerOK.isPlaying());
        assertEquals(Arrays.asList("11223344", "12345678 -> PEREZ GOMEZ, ANA MARIA"), filas());
        assertEquals("1", texto(R.id.txtPasajerosPs));

        esperar(() -> "0".equals(texto(R.id.txtPasajerosPs)));
        assertEquals(Arrays.asList("11223344"), consultas);
        assertEquals("11223344 -> QUISPE MAMANI, JORGE", filas().get(0));
        assertEquals("ACTIVO admin", estadoEnServidor("11223344"));
    }

    @Test
    public void scanningADniAddsIt() {
        esperar(() -> color() == Color.WHITE);
        activity.findViewById(R.id.btnDniEscanea).performClick();
        Intent escaner = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivityPortrait.class.getName(), escaner.getComponent().getClassName());
        // The scan result comes back as SCAN_RESULT and is added just like a typed document.
        shadowOf(activity).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "44556677"));

        assertEquals(Color.GREEN, color());
        assertEquals("44556677", filas().get(0));
    }

    @Test
    public void deletingAPassengerTakesItOffTheListAndTheServer() {
        ListView lista = activity.findViewById(R.id.listView);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        // The third option of the row's dialog deletes the passenger. The row leaves the list at
        // once, and the server marks it ELIMINADO by admin once the pending count clears.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertTrue(filas().isEmpty());
        assertEquals("1", texto(R.id.txtPasajerosPs));
        esperar(() -> "0".equals(texto(R.id.txtPasajerosPs)));
        assertEquals("ELIMINADO admin", estadoEnServidor("12345678"));
    }

    @Test
    public void aNewRowOffersItsOptionsAndADocumentTheLookupDoesNotKnowIsStillUploaded() {
        assertEquals(Color.GREEN, anadir("99887766"));
        ListView lista = activity.findViewById(R.id.listView);
        // The new row is tapped before the lookup has named it and still offers its options. After
        // the first option, the document the lookup does not know still ends up ACTIVO on the
        // server.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0); // "99887766", not named yet
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        esperar(() -> "0".equals(texto(R.id.txtPasajerosPs)));
        assertEquals("ACTIVO admin", estadoEnServidor("99887766"));
    }

    @Test
    public void aListThatCannotLoadSaysSoAndItsLoadingRowOpensNothing() {
        // A second screen whose list call throws shows the upper-case connection toast. It keeps
        // its placeholder row, and tapping that row opens no dialog.
        servidor.metodos.put("android_apptp_salida_personal_viaje_admin_lista", p -> { throw new Exception("caido"); });
        ActivityController<salidas_pasajeros> otro = Robolectric.buildActivity(salidas_pasajeros.class, activity.getIntent()).setup();
        esperar(() -> "NO SE PUDO CONECTAR.".equals(ShadowToast.getTextOfLatestToast()));
        ListView lista = otro.get().findViewById(R.id.listView);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        otro.pause().stop().destroy();
    }

    @Test
    public void changingTheDepartureTimeReachesTheServer() {
        // The menu item asks for confirmation, and the positive button sends the new time.
        shadowOf(activity).clickMenuItem(R.id.mnuActualizarHoraSalida);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        esperar(() -> !texto(R.id.lblHoraSalida).equals("05/03/2024 06:30"));
        String hora = texto(R.id.lblHoraSalida); // dd/MM/yyyy HH:mm
        // The label reads dd/MM/yyyy HH:mm. Substrings 6-10, 3-5 and 0-2 give yyyy, MM and dd, and
        // everything from index 11 gives HH:mm. The stored value must therefore be yyyyMMdd
        // HH:mm:00.
        assertEquals(hora.substring(6, 10) + hora.substring(3, 5) + hora.substring(0, 2) + " " + hora.substring(11) + ":00",
                servidor.datos.fila("salidas", "codigo", "1").get("hora_inicio"));
        // The call log records the method name with its parameters as the map prints them:
        // id_salida, nueva_hora and usuario.
        assertTrue(servidor.llamadas.contains("AndroidSalidaMoverHora {id_salida=1, nueva_hora="
                + servidor.datos.fila("salidas", "codigo", "1").get("hora_inicio") + ", usuario=admin}"));
    }
}
