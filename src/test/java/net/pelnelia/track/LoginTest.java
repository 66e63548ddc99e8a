/*
 * Tests Login. Valid credentials open Opciones with the user's values from the server and store
 * the user name and password in the PELNELIA TRACK preferences. A wrong password, an empty field
 * or missing permissions stop before that.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends ConServidor {

    private Login abrir(boolean permisos) {
        Application app = RuntimeEnvironment.getApplication();
        // With camera and fine location granted, Login goes straight to the form; without them, it
        // starts verificar_permisos first.
        if (permisos) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private void ingresar(Login login, String usuario, String clave) {
        ((TextView) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.txtClave)).setText(clave);
        login.findViewById(R.id.cmdIngresar).performClick();
    }

    @Test
    public void signInOpensTheMainMenuWithTheUsersValuesAndSavesThem() {
        Login login = abrir(true);
        ingresar(login, "admin", "admin123");
        // peek leaves the intent queued for the get on the next step.
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent opciones = shadowOf(login).getNextStartedActivity();
        assertEquals(Opciones.class.getName(), opciones.getComponent().getClassName());
        // admin signs in to the ADMINISTRADOR menu.
        assertEquals("ADMINISTRADOR", opciones.getStringExtra("tipo_menu"));
        Map<String, String> admin = servidor.datos.fila("usuarios", "usuario", "admin");
        // Each of these extras must equal the same column of the server's admin row, and the
        // column name serves as the failure message.
        for (String extra : new String[]{"tipo", "tipo_usuario", "codigo", "codigo_parametro"}) {
            assertEquals(extra, admin.get(extra), opciones.getStringExtra(extra));
        }
        assertEquals(admin.get("permisos"), opciones.getStringExtra("usuario_permisos"));
        SharedPreferences prefs = login.getSharedPreferences("PELNELIA TRACK", 0);
        assertEquals("admin", prefs.getString("usuario", ""));
        // The password is stored along with the user name.
        assertEquals("admin123", prefs.getString("pass", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Login login = abrir(true);
        ingresar(login, "admin", "otra");
        esperar(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Usuario o clave incorrectos.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in stores nothing, so the saved user name stays empty.
        assertEquals("", login.getSharedPreferences("PELNELIA TRACK", 0).getString("usuario", ""));
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutACall() {
        Login login = abrir(true);
        ingresar(login, "admin", "");

        assertEquals("Ingrese usuario y clave.", ShadowToast.getTextOfLatestToast());
        // An empty password is refused before any server call is made.
        assertTrue(servidor.llamadas.isEmpty());
    }

    @Test
    public void missingPermissionsAreAskedForFirst() {
        Login login = abrir(false);
        assertEquals(verificar_permisos.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
