/*
 * Loads the shared localized string table: load reads the resource /localizer_<language>.txt byte
 * by byte and stores each text enclosed by a pair of '~' characters, in file order, into the
 * static strings array.
 */
import java.io.InputStream;

public final class Localizer {
     static String[] strings;

    public final void load() {
        if (WoFApp.restarting) {
            strings = null;
        }
        // Every call replaces the table with a fresh 97-entry array, so entries the file does not
        // supply stay null, and other code reading strings sees the new table.
        strings = new String[97];
        StringBuffer buf = new StringBuffer();
        boolean escaped = false;
        int val = 0;
        int index = 0;
        try {
            // Any exception, such as a missing resource or more entries than the array holds, ends
            // loading silently and keeps the entries stored so far.
            InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/localizer_").append(WoFApp.getLanguage()).append(".txt").toString());
            while (val != -1) {
                val = stream.read();
                // A '~' toggles between outside and inside a text, and characters outside any pair
                // are dropped, so "x~Yes~ ~No~" yields "Yes" then "No".
                if (val == 126) {
                    if (escaped) {
                        strings[index] = buf.toString();
                        index++;
                        buf.delete(0, buf.length());
                        escaped = false;
                    } else {
                        escaped = true;
                    }
                } else if (escaped) {
                    // Each byte becomes one char, so only single-byte characters come through
                    // intact.
                    buf.append((char) val);
                }
            }
            stream.close();
        } catch (Exception e) {
        }
    }
}
