/*
 * Drives ConfiguracionSMSActivity under Robolectric against the ConServidor test server. It checks
 * the brand, function and message spinners, the lookup of a unit's data by plate or by vehicle id,
 * and the SMS intent the screen starts. The lists and the lookup answer only after set-up or a
 * click returns, so each test waits with esperar on a visible field before it asserts.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SMS set-up of a GPS unit (ConfiguracionSMSActivity), from the admin menu and from VehiculosMenu. */
public class ConfiguracionSMSTest extends ConServidor {

    /**
     * Returns the view's text as a plain String, so esperar conditions and assertEquals can
     * compare it directly.
     */
    private static String texto(ConfiguracionSMSActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen and waits until the brand → function → message chain has filled the message. */
    private static ConfiguracionSMSActivity abrir(Intent intent) {
        ConfiguracionSMSActivity a = Robolectric.buildActivity(ConfiguracionSMSActivity.class, intent).setup().get();
        // An empty message means the last list of the chain has not answered yet, because setup()
        // returns before that reply is drawn.
        esperar(() -> !texto(a, R.id.txtSmsEnviar).isEmpty());
        return a;
    }

    private static String[] items(ConfiguracionSMSActivity a, int id) {
        Spinner s = a.findViewById(id);
        // Copies every adapter entry through String.valueOf, so assertArrayEquals can compare the
        // rows whatever item type the adapter holds.
        String[] r = new String[s.getAdapter().getCount()];
        for (int i = 0; i < r.length; i++) r[i] = String.valueOf(s.getAdapter().getItem(i));
        return r;
    }

    @Test
    public void listasLecturaPorPlacaYEnvioAbreLaAppDeSms() {
        ConfiguracionSMSActivity a = abrir(tocar(entrar("admin", "admin123"), "SMS"));
        // The message list below belongs to the first brand and its first function, the pair shown
        // as selected when the screen opens.
        assertArrayEquals(new String[]{"TELTONIKA FMB920", "COBAN TK103"}, items(a, R.id.spinner_tipo));
        assertArrayEquals(new String[]{"CONFIGURAR APN", "INTERVALO DE REPORTE"}, items(a, R.id.spinner_configuracion));
        assertArrayEquals(new String[]{"setparam 2001:internet.claro.pe 2002:%IMEI_11%", "setparam 2001:movistar.pe"},
                items(a, R.id.spinner_sms));

        ((TextView) a.findViewById(R.id.txtPlaca)).setText("xyz-789 ");
        // The plate is typed in lower case with a trailing space, yet it still reads the same
        // unit, with the same number, that the third test reads as XYZ-789.
        a.findViewById(R.id.cmdLeerDatos).performClick();
        esperar(() -> texto(a, R.id.txtCodigoEquipo).equals("356789012345679"));
        assertEquals("U-02", texto(a, R.id.txtCodigo));
        assertEquals("912345679", texto(a, R.id.txtNumeroCelular));
        assertEquals("TELTONIKA,FMB920", texto(a, R.id.txtMarcaModelo));
        // %IMEI_11% is filled from the equipment code: dropping the first four digits of
        // 356789012345679 leaves its last eleven, 89012345679.
        assertEquals("setparam 2001:internet.claro.pe 2002:89012345679", texto(a, R.id.txtSmsEnviar));

        // The SMS app is opened with an ACTION_VIEW sms: URI for the number, and the filled
        // message travels in the sms_body extra.
        a.findViewById(R.id.cmdEnviarSMS).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:912345679", sms.getDataString());
        assertEquals("setparam 2001:internet.claro.pe 2002:89012345679", sms.getStringExtra("sms_body"));

        ((Spinner) a.findViewById(R.id.spinner_tipo)).setSelection(1);
        esperar(() -> texto(a, R.id.txtSmsEnviar).equals("apn123456 internet.claro.pe"));
        assertArrayEquals(new String[]{"CONFIGURAR APN", "SERVIDOR"}, items(a, R.id.spinner_configuracion));
    }

    @Test
    public void desdeElVehiculoLeeSusDatosPorId() {
        String permisos = servidor.datos.fila("usuarios", "usuario", "admin").get("permisos");
        Intent vehiculo = new Intent(RuntimeEnvironment.getApplication(), VehiculosMenu.class)
                .putExtra("Id_Vehiculo", "21").putExtra("Placa", "B7K-456").putExtra("usuario_permisos", permisos);
        VehiculosMenu menu = Robolectric.buildActivity(VehiculosMenu.class, vehiculo).setup().get();
        ConfiguracionSMSActivity a = abrir(tocar(menu, "SMS"));
        esperar(() -> texto(a, R.id.txtCodigoEquipo).equals("861234567890123"));
        assertEquals("B7K-456", texto(a, R.id.txtPlaca));
        assertEquals("S-01", texto(a, R.id.txtCodigo));
        assertEquals("923456780", texto(a, R.id.txtNumeroCelular));
        assertEquals("COBAN,TK103", texto(a, R.id.txtMarcaModelo));
    }

    @Test
    public void leerDatosMientrasCarganLasListasNoMezclaLasRespuestas() {
        // Built without abrir, so Leer datos is tapped while the three lists are still loading;
        // the plate reply must reach the plate fields, and the lists must still hold the brand
        // data.
        ConfiguracionSMSActivity a = Robolectric.buildActivity(ConfiguracionSMSActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ConfiguracionSMSActivity.class).putExtra("idvehiculo", "")).setup().get();
        ((TextView) a.findViewById(R.id.txtPlaca)).setText("XYZ-789");
        a.findViewById(R.id.cmdLeerDatos).performClick();
        esperar(() -> texto(a, R.id.txtSmsEnviar).equals("setparam 2001:internet.claro.pe 2002:89012345679"));
        assertArrayEquals(new String[]{"TELTONIKA FMB920", "COBAN TK103"}, items(a, R.id.spinner_tipo));
        assertEquals("912345679", texto(a, R.id.txtNumeroCelular));
    }

    @Test
    public void sinNumeroOSinMensajeNoSeEnvia() {
        ConfiguracionSMSActivity a = abrir(new Intent(RuntimeEnvironment.getApplication(),
                ConfiguracionSMSActivity.class).putExtra("idvehiculo", ""));
        ((TextView) a.findViewById(R.id.txtNumeroCelular)).setText("91234567");
        // An eight-digit number gets the same refusal as a missing one.
        a.findViewById(R.id.cmdEnviarSMS).performClick();
        assertEquals("Ingresa el numero de celular.", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.txtNumeroCelular)).setText("912345678");
        ((TextView) a.findViewById(R.id.txtSmsEnviar)).setText("  ");
        // A nine-digit number passes that check, but a message of only spaces still counts as
        // empty.
        a.findViewById(R.id.cmdEnviarSMS).performClick();
        assertEquals("Ingresa el mensaje a enviar.", ShadowToast.getTextOfLatestToast());
        // Neither refused tap started the SMS app.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
