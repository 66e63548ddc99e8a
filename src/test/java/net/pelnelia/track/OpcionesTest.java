/*
 * Checks the main menu that each kind of account sees after signing in: which rows it lists, and
 * which screen each row opens with which extras. Most tests sign in, wait for the menu adapter,
 * then tap rows and inspect the Intent each tap returns. The last test removes one server method
 * to check what the placeholder row does after a failed call.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OpcionesTest extends ConServidor {

    /** Signs in on the start screen and opens the main menu it starts, once its rows are built. */
    private Opciones menuDe(String usuario, String clave) {
        Opciones opciones = entrar(usuario, clave);
        // Rows are read only once the list's adapter is a ListaMenuAdapter. Reading or tapping
        // earlier would not see the rows these assertions expect.
        esperar(() -> ((ListView) opciones.findViewById(R.id.listView)).getAdapter() instanceof ListaMenuAdapter);
        return opciones;
    }

    @Test
    public void theAdministratorsRowsOpenTheirScreens() {
        Opciones opciones = menuDe("admin", "admin123");
        assertArrayEquals(new String[]{"EMPRESAS", "<------ OPCIONES ------>", "CONFIGURACION SMS", "MAPA VEHICULOS",
                "PERSONAL DATOS MEDICOS", "SIN UNIDADES EN FAVORITOS"}, textos(opciones.findViewById(R.id.listView)));

        Intent empresas = tocar(opciones, "EMPRESAS");
        assertEquals(empresas.class.getName(), empresas.getComponent().getClassName());
        // The administrator's EMPRESAS row passes the account 100 and code 1 on to the companies
        // screen.
        assertEquals("100", empresas.getStringExtra("cuenta"));
        assertEquals("1", empresas.getStringExtra("codigo"));
        assertEquals(ConfiguracionSMSActivity.class.getName(), tocar(opciones, "SMS").getComponent().getClassName());
        assertEquals(MapaAdministrador.class.getName(), tocar(opciones, "MAPA").getComponent().getClassName());
    }

    @Test
    public void aPlainUserGetsGroupsAndOnlyTheFavouritesTheServerReturns() {
        // Two favourites are stored locally, vehicle ids 17 and 24 with their plates, each list
        // ending in a semicolon. The menu below shows only ABC-123, the favourite the server still
        // returns, after an empty row.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit()
                .putString("FAVORITOS_ID", "17;24;").putString("FAVORITOS_PLACAS", "ABC-123;T3P-912;").commit();
        Opciones opciones = menuDe("operador", "operador123");
        assertArrayEquals(new String[]{"GRUPOS VEHICULOS", "PERSONAL DATOS MEDICOS", "", "ABC-123"},
                textos(opciones.findViewById(R.id.listView)));

        Intent grupos = tocar(opciones, "GRUPOS");
        assertEquals(grupos.class.getName(), grupos.getComponent().getClassName());
        assertEquals("2", grupos.getStringExtra("codigo"));
        // V17 picks the favourite row of vehicle 17, whose visible text is its plate. The
        // resulting intent carries both the id and the plate.
        Intent favorito = tocar(opciones, "V17");
        assertEquals(VehiculosMenu.class.getName(), favorito.getComponent().getClassName());
        assertEquals("17", favorito.getStringExtra("Id_Vehiculo"));
        assertEquals("ABC-123", favorito.getStringExtra("Placa"));
    }

    @Test
    public void aGroupUsersVehiclesRowOpensTheVehicleListOfItsGroup() {
        Opciones opciones = menuDe("grupo", "grupo123");
        assertArrayEquals(new String[]{"VEHICULOS"}, textos(opciones.findViewById(R.id.listView)));

        Intent vehiculos = tocar(opciones, "VEHICULOS");
        assertEquals(vehiculos.class.getName(), vehiculos.getComponent().getClassName());
        assertEquals("12", vehiculos.getStringExtra("codigo"));
    }

    @Test
    public void aTapOnTheLoadingRowAfterAFailedCallIsIgnored() {
        // With no handler for the favourites call, that request fails. The menu then shows the
        // connection toast and keeps its first row as a placeholder.
        servidor.metodos.remove("AndroidMisUnidadesUsuarioFavoritos");
        Opciones opciones = entrar("operador", "operador123");
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        ListView lv = opciones.findViewById(R.id.listView);
        // Tapping the placeholder row must start no activity.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertNull(shadowOf(opciones).getNextStartedActivity());
    }
}
