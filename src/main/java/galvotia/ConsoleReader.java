package galvotia;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads the lines the user types. */
public class ConsoleReader {

    private BufferedReader reader;

    public ConsoleReader(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in));
    }

    /** Returns the next typed line without its line end, or null at the end of input */
    public String readLine() {
        try {
            return reader.readLine();
        }
        catch (Exception e) {
            // A read failure is printed and returned as null, the same as end of input.
            e.printStackTrace();
            return null;
        }
    }
}
