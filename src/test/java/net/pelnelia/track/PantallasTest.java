/*
 * Opens every activity of the app once under Robolectric and checks that none finishes itself
 * during setup. Each screen gets string extras like those its callers pass. A second test checks
 * that the same table matches exactly the activities the manifest declares. Both tests read
 * PANTALLAS, so a new screen has to be added there, with its extras, or the declaration test
 * fails.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Every screen opens, with the extras its callers pass, without a missing view, resource or class. */
public class PantallasTest extends ConServidor {
    /**
     * Concatenated role tags passed as usuario_permisos. Screens that check roles therefore open
     * with the admin, vehicle, fuel, departure and service roles granted.
     */
    private static final String PERMISOS = "<ROL_ADMIN><ROL_VEHICULOS_GESTION><ROL_VEHICULOS_GESTION_AVANZADO>"
            + "<ROL_COMBUSTIBLE_GESTION><ROL_SALIDAS_GESTION><ROL_ADMIN_SERVICIOS_GESTION>";

    /**
     * Each row is an activity class followed by extra name/value pairs, so every row has an odd
     * length. All values must be Strings because the loop casts them.
     */
    private static final Object[][] PANTALLAS = {
            {Login.class},
            {Opciones.class, "tipo", "USUARIO", "tipo_usuario", "ADMINISTRADOR", "codigo", "1", "usuario_permisos", PERMISOS,
                    "tipo_menu", "ADMINISTRADOR", "codigo_parametro", "100"},
            {VehiculosMenu.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {vehiculos.class, "tipo", "USUARIO", "codigo", "12", "usuario_permisos", PERMISOS},
            {grupos.class, "tipo", "USUARIO", "tipo_usuario", "USUARIO", "codigo", "1", "usuario_permisos", PERMISOS},
            {empresas.class, "tipo", "USUARIO", "codigo", "1", "cuenta", "100", "usuario_permisos", PERMISOS},
            {empresas_opciones.class, "tipo", "USUARIO", "codigo", "1", "cuenta", "100", "usuario_permisos", PERMISOS},
            {empresas_info.class, "codigo", "1", "usuario_permisos", PERMISOS},
            {MapaAdministrador.class, "idvehiculo", ""},
            {ConfiguracionSMSActivity.class, "idvehiculo", ""},
            {PersonalEmpresa.class},
            {ListaDatosMedicos.class, "id_personal", "7"},
            {Maps.class, "codigos", "17", "tipo_usuario", PERMISOS, "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {VehiculoDetalle.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {vehiculo_detalle_tecnico.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {VehiculoUbicarEn.class, "codigo", "17", "placa", "ABC-123"},
            {VehiculoHistorico.class, "codigo", "17", "placa", "ABC-123", "usuario_permisos", PERMISOS},
            {Historico.class, "Placa", "ABC-123", "codigo", "17", "usuario_permisos", PERMISOS,
                    "fecha_inicio", "20240305 00:00", "fecha_fin", "20240305 23:59"},
            {VehiculoComandos.class, "codigo", "17", "placa", "ABC-123"},
            {VehiculoCambiarGrupo.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {VehiculoServicios.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {Servicio.class, "Id_Vehiculo", "17", "Id_Servicio", "0", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {combustible_lista.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {CombustibleEditar.class, "Id_Vehiculo", "17", "Id_Servicio", "0", "editable", "SI", "Placa", "ABC-123",
                    "usuario_permisos", PERMISOS},
            {salidas.class, "Id_Vehiculo", "17", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {salidas_pasajeros.class, "Id_Vehiculo", "17", "Id_Salida", "0", "Placa", "ABC-123", "usuario_permisos", PERMISOS,
                    "Detalle_Salida", "08:00-RUTA A"},
            {SalidasEditar.class, "Id_Vehiculo", "17", "Id_Salida", "0", "Placa", "ABC-123", "usuario_permisos", PERMISOS},
            {Geozonas.class, "tipo", "USUARIO", "tipo_usuario", "USUARIO", "codigo", "1", "usuario_permisos", PERMISOS},
            {verificar_permisos.class},
            {PruebasCodigo.class},
            {RegistroDatosMedicos.class},
            {CaptureActivityPortrait.class},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpensWithTheExtrasItsCallersPass() {
        for (Object[] pantalla : PANTALLAS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) pantalla[0]);
            // Pairs start at index 1 and step by two. A row of even length would make pantalla[i +
            // 1] run past the end and throw.
            for (int i = 1; i < pantalla.length; i += 2) intent.putExtra((String) pantalla[i], (String) pantalla[i + 1]);
            // setup() drives the activity through create, start and resume. A missing view,
            // resource or class surfaces here as an exception.
            Activity activity = Robolectric.buildActivity((Class<Activity>) pantalla[0], intent).setup().get();
            esperar(() -> true);
            // A screen that calls finish() while starting, for example because it rejects its
            // extras, fails here. The assertion message is the class, so the failure names the
            // screen.
            assertFalse(pantalla[0].toString(), activity.isFinishing());
        }
    }

    @Test
    public void everyActivityOfThePackageIsDeclared() throws Exception {
        // GET_ACTIVITIES fills paquete.activities with the manifest's declarations. The lookup
        // throws if the package name does not match the app's.
        PackageInfo paquete = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("net.pelnelia.track", PackageManager.GET_ACTIVITIES);
        Set<String> declaradas = new HashSet<>();
        for (ActivityInfo a : paquete.activities) declaradas.add(a.name);
        Set<String> abiertas = new HashSet<>();
        for (Object[] pantalla : PANTALLAS) abiertas.add(((Class<?>) pantalla[0]).getName());
        // Set equality fails in both directions: on a declared activity missing from PANTALLAS,
        // and on a listed class the manifest does not declare. Order and duplicates don't matter.
        assertEquals(abiertas, declaradas);
    }
}
