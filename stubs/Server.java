// A plain stand-in for the server that GalvoTia connects to: not part of the jar.
// Listens on port 1118, greets each client, echoes every read back, and closes the
// connection once what the client sent ends with "exit". Start it with: java stubs/Server.java

import java.io.InputStream;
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
        byte[] bytes = new byte[8192];
        String received = "";
        int chars;
        while ((chars = in.read(bytes)) > 0) {
            String txt = new String(bytes, 0, chars);
            System.out.println("Received: " + txt);
            received += txt;
            if (received.toLowerCase().endsWith("exit")) {
                out.write("Goodbye.".getBytes());
                return;
            }
            out.write(("You said: " + txt).getBytes());
        }
    }
}
