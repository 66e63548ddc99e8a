/*
 * Drives the VehiculosMenu screen of one vehicle: which rows a user's permissions produce, which
 * activity and extras each row starts, dialing the driver, and adding or removing a favourite that
 * the Opciones main menu must show once it resumes. Each test opens the menu through abrir, which
 * stores the activity in the menu field, so prefs and shadowOf(menu) act on the most recently
 * opened screen.
 */
package net.pelnelia.track;

import static net.pelnelia.track.GruposTest.intent;
import static net.pelnelia.track.GruposTest.tocarClave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VehiculosMenuTest extends ConServidor {
    private VehiculosMenu menu;

    /**
     * Reads the permissions column of that user's row in the server data, so each test passes what
     * the server holds for the account.
     */
    private String permisos(String usuario) {
        return servidor.datos.fila("usuarios", "usuario", usuario).get("permisos");
    }

    /** Opens the menu with the extras vehiculos passes and waits for the AndroidVehiculoDatos reply. */
    private ListView abrir(String id, String placa, String permisos) {
        menu = Robolectric.buildActivity(VehiculosMenu.class, intent(VehiculosMenu.class, "Id_Vehiculo", id,
                "Usuario_Permiso", "OPERADOR", "Placa", placa, "usuario_permisos", permisos)).setup().get();
        ListView lista = menu.findViewById(R.id.listView);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /**
     * Reads the ListaMenu items from the adapter rather than the drawn views; claves true gives
     * each row's key, which is what tocarClave looks for, and false gives its primary text.
     */
    private static List<String> textos(ListView lista, boolean claves) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ListaMenu m = (ListaMenu) lista.getAdapter().getItem(i);
            r.add(claves ? m.getClave() : m.getTextoPrimario());
        }
        return r;
    }

    private SharedPreferences prefs() {
        return menu.getSharedPreferences("PELNELIA TRACK", 0);
    }

    @Test
    public void thePermissionsChooseTheRowsAndEachOpensItsScreenWithTheVehicle() {
        // Operator permissions give five rows; the second shows the driver with the phone number
        // in quotes, the same number the LLAMAR test dials.
        ListView lista = abrir("17", "ABC-123", permisos("operador"));
        assertEquals(Arrays.asList("¿DÓNDE ESTÁ?", "JUAN PEREZ \"987654321\"", "UBICACIÓN HISTÓRICA", "AÑADIR A FAVORITOS",
                "DATOS VEHICULO"), textos(lista, false));

        String admin = permisos("admin");
        // Admin permissions list all thirteen keys; LLAMAR and ANADIR_FAVORITO are left out of
        // filas and checked in the tests below.
        lista = abrir("17", "ABC-123", admin);
        // key, screen, the extras naming the vehicle id and the plate ("" = none), whether the permissions go along
        Object[][] filas = {
                {"MAPA", Maps.class, "codigos", "Placa", true},
                {"COMMANDOS", VehiculoComandos.class, "codigo", "placa", false},
                {"HISTORICO", VehiculoHistorico.class, "codigo", "placa", true},
                {"CAMBIO_GRUPO", VehiculoCambiarGrupo.class, "Id_Vehiculo", "Placa", true},
                {"COMBUSTIBLE", combustible_lista.class, "Id_Vehiculo", "Placa", true},
                {"SALIDAS", salidas.class, "Id_Vehiculo", "Placa", true},
                {"UBICACION", VehiculoUbicarEn.class, "codigo", "placa", false},
                {"DATOS_VEHICULO", VehiculoDetalle.class, "Id_Vehiculo", "Placa", true},
                {"DATOS_TECNICOS", vehiculo_detalle_tecnico.class, "Id_Vehiculo", "Placa", true},
                {"SERVICIOS", VehiculoServicios.class, "Id_Vehiculo", "Placa", true},
                {"SMS", ConfiguracionSMSActivity.class, "idvehiculo", "", false},
        };
        List<String> claves = textos(lista, true);
        assertEquals(Arrays.asList("MAPA", "LLAMAR", "COMMANDOS", "HISTORICO", "CAMBIO_GRUPO", "COMBUSTIBLE", "SALIDAS",
                "ANADIR_FAVORITO", "UBICACION", "DATOS_VEHICULO", "DATOS_TECNICOS", "SERVICIOS", "SMS"), claves);
        // Every row is tapped on the same menu; getNextStartedActivity removes the intent it
        // returns, so each check sees only that tap's intent, and a tap that starts nothing gives
        // null and fails on getComponent.
        for (Object[] f : filas) {
            String clave = (String) f[0];
            tocarClave(lista, clave);
            Intent i = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) f[1]).getName(), i.getComponent().getClassName());
            // The key is the failure message, so a mismatch names its row; Maps takes the id as
            // codigos, and SMS takes it as idvehiculo with no plate.
            assertEquals(clave, "17", i.getStringExtra((String) f[2]));
            if (!f[3].equals("")) assertEquals(clave, "ABC-123", i.getStringExtra((String) f[3]));
            if ((Boolean) f[4]) assertEquals(clave, admin, i.getStringExtra("usuario_permisos"));
        }
    }

    @Test
    public void callingTheDriverDialsTheNumberAndWithoutOneShowsAToast() {
        ListView lista = abrir("17", "ABC-123", "");
        tocarClave(lista, "LLAMAR");
        Intent llamada = shadowOf(menu).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with "tel:" plus the number shown in the driver row; it
        // places no call itself.
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:987654321", llamada.getDataString());

        // Clearing vehicle 18's celular in the server data turns the driver row into SIN NÚMERO;
        // tapping it then starts no activity and shows a toast instead.
        servidor.datos.fila("vehiculos", "codigo", "18").put("celular", "");
        lista = abrir("18", "XYZ-789", "");
        assertEquals("SIN NÚMERO", textos(lista, false).get(0));
        tocarClave(lista, "LLAMAR");
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se especifico el número del conductor"));
    }

    @Test
    public void aFavouriteAddedOrRemovedShowsInTheMainMenuOnReturn() {
        // The main menu opens first, with operator permissions and no favourites; pausing and
        // stopping it lets the later restart, start and resume show what the vehicle menu saved in
        // between.
        ActivityController<Opciones> opciones = Robolectric.buildActivity(Opciones.class, intent(Opciones.class,
                "tipo", "USUARIO", "tipo_usuario", "OPERADOR", "codigo", "2", "usuario_permisos", permisos("operador"),
                "tipo_menu", "USUARIO", "codigo_parametro", "0")).setup();
        ListView principal = opciones.get().findViewById(R.id.listView);
        esperar(() -> textos(principal, false).contains("SIN UNIDADES EN FAVORITOS"));
        opciones.pause().stop();

        ListView lista = abrir("17", "ABC-123", "");
        tocarClave(lista, "ANADIR_FAVORITO");
        // Favourites are kept as two parallel strings, ids and plates, with each entry ending in a
        // semicolon, so adding vehicle 17 gives "17;" and "ABC-123;".
        assertEquals("17;", prefs().getString("FAVORITOS_ID", ""));
        assertEquals("ABC-123;", prefs().getString("FAVORITOS_PLACAS", ""));
        assertTrue(textos(lista, true).contains("QUITAR_FAVORITO"));
        opciones.restart().start().resume();
        // The main menu keys a favourite as V plus the vehicle id and shows the plate as its text.
        esperar(() -> textos(principal, true).contains("V17"));
        assertTrue(textos(principal, false).contains("ABC-123"));

        opciones.pause().stop();
        tocarClave(lista, "QUITAR_FAVORITO");
        // The default "x" tells an emptied key from a missing one: only a stored "" passes.
        assertEquals("", prefs().getString("FAVORITOS_ID", "x"));
        assertTrue(textos(lista, true).contains("ANADIR_FAVORITO"));
        opciones.restart().start().resume();
        esperar(() -> textos(principal, false).contains("SIN UNIDADES EN FAVORITOS"));
    }

    @Test
    public void anotherFavouriteWhoseIdContainsThisOneDoesNotMakeItAFavourite() {
        // The activity is built without setup only to reach the preferences, which get a favourite
        // 170 before abrir opens the real screen.
        menu = Robolectric.buildActivity(VehiculosMenu.class).get();
        prefs().edit().putString("FAVORITOS_ID", "170;").putString("FAVORITOS_PLACAS", "Q-170;").commit();
        ListView lista = abrir("17", "ABC-123", "");
        // Membership must compare whole entries: "170;" contains "17", yet vehicle 17 is still
        // added, giving "170;17;", and its row flips to QUITAR_FAVORITO.
        tocarClave(lista, "ANADIR_FAVORITO");
        assertEquals("170;17;", prefs().getString("FAVORITOS_ID", ""));
        assertTrue(textos(lista, true).contains("QUITAR_FAVORITO"));
    }
}
