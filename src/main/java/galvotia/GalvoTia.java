package galvotia;

/**
 * Provides a command-line interface to telnet into an IAGE server.
 */
public class GalvoTia {

    /** Listen thread */
    private ListenThread lt;

    /** Command input */
    private ConsoleReader cr;

    /** Runs the class */
    public GalvoTia(String server) {

        // Build the objects
        cr = new ConsoleReader(System.in);
        // ListenThread connects in its constructor and exits the program if that fails, so the
        // loop below only runs with a live connection.
        lt = new ListenThread(server);

        String line = "";
        // Loop until the user types exit
        while (true) {
            // Get input
            line = cr.readLine();
            // Transmit it
            lt.transmit(line);
            // Quit?
            if (line.equalsIgnoreCase("exit"))
                break;
        }

        // End listening thread
        lt.isFinished = true;

    }

    /** Runs the app */
    public static void main(String[] args) {
        System.out.println("GalvoTia 020418\nCopyright(c)2002, J.Doe-Smith");
        System.out.println();
        if (args.length == 0) {
            System.out.println("Usage: <java> -jar galvotia.jar <Server IP>");
            // Without a server argument there is nothing to connect to, so exit before building
            // anything.
            System.exit(0);
        }
        new GalvoTia(args[0]);
    }

}
