/*
 * Base class for the Robolectric tests. Before each test it starts a TrackServer on the port of
 * the app's url_web_service string, with data from datos.txt. After each test it stops the server
 * and pauses the open screens. Its static helpers sign in, tap menu rows, read list texts and wait
 * on the main looper for background replies.
 */
package net.pelnelia.track;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import trackserver.TrackServer;

/** Runs each test against a fresh stand-in web service on the port that url_web_service names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    protected TrackServer servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // Only the port is taken from the URL. The app sends its calls to that URL, so the server
        // has to listen there.
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_web_service));
        servidor = TrackServer.start(url.getPort(), Paths.get("stubs/track-server/datos.txt"));
    }

    /** Screens a test leaves open are paused and stopped too, so their timers call no later test's service. */
    @After
    public void detenerServidor() {
        servidor.stop();
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
    }

    /** Signs in through Login and opens the main menu it starts. */
    protected static Opciones entrar(String usuario, String clave) {
        // With both permissions granted, Login does not start verificar_permisos, so the next
        // started activity is the Opciones intent.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.txtClave)).setText(clave);
        login.findViewById(R.id.cmdIngresar).performClick();
        // peek leaves the intent in place for getNextStartedActivity below.
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Opciones.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Waits for the ListaMenu row with this key in R.id.listView, taps it and returns the intent it started. */
    protected static Intent tocar(Activity a, String clave) {
        ListView lv = a.findViewById(R.id.listView);
        // A one-element array, because the lambda cannot assign a local variable. The last
        // matching row wins, and -1 means no match yet.
        int[] fila = {-1};
        esperar(() -> {
            // A null adapter ends the loop at once, so the wait simply goes on.
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (lv.getAdapter().getItem(i) instanceof ListaMenu && ((ListaMenu) lv.getAdapter().getItem(i)).getClave().equals(clave))
                    fila[0] = i;
            return fila[0] >= 0;
        });
        lv.performItemClick(lv.getAdapter().getView(fila[0], null, lv), fila[0], fila[0]);
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String[] textos(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        String[] r = new String[ad.getCount()];
        for (int i = 0; i < r.length; i++)
            r[i] = ad.getItem(i) instanceof ListaMenu ? ((ListaMenu) ad.getItem(i)).getTextoPrimario() : String.valueOf(ad.getItem(i));
        return r;
    }

    /** Runs the main looper until the condition holds: replies arrive on background threads. */
    protected static void esperar(BooleanSupplier condicion) {
        // Gives up with an AssertionError after 15 seconds.
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the callbacks the background threads have posted, such as onPostExecute,
            // before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) throw new AssertionError("timed out waiting");
            try {
                // The short sleep lets the background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
