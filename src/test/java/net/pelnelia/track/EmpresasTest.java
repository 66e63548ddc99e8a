package net.pelnelia.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Companies: empresas → empresas_opciones → grupos / empresas_info. */
public class EmpresasTest extends ConServidor {

    /** Signs in through Login and opens the main menu it starts. */
    static Opciones entrar(String usuario, String clave) {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.txtClave)).setText(clave);
        login.findViewById(R.id.cmdIngresar).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Opciones.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Waits for the ListaMenu row with this key in R.id.listView, taps it and returns the intent it started. */
    static Intent tocar(Activity a, String clave) {
        ListView lv = a.findViewById(R.id.listView);
        int[] fila = {-1};
        esperar(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (lv.getAdapter().getItem(i) instanceof ListaMenu && ((ListaMenu) lv.getAdapter().getItem(i)).getClave().equals(clave))
                    fila[0] = i;
            return fila[0] >= 0;
        });
        lv.performItemClick(lv.getAdapter().getView(fila[0], null, lv), fila[0], fila[0]);
        return shadowOf(a).getNextStartedActivity();
    }

    static String[] textos(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        String[] r = new String[ad.getCount()];
        for (int i = 0; i < r.length; i++)
            r[i] = ad.getItem(i) instanceof ListaMenu ? ((ListaMenu) ad.getItem(i)).getTextoPrimario() : String.valueOf(ad.getItem(i));
        return r;
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    @Test
    public void lasEmpresasDeLaCuentaSeBuscanYAbrenSusGrupos() {
        empresas lista = abrir(empresas.class, tocar(entrar("admin", "admin123"), "EMPRESAS"));
        ListView lv = lista.findViewById(R.id.listView);
        esperar(() -> lv.getAdapter().getCount() == 2);
        assertArrayEquals(new String[]{"TRANSPORTES NORTE SAC", "LOGISTICA PACIFICO SRL"}, textos(lv));

        ((SearchView) lista.findViewById(R.id.searchView1)).setQuery("LOGISTICA", false);
        esperar(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("codigo"));

        empresas_opciones opciones = abrir(empresas_opciones.class, intent);
        assertArrayEquals(new String[]{"GRUPOS DE VEHICULOS", "ESTADO DEL SERVICIO"},
                textos(opciones.findViewById(R.id.listView)));
        Intent grupos = tocar(opciones, "GRUPOS");
        assertEquals("EMPRESA", grupos.getStringExtra("tipo"));
        ListView lg = abrir(grupos.class, grupos).findViewById(R.id.listView);
        esperar(() -> Arrays.asList(textos(lg)).contains("Reparto Centro"));
        assertFalse(Arrays.asList(textos(lg)).contains("Flota Norte"));
        assertEquals("2", tocar(opciones, "INFO").getStringExtra("codigo"));
    }
}
