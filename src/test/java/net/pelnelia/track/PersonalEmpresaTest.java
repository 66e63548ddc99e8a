/*
 * Follows the staff medical-data path: the signed-in user's staff list, its search filter and the
 * readings of the chosen person. It also checks the placeholder rows shown when the server returns
 * nothing.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Staff medical data: Opciones' PERSONAL DATOS MEDICOS row → PersonalEmpresa → ListaDatosMedicos. */
public class PersonalEmpresaTest extends ConServidor {

    /**
     * Waits until the first row is no longer the Cargando... placeholder, then returns the list.
     * It reads row 0, so the list must always hold at least one row.
     */
    private static ListView cargada(android.app.Activity a) {
        ListView lv = a.findViewById(R.id.listView);
        esperar(() -> !textos(lv)[0].equals("Cargando..."));
        return lv;
    }

    @Test
    public void elPersonalDelUsuarioSeBuscaYMuestraSusLecturas() {
        PersonalEmpresa personal = Robolectric.buildActivity(PersonalEmpresa.class,
                tocar(entrar("operador", "operador123"), "PERSONAL_DATOS_MEDICOS_LISTA")).setup().get();
        ListView lv = cargada(personal);
        assertArrayEquals(new String[]{"ANA DIAZ", "JUAN PEREZ"}, textos(lv));

        ((SearchView) personal.findViewById(R.id.searchView1)).setQuery("JUAN", false);
        // The search filters the adapter, so the test waits until only one row, JUAN PEREZ, is
        // left before tapping it.
        esperar(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = shadowOf(personal).getNextStartedActivity();
        // The tapped person's id, 7, is what ListaDatosMedicos receives to load that person's
        // readings.
        assertEquals("7", intent.getStringExtra("id_personal"));

        ListaDatosMedicos lecturas = Robolectric.buildActivity(ListaDatosMedicos.class, intent).setup().get();
        assertArrayEquals(new String[]{"2024-03-05 PA 120/80", "2024-03-06 PA 118/79 PULSO 72"}, textos(cargada(lecturas)));
    }

    @Test
    public void sinRegistrosNoSeAbreNada() {
        // An unknown user name makes the server return no staff, so only the Sin Registros... row
        // appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "nadie").commit();
        PersonalEmpresa personal = Robolectric.buildActivity(PersonalEmpresa.class).setup().get();
        ListView lv = cargada(personal);
        assertArrayEquals(new String[]{"Sin Registros..."}, textos(lv));
        // Tapping the placeholder row must start nothing.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertNull(shadowOf(personal).getNextStartedActivity());

        // Person 9 has no readings, so the readings screen also shows only the placeholder.
        Intent ana = new Intent(RuntimeEnvironment.getApplication(), ListaDatosMedicos.class).putExtra("id_personal", "9");
        assertArrayEquals(new String[]{"Sin Registros..."},
                textos(cargada(Robolectric.buildActivity(ListaDatosMedicos.class, ana).setup().get())));
    }
}
