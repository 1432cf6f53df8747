/*
 * Runs the client end to end as a separate Java process that uses this test's own class path,
 * writes its standard input, and reads its merged output. Tests that need a server bind a
 * ServerSocket on port 1118 before starting the process, accept its connection, and script both
 * sides. printed returns only what has arrived so far, so callers append the rest from finish.
 * finish must come last: it waits for exit, reads the remaining output and asserts exit code 0.
 */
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

    private static Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "galvotia.GalvoTia"));
        command.addAll(List.of(args));
        // Merging standard error means stack traces and error text show up in the same output that
        // printed and finish read.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static void type(Process p, String input) throws Exception {
        p.getOutputStream().write(input.getBytes());
        // Closing standard input gives the program end of input after the typed lines, so its line
        // reads then return null.
        p.getOutputStream().close();
    }

    /** Returns the output until it holds text, waiting at most ten seconds */
    private static String printed(Process p, String text) throws Exception {
        InputStream out = p.getInputStream();
        String output = "";
        // 100 rounds of 100 ms give the ten-second bound; if the text never appears, the partial
        // output is returned and the caller's assertion fails.
        for (int i = 0; i < 100 && !output.contains(text); i++) {
            Thread.sleep(100);
            // Reading only available() bytes keeps this from blocking while the program is still
            // running.
            output += new String(out.readNBytes(out.available()), StandardCharsets.UTF_8);
        }
        return output;
    }

    /** Waits a bounded time for the program to end on its own and returns what it printed */
    private static String finish(Process p) throws Exception {
        if (!p.waitFor(20, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("program did not end");
        }
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the assertion message, so a wrong exit code shows what was printed.
        assertEquals(output, 0, p.exitValue());
        return output;
    }

    @Test
    public void noArgumentPrintsUsage() throws Exception {
        assertTrue(finish(start()).contains("Usage: <java> -jar galvotia.jar <Server IP>"));
    }

    @Test
    public void noServerPrintsTheConnectionError() throws Exception {
        String output = finish(start("localhost"));
        assertTrue(output, output.contains("Error attempting connection to localhost"));
    }

    @Test
    public void sessionSendsLinesPrintsRepliesAndEndsOnExit() throws Exception {
        try (ServerSocket server = new ServerSocket(1118)) {
            server.setSoTimeout(20000);
            Process p = start("localhost");
            List<String> received = new ArrayList<>();
            String output;
            try (Socket client = server.accept()) {
                client.setSoTimeout(20000);
                // The greeting has no line end; the program is expected to print it followed by
                // one.
                client.getOutputStream().write("You are in a caf\u00e9.".getBytes(StandardCharsets.UTF_8));
                output = printed(p, "You are in a caf\u00e9.\n");
                type(p, "look\nget lamp\nEXIT\n");
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String line;
                // Stopping once EXIT arrives avoids waiting for the connection to close; null ends
                // the loop if it closes earlier.
                while (!received.contains("EXIT") && (line = in.readLine()) != null)
                    received.add(line);
            }
            assertEquals(List.of("look", "get lamp", "EXIT"), received);
            output += finish(p);
            assertTrue(output, output.contains("Successfully connected to localhost"));
            assertTrue(output, output.contains("You are in a caf\u00e9.\n"));
            assertTrue(output, output.endsWith("Socket closed.\n"));
        }
    }

    @Test
    public void serverClosingTheConnectionEndsListeningBeforeExit() throws Exception {
        try (ServerSocket server = new ServerSocket(1118)) {
            server.setSoTimeout(20000);
            Process p = start("localhost");
            server.accept().close();
            // This output is captured before any input is typed, so "Socket closed." must be
            // printed while the program still waits for a line.
            String before = printed(p, "Socket closed.");
            type(p, "exit\n");
            finish(p);
            assertTrue(before, before.contains("Socket closed."));
        }
    }
}
