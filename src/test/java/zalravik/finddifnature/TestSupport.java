package zalravik.finddifnature;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waiting for background work, and the game server stand-in.
 */
public final class TestSupport {
    private static Process server;

    /** Runs the main Looper while background threads work, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts stubs/server/GameServer.java on port 80 (where stubs/hosts sends the app) unless one answers there. */
    public static synchronized void startGameServer() throws Exception {
        if (answers()) return;
        server = new ProcessBuilder("java", "stubs/server/GameServer.java").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("listening")) throw new AssertionError("game server did not start: " + line);
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** Stops the server that startGameServer started, so the app's requests fail. */
    public static synchronized void stopGameServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
        if (answers()) throw new AssertionError("a game server not started by the tests answers on port 80");
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
