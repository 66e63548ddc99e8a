/*
 * Walks from the company list through a company's options to its vehicle groups and service info,
 * and checks that a list whose load failed ignores taps.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Companies: empresas → empresas_opciones → grupos / empresas_info. */
public class EmpresasTest extends ConServidor {

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // Checks the intent's target before building it, so a tap that opens the wrong screen
        // fails here instead of quietly building another activity.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    @Test
    public void lasEmpresasDeLaCuentaSeBuscanYAbrenSusGrupos() {
        empresas lista = abrir(empresas.class, tocar(entrar("admin", "admin123"), "EMPRESAS"));
        ListView lv = lista.findViewById(R.id.listView);
        // The count reaching 2 marks the arrival of the companies reply.
        esperar(() -> lv.getAdapter().getCount() == 2);
        assertArrayEquals(new String[]{"TRANSPORTES NORTE SAC", "LOGISTICA PACIFICO SRL"}, textos(lv));

        ((SearchView) lista.findViewById(R.id.searchView1)).setQuery("LOGISTICA", false);
        esperar(() -> lv.getAdapter().getCount() == 1);
        // After filtering, row 0 is LOGISTICA PACIFICO SRL, whose code is 2.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("codigo"));

        empresas_opciones opciones = abrir(empresas_opciones.class, intent);
        assertArrayEquals(new String[]{"GRUPOS DE VEHICULOS", "ESTADO DEL SERVICIO"},
                textos(opciones.findViewById(R.id.listView)));
        Intent grupos = tocar(opciones, "GRUPOS");
        // Groups opened from a company carry tipo EMPRESA, so grupos lists that company's groups
        // (Reparto Centro) and not the user's (Flota Norte).
        assertEquals("EMPRESA", grupos.getStringExtra("tipo"));
        ListView lg = abrir(grupos.class, grupos).findViewById(R.id.listView);
        esperar(() -> Arrays.asList(textos(lg)).contains("Reparto Centro"));
        assertFalse(Arrays.asList(textos(lg)).contains("Flota Norte"));
        assertEquals("2", tocar(opciones, "INFO").getStringExtra("codigo"));
    }

    @Test
    public void aTapOnTheLoadingRowAfterAFailedCallIsIgnored() {
        // Without this method, the list never leaves its loading row.
        servidor.metodos.remove("AndroidMisEmpresas");
        empresas lista = abrir(empresas.class, GruposTest.intent(empresas.class, "tipo", "USUARIO", "codigo", "1",
                "cuenta", "100", "usuario_permisos", ""));
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        ListView lv = lista.findViewById(R.id.listView);
        // The tap lands on that loading row and must start nothing.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertNull(shadowOf(lista).getNextStartedActivity());
    }
}
