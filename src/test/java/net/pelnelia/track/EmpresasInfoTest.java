/*
 * Checks empresas_info, which shows a company's service data and pending invoices and is reached
 * through empresas_opciones' INFO row. Cutting or reactivating the service changes the company row
 * on the test server. Which of the two buttons is enabled follows that state and the user's
 * permission string. The pending invoices can also be sent to WhatsApp as one text.
 */
package net.pelnelia.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A company's service (empresas_info, opened from empresas_opciones' ESTADO DEL SERVICIO). */
public class EmpresasInfoTest extends ConServidor {

    private empresas_info abrir(String empresa, String permisos) {
        // commit writes the login name synchronously, so it is already stored when either activity
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("PELNELIA TRACK", 0).edit().putString("usuario", "admin").commit();
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), empresas_opciones.class).putExtra("tipo", "USUARIO")
                .putExtra("codigo", empresa).putExtra("cuenta", "100").putExtra("usuario_permisos", permisos);
        empresas_opciones opciones = Robolectric.buildActivity(empresas_opciones.class, menu).setup().get();
        // tocar returns the intent the INFO row starts, and that intent is then built as a
        // separate activity.
        empresas_info info = Robolectric.buildActivity(empresas_info.class, tocar(opciones, "INFO")).setup().get();
        ListView facturas = info.findViewById(R.id.listView1);
        // The invoice list begins as a single Cargando... row, so any other first row means the
        // invoice reply has arrived.
        esperar(() -> facturas.getAdapter() != null && !textos(facturas)[0].equals("Cargando..."));
        return info;
    }

    @Test
    public void muestraElServicioYLasFacturasYCortarCambiaElEstado() {
        empresas_info info = abrir("1", servidor.datos.fila("usuarios", "usuario", "admin").get("permisos"));
        ListView lv = info.findViewById(R.id.listView);
        assertArrayEquals(new String[]{"EMPRESA: TRANSPORTES NORTE SAC", "RUC: 20123456789", "ESTADO SERVICIO: ACTIVO",
                "USUARIOS: 3", "VEHICULOS: 3"}, textos(lv));
        assertArrayEquals(new String[]{"F001-120 S/ 59.00 vence 2024-04-01", "F001-121 S/ 59.00 vence 2024-05-01"},
                textos(info.findViewById(R.id.listView1)));
        // With the service ACTIVO and the admin's permissions, only cutting is offered.
        assertTrue(info.findViewById(R.id.btnCortar).isEnabled());
        assertFalse(info.findViewById(R.id.btnActivar).isEnabled());

        info.findViewById(R.id.btnCortar).performClick();
        // Each action asks for confirmation first, and the positive button is what carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView facturas = info.findViewById(R.id.listView1);
        // the reload asks for the invoices again: a reply still on its way would be read as the next call's
        esperar(() -> Arrays.asList(textos(lv)).contains("ESTADO SERVICIO: CORTADO") && !textos(facturas)[0].equals("Cargando..."));
        // The new state is written to the server's empresas row, not only shown on screen.
        assertEquals("CORTADO", servidor.datos.fila("empresas", "codigo", "1").get("estado"));
        assertTrue(info.findViewById(R.id.btnActivar).isEnabled());
        assertFalse(info.findViewById(R.id.btnCortar).isEnabled());

        info.findViewById(R.id.btnActivar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> Arrays.asList(textos(lv)).contains("ESTADO SERVICIO: ACTIVO"));
        assertEquals("ACTIVO", servidor.datos.fila("empresas", "codigo", "1").get("estado"));
    }

    @Test
    public void lasFacturasPendientesVanAWhatsappComoTexto() {
        // An empty permission string still allows sending the invoices.
        empresas_info info = abrir("1", "");
        info.findViewById(R.id.btnfacturawhatsapp).performClick();
        Intent whatsapp = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        Uri uri = whatsapp.getData();
        assertEquals("wa.me", uri.getHost());
        // The heading and each invoice are joined by this separator, with none before the heading
        // and none after the last invoice.
        String linea = "\n-----------------------\n";
        assertEquals("*FACTURAS PENDIENTES DE PAGO*" + linea + "F001-120 S/ 59.00 vence 2024-04-01" + linea
                + "F001-121 S/ 59.00 vence 2024-05-01", uri.getQueryParameter("text"));
    }

    @Test
    public void sinElRolNoSeCortaNiActiva() {
        // Company 2 is CORTADO, yet <ROL_ADMIN> alone leaves Activar disabled as well as Cortar.
        empresas_info info = abrir("2", "<ROL_ADMIN>");
        assertTrue(Arrays.asList(textos(info.findViewById(R.id.listView))).contains("ESTADO SERVICIO: CORTADO"));
        assertFalse(info.findViewById(R.id.btnActivar).isEnabled());
        assertFalse(info.findViewById(R.id.btnCortar).isEnabled());
    }

    @Test
    public void whatsappSinFacturasRecibidasNoHaceNada() {
        // With the method removed, the first server call fails, so no invoice ever arrives.
        servidor.metodos.remove("android_empresa_info");
        empresas_info info = Robolectric.buildActivity(empresas_info.class, new Intent(RuntimeEnvironment.getApplication(),
                empresas_info.class).putExtra("codigo", "1").putExtra("usuario_permisos", "")).setup().get();
        esperar(() -> "No se pudo conectar.".equals(ShadowToast.getTextOfLatestToast()));
        // With no invoices received, the button starts nothing at all, not even an empty WhatsApp
        // message.
        info.findViewById(R.id.btnfacturawhatsapp).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
