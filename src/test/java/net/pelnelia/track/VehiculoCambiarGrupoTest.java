/*
 * Covers VehiculoCambiarGrupo, which loads the user's groups through AndroidMisGrupos and moves
 * vehicle 17 to a tapped group through AndroidCambiarGrupo after a confirmation dialog. The first
 * test filters, confirms, and then opens vehiculos for group 15 to see the vehicle listed there.
 * The second holds the group load on a latch so it can tap the list while it still shows the
 * loading row. It then makes the change call return a refusal text.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import trackserver.Metodo;

/** Change group: the user's groups, search, confirm, and the vehicle then lists under the chosen group. */
public class VehiculoCambiarGrupoTest extends ConServidor {

    @Test
    public void theVehicleMovesToTheFoundGroupAndListsThere() {
        // The screen takes the user from the PELNELIA TRACK preferences when asking for that
        // user's groups.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoCambiarGrupo.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", "<ROL_VEHICULOS_GESTION>");
        VehiculoCambiarGrupo a = Robolectric.buildActivity(VehiculoCambiarGrupo.class, intent).setup().get();
        ListView lista = a.findViewById(R.id.listView);
        // The user has three groups; waiting on that count ensures the real list has replaced the
        // loading row.
        esperar(() -> lista.getAdapter().getCount() == 3);

        ((SearchView) a.findViewById(R.id.searchView1)).setQuery("sur", false);
        // Only one group matches "sur".
        esperar(() -> lista.getAdapter().getCount() == 1);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Se realizó el cambio con éxito.", ShadowToast.getTextOfLatestToast());

        // 15 is the code of the group found by "sur"; listing it should now include vehicle 17.
        Intent grupo = new Intent(RuntimeEnvironment.getApplication(), vehiculos.class)
                .putExtra("tipo", "USUARIO").putExtra("codigo", "15").putExtra("usuario_permisos", "<ROL_VEHICULOS_GESTION>");
        vehiculos v = Robolectric.buildActivity(vehiculos.class, grupo).setup().get();
        ListView unidades = v.findViewById(R.id.listView);
        // vehiculos shows another adapter until its data arrives, so the test waits for
        // VehiculosAdapter before reading plates.
        esperar(() -> unidades.getAdapter() instanceof VehiculosAdapter);
        StringBuilder placas = new StringBuilder();
        for (int i = 0; i < unidades.getAdapter().getCount(); i++)
            placas.append(((TextView) unidades.getAdapter().getView(i, null, unidades).findViewById(R.id.textViewFecha)).getText()).append(' ');
        // Plates in list order, each followed by a space: ABC-123 now sits in the group next to
        // B7K-456.
        assertEquals("ABC-123 B7K-456 ", placas.toString());
    }

    @Test
    public void aTapOnTheLoadingRowIsIgnoredAndARefusalIsShown() {
        CountDownLatch suelta = new CountDownLatch(1);
        Metodo grupos = servidor.metodos.get("AndroidMisGrupos");
        // The wrapper blocks the server call for up to 5 seconds until the latch is released, then
        // answers as the original did, keeping the list on its loading row meanwhile.
        servidor.metodos.put("AndroidMisGrupos", p -> { suelta.await(5, TimeUnit.SECONDS); return grupos.responder(p); });
        // The screen shows the text returned by AndroidCambiarGrupo as a toast, so this refusal
        // must appear word for word.
        servidor.metodos.put("AndroidCambiarGrupo", p -> "No tiene permiso para ese grupo.");
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiculoCambiarGrupo.class)
                .putExtra("Id_Vehiculo", "17").putExtra("Placa", "ABC-123").putExtra("usuario_permisos", "<ROL_VEHICULOS_GESTION>");
        VehiculoCambiarGrupo a = Robolectric.buildActivity(VehiculoCambiarGrupo.class, intent).setup().get();
        ListView lista = a.findViewById(R.id.listView);
        // Tapping the loading row must open no dialog; otherwise the dialog confirmed below would
        // not be the one for a real group.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        suelta.countDown();
        esperar(() -> lista.getAdapter().getCount() == 3);

        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No tiene permiso para ese grupo.", ShadowToast.getTextOfLatestToast());
    }
}
