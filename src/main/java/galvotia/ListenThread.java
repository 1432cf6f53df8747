package galvotia;

import java.io.DataInputStream;
import java.io.PrintWriter;
import java.net.Socket;

/** Background thread which listens for response
  * from the server and prints it. */
public class ListenThread extends Thread {

    private Socket Con;
    private DataInputStream in;
    private PrintWriter out;

    public volatile boolean isFinished;

    public ListenThread(String server) {

        super();

        isFinished = false;

        // Set up the connection
        try {
            // Port 1118 is fixed. Both streams must exist before start() is called.
            Con = new Socket(server, 1118);
            // Set the socket as the output object
            out = new PrintWriter(Con.getOutputStream(), true);
            // Set up the input object
            in = new DataInputStream(Con.getInputStream());
        }
        catch (Exception e)
        {
            System.out.println("Error attempting connection to " + server + ": " + e.getMessage());
            e.printStackTrace();
            System.exit(0);
            return;
        }
        System.out.println("Successfully connected to " + server);
        // Started only after a successful connection, because run() reads from the input stream
        // without a null check.
        start();
    }

    /** Used to transmit a message to the server */
    public void transmit(String m) {
        out.println(m);
        out.flush();
    }

    /** The threaded wait for data loop */
    public void run()
    {
        try {
            byte[] bytes = new byte[8192];
            // The flag is checked only between reads, so setting it takes effect once the current
            // read returns.
            while (isFinished == false)
            {
                // Get incoming data
                int chars = in.read(bytes);

                // The server has closed the connection, so stop listening.
                if (chars == -1)
                    break;

                // A result of -1 means end of stream, so only positive counts carry text.
                if (chars > 0)
                {
                    // The buffer is reused, so only the first chars bytes come from this read.
                    String txt = new String(bytes, 0, chars);
                    // Show it
                    System.out.println(txt);
                }

                // Don't hog the CPU!
                Thread.yield();

            }

            // Close connection.
            out.close();
            in.close();
            Con.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs whether the loop ended normally or by an exception.
            System.out.println("\nSocket closed.");
        }
    }
}
