/*
 * Makes sure a local Python backend answers on ports 80 and 443 of a configurable address before
 * any test runs, and lets tests put its data back over HTTP. ensureRunning probes both ports with
 * short socket connects, starts server.py with python3 when either port is silent, and sends its
 * output to a log file in the temp directory. It then polls the ports and registers a shutdown
 * hook that destroys the process. reset and listening share the same address.
 */
package co.obdevex.runnerz;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/** Starts stubs/backend/server.py once per JVM when nothing answers on its address (127.0.0.1) at :80 and :443, and resets its data. */
public final class Backend {

    /**
     * Both values are read once, at class load, so the system properties must be set before
     * Backend is first touched; a relative DIR resolves against the working directory.
     */
    private static final String DIR = System.getProperty("backend.dir", "stubs/backend");
    private static final String ADDR = System.getProperty("backend.addr", "127.0.0.1");

    private Backend() {
    }

    /**
     * Synchronized so runners built at the same time cannot each start a server; if both ports
     * already answer, nothing is launched.
     */
    static synchronized void ensureRunning() {
        if (listening(80) && listening(443)) {
            return;
        }
        try {
            ProcessBuilder builder = new ProcessBuilder("python3", new File(DIR, "server.py").getPath());
            builder.environment().put("RUNNERZ_BACKEND_ADDR", ADDR);
            Process server = builder.redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "runnerz-backend.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls at most 100 times, sleeping 100 ms between rounds, and each silent port can
            // add up to 300 ms; the check below decides the outcome.
            for (int i = 0; i < 100 && !(listening(80) && listening(443)); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        if (!listening(80) || !listening(443)) {
            throw new IllegalStateException("backend stand-in is not listening on " + ADDR + ":80 and :443");
        }
    }

    /** Puts the stand-in's data back to its seed. */
    public static void reset() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ADDR + "/__reset").openConnection();
            connection.setRequestMethod("POST");
            // Reads the whole body so the request completes; an error status makes getInputStream
            // throw, which surfaces as IllegalStateException.
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // Connects with a 300 ms timeout; any IOException, refusal or timeout alike, counts as
            // not listening.
            socket.connect(new InetSocketAddress(ADDR, port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
