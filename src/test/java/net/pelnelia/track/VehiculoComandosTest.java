/*
 * Tests VehiculoComandos. It lists the commands available for a vehicle, asks for the user's
 * password in a dialog, for some commands also asks for a number, and then queues the command on
 * the server in comandos_enviados. abrir stores the user and password in preferences and waits for
 * the three commands. tocar and escribir tap a row and answer the open dialog. muestra searches
 * the view tree for a message on screen, and enCola reads the rows queued for vehicle 17.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** Commands: the vehicle's list, the password check, the parameter dialog and the queued command. */
public class VehiculoComandosTest extends ConServidor {

    private VehiculoComandos abrir() {
        // The password typed in the dialog is checked against the "pass" stored here, and admin123
        // is the one that passes.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit()
                .putString("usuario", "admin").putString("pass", "admin123").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoComandos.class)
                .putExtra("codigo", "17").putExtra("placa", "ABC-123");
        VehiculoComandos a = Robolectric.buildActivity(VehiculoComandos.class, intent).setup().get();
        ListView lista = a.findViewById(R.id.listView);
        esperar(() -> lista.getAdapter().getCount() == 3);
        return a;
    }

    private static void tocar(VehiculoComandos a, int fila) {
        ListView lista = a.findViewById(R.id.listView);
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
        // Waiting on a condition that already holds is used just to let pending work run before
        // the next step reads the dialog.
        esperar(() -> true);
    }

    /** Types into the open cdialog and presses ok; returns the hint it showed. */
    private static String escribir(String texto) {
        // The password dialog and the parameter dialog both use the edit_password field, so one
        // helper answers both.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText campo = d.findViewById(R.id.edit_password);
        campo.setText(texto);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        // The hint tells which dialog was answered: for INTERVALO DE REPORTE the second dialog
        // shows "Segundos".
        return campo.getHint().toString();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the message exactly,
     * since the result appears in the layout or a dialog rather than as a toast.
     */
    private static boolean muestra(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (muestra(((ViewGroup) v).getChildAt(i), texto)) return true;
        return false;
    }

    private List<Map<String, String>> enCola() {
        return servidor.datos.filas("comandos_enviados", "vehiculo", "17");
    }

    @Test
    public void aCommandWithAParameterAsksForItsNumberAndIsQueued() {
        VehiculoComandos a = abrir();
        assertEquals("INTERVALO DE REPORTE", ((ListView) a.findViewById(R.id.listView)).getAdapter().getItem(2));
        tocar(a, 2);
        escribir("admin123");
        // The number is appended to the command text: 30 gives TIMER30.
        assertEquals("Segundos", escribir("30"));

        esperar(() -> muestra(a.getWindow().getDecorView(), "Comando enviado, por favor esperar para su ejecución."));
        assertEquals(1, enCola().size());
        assertEquals("TIMER30", enCola().get(0).get("texto"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSendsTheCommand() {
        VehiculoComandos a = abrir();
        tocar(a, 0);
        escribir("otra");
        assertTrue(muestra(a.getWindow().getDecorView(), "La clave no es la correcta, el comando no será enviado."));
        // After a wrong password no ComandoEjecuta_V01 call is made, so nothing is queued.
        assertTrue(servidor.llamadas.stream().noneMatch(l -> l.startsWith("ComandoEjecuta_V01")));

        tocar(a, 0);
        escribir("admin123");
        esperar(() -> muestra(a.getWindow().getDecorView(), "Comando enviado, por favor esperar para su ejecución."));
        assertEquals("STOP", enCola().get(0).get("texto"));
        // The password must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("admin123")));
    }
}
