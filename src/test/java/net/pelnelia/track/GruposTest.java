package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GruposTest extends ConServidor {

    static Intent intent(Class<?> pantalla, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), pantalla);
        // Takes keys and values in turn, so intent(X, "codigo", "2") puts codigo=2. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int x = 0; x < extras.length; x += 2) i.putExtra(extras[x], extras[x + 1]);
        return i;
    }

    static List<String> filas(ListView lista) {
        List<String> r = new ArrayList<>();
        // String.valueOf makes rows comparable whatever item class the adapter holds.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) r.add(String.valueOf(lista.getAdapter().getItem(i)));
        return r;
    }

    /** Taps the ListaMenu row with the key, as a user does. */
    static void tocarClave(ListView lista, String clave) {
        // Every row is cast to ListaMenu; the first row whose key matches is tapped, and the
        // search stops there.
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (((ListaMenu) lista.getAdapter().getItem(i)).getClave().equals(clave)) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return;
            }
        // Reached only when no row has that key.
        throw new AssertionError("no row " + clave);
    }

    private grupos abrir(Intent intent) {
        grupos g = Robolectric.buildActivity(grupos.class, intent).setup().get();
        // Returns once no row reads Cargando..., that is, once the groups reply has been drawn.
        esperar(() -> !filas(g.findViewById(R.id.listView)).contains("Cargando..."));
        return g;
    }

    private Intent tocar(grupos g, int fila) {
        ListView lista = g.findViewById(R.id.listView);
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
        // Null when the tap started nothing.
        return shadowOf(g).getNextStartedActivity();
    }

    @Test
    public void aUsersOrCompanysGroupsOpenTheirVehiclesAndAllGivesEveryCode() {
        // The extras Opciones passes for the operador's GRUPOS row.
        Opciones opciones = Robolectric.buildActivity(Opciones.class, intent(Opciones.class, "tipo", "USUARIO",
                "tipo_usuario", "OPERADOR", "codigo", "2", "usuario_permisos", "<ROL_REPORTES>", "tipo_menu", "USUARIO",
                "codigo_parametro", "0")).setup().get();
        // Waits until the menu holds more than one row, so its rows have loaded before tocarClave
        // looks for GRUPOS.
        esperar(() -> filas(opciones.findViewById(R.id.listView)).size() > 1);
        tocarClave(opciones.findViewById(R.id.listView), "GRUPOS");
        grupos g = abrir(shadowOf(opciones).getNextStartedActivity());

        assertEquals(Arrays.asList("<TODOS>", "Flota Norte", "Flota Sur"), filas(g.findViewById(R.id.listView)));
        // Row 2 is Flota Sur, whose group code is 15.
        Intent vehiculos = tocar(g, 2);
        assertEquals(vehiculos.class.getName(), vehiculos.getComponent().getClassName());
        assertEquals("15", vehiculos.getStringExtra("codigo"));
        // The tipo passed on is the user's tipo_usuario, OPERADOR, not the tipo USUARIO this
        // screen received.
        assertEquals("OPERADOR", vehiculos.getStringExtra("tipo"));
        assertEquals("<ROL_REPORTES>", vehiculos.getStringExtra("usuario_permisos"));
        assertEquals("0,12,15", tocar(g, 0).getStringExtra("codigo"));

        // empresas_opciones lists a company's groups by its id.
        g = abrir(intent(grupos.class, "codigo", "2", "tipo", "EMPRESA", "tipo_usuario", "USUARIO",
                "usuario_permisos", "<ROL_ADMIN>"));
        assertEquals(Arrays.asList("<TODOS>", "Reparto Centro"), filas(g.findViewById(R.id.listView)));
        assertEquals("0,20", tocar(g, 0).getStringExtra("codigo"));
    }

    @Test
    public void aReplyWithoutCodesIsShownAsItsMessage() {
        // A reply with no group codes is shown as a toast, and the list keeps its single loading
        // row.
        servidor.metodos.put("AndroidMisGrupos", p -> "SIN DATOS");
        grupos g = Robolectric.buildActivity(grupos.class, intent(grupos.class, "codigo", "2", "tipo", "USUARIO",
                "tipo_usuario", "OPERADOR", "usuario_permisos", "")).setup().get();
        esperar(() -> "SIN DATOS".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Cargando..."), filas(g.findViewById(R.id.listView)));
    }
}
