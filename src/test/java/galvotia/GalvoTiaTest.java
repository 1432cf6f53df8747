package galvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Runs GalvoTia in a child JVM, as a user does, since it calls System.exit. */
public class GalvoTiaTest {

    private static Process start(String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "galvotia.GalvoTia"));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        if (input != null) {
            p.getOutputStream().write(input.getBytes());
            p.getOutputStream().close();
        }
        return p;
    }

    /** Waits a bounded time for the program to end on its own and returns what it printed */
    private static String finish(Process p) throws Exception {
        if (!p.waitFor(20, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("program did not end");
        }
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, p.exitValue());
        return output;
    }

    @Test
    public void noArgumentPrintsUsage() throws Exception {
        assertTrue(finish(start("")).contains("Usage: <java> -jar galvotia.jar <Server IP>"));
    }

    @Test
    public void noServerPrintsTheConnectionError() throws Exception {
        String output = finish(start("", "localhost"));
        assertTrue(output, output.contains("Error attempting connection to localhost"));
    }

    @Test
    public void sessionSendsLinesPrintsRepliesAndEndsOnExit() throws Exception {
        try (ServerSocket server = new ServerSocket(1118)) {
            server.setSoTimeout(20000);
            Process p = start("look\nget lamp\nEXIT\n", "localhost");
            List<String> received = new ArrayList<>();
            try (Socket client = server.accept()) {
                client.setSoTimeout(20000);
                client.getOutputStream().write("You are in a caf\u00e9.".getBytes(StandardCharsets.UTF_8));
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String line;
                while (!received.contains("EXIT") && (line = in.readLine()) != null)
                    received.add(line);
            }
            assertEquals(List.of("look", "get lamp", "EXIT"), received);
            String output = finish(p);
            assertTrue(output, output.contains("Successfully connected to localhost"));
            assertTrue(output, output.contains("You are in a caf\u00e9.\n"));
            assertTrue(output, output.endsWith("Socket closed.\n"));
        }
    }

    @Test
    public void serverClosingTheConnectionEndsListeningBeforeExit() throws Exception {
        try (ServerSocket server = new ServerSocket(1118)) {
            server.setSoTimeout(20000);
            Process p = start(null, "localhost");
            server.accept().close();
            InputStream out = p.getInputStream();
            String before = "";
            for (int i = 0; i < 100 && !before.contains("Socket closed."); i++) {
                Thread.sleep(100);
                before += new String(out.readNBytes(out.available()));
            }
            p.getOutputStream().write("exit\n".getBytes());
            p.getOutputStream().close();
            finish(p);
            assertTrue(before, before.contains("Socket closed."));
        }
    }
}
