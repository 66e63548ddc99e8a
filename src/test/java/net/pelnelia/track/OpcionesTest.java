package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class OpcionesTest extends ConServidor {

    /** Signs in on the start screen and opens the main menu it starts, once its rows are built. */
    private Opciones menuDe(String usuario, String clave) {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.txtClave)).setText(clave);
        login.findViewById(R.id.cmdIngresar).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        Opciones opciones = Robolectric.buildActivity(Opciones.class, shadowOf(login).getNextStartedActivity()).setup().get();
        esperar(() -> lista(opciones).getAdapter() instanceof ListaMenuAdapter);
        return opciones;
    }

    private static ListView lista(Opciones opciones) {
        return opciones.findViewById(R.id.listView);
    }

    private static List<String> filas(Opciones opciones) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista(opciones).getAdapter().getCount(); i++) {
            textos.add(((ListaMenu) lista(opciones).getAdapter().getItem(i)).getTextoPrimario());
        }
        return textos;
    }

    /** Taps the row with that text and gives the screen it starts. */
    private static Intent tocar(Opciones opciones, String texto) {
        int fila = filas(opciones).indexOf(texto);
        assertTrue(texto, fila >= 0);
        shadowOf(lista(opciones)).performItemClick(fila);
        return shadowOf(opciones).getNextStartedActivity();
    }

    @Test
    public void theAdministratorsRowsOpenTheirScreens() {
        Opciones opciones = menuDe("admin", "admin123");
        assertEquals(List.of("EMPRESAS", "<------ OPCIONES ------>", "CONFIGURACION SMS", "MAPA VEHICULOS",
                "PERSONAL DATOS MEDICOS", "SIN UNIDADES EN FAVORITOS"), filas(opciones));

        Intent empresas = tocar(opciones, "EMPRESAS");
        assertEquals(empresas.class.getName(), empresas.getComponent().getClassName());
        assertEquals("100", empresas.getStringExtra("cuenta"));
        assertEquals("1", empresas.getStringExtra("codigo"));
        assertEquals(ConfiguracionSMSActivity.class.getName(), tocar(opciones, "CONFIGURACION SMS").getComponent().getClassName());
        assertEquals(MapaAdministrador.class.getName(), tocar(opciones, "MAPA VEHICULOS").getComponent().getClassName());
    }

    @Test
    public void aPlainUserGetsGroupsAndOnlyTheFavouritesTheServerReturns() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit()
                .putString("FAVORITOS_ID", "17;24;").putString("FAVORITOS_PLACAS", "ABC-123;T3P-912;").commit();
        Opciones opciones = menuDe("operador", "operador123");
        assertEquals(List.of("GRUPOS VEHICULOS", "PERSONAL DATOS MEDICOS", "", "ABC-123"), filas(opciones));

        Intent grupos = tocar(opciones, "GRUPOS VEHICULOS");
        assertEquals(grupos.class.getName(), grupos.getComponent().getClassName());
        assertEquals("2", grupos.getStringExtra("codigo"));
        Intent favorito = tocar(opciones, "ABC-123");
        assertEquals(VehiculosMenu.class.getName(), favorito.getComponent().getClassName());
        assertEquals("17", favorito.getStringExtra("Id_Vehiculo"));
        assertEquals("ABC-123", favorito.getStringExtra("Placa"));
    }

    @Test
    public void aGroupUsersVehiclesRowOpensTheVehicleListOfItsGroup() {
        Opciones opciones = menuDe("grupo", "grupo123");
        assertEquals(List.of("VEHICULOS"), filas(opciones));

        Intent vehiculos = tocar(opciones, "VEHICULOS");
        assertEquals(vehiculos.class.getName(), vehiculos.getComponent().getClassName());
        assertEquals("12", vehiculos.getStringExtra("codigo"));
    }
}
