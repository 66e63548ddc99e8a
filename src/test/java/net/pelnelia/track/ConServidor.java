package net.pelnelia.track;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_web_service));
        servidor = TrackServer.start(url.getPort(), Paths.get("stubs/track-server/datos.txt"));
    }

    @After
    public void detenerServidor() {
        servidor.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive on background threads. */
    protected static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
