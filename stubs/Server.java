// A plain stand-in for the server that GalvoTia connects to: not part of the jar.
// Listens on port 1118, greets each client, echoes every line back, and closes the
// connection once the client sends the line "exit". Start it with: java stubs/Server.java

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Server {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(1118)) {
            System.out.println("Listening on port 1118");
            while (true) {
                try (Socket client = server.accept()) {
                    serve(client.getInputStream(), client.getOutputStream());
                }
                catch (Exception e) {
                    System.out.println("Client dropped: " + e.getMessage());
                }
            }
        }
    }

    /** Answers one client until it sends exit or goes away */
    private static void serve(InputStream in, OutputStream out) throws Exception {
        out.write("Welcome to the stand-in server.".getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            System.out.println("Received: " + line);
            if (line.equalsIgnoreCase("exit")) {
                out.write("Goodbye.".getBytes());
                return;
            }
            out.write(("You said: " + line).getBytes());
        }
    }
}
