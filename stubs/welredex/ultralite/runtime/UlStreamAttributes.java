// Stand-in for UlStreamAttributes of the embedded database runtime (welredex.ultralite.runtime, a
// host program that is not in the tree and can't be had): the parser of stream parameters such as
// "host=127.0.0.1;port=8443;version=1.1".
package welredex.ultralite.runtime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Stream parameters: name=value pairs split by ';'; names are case-insensitive. */
public class UlStreamAttributes {

    private final Map<String, String> values = new HashMap<String, String>();

    /** Reads the parameters; false when an entry is not of the form name=value. */
    public boolean initialize(String parms) {
        values.clear();
        String[] entries = parms.split(";");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i].trim();
            if (entry.length() == 0) {
                continue;
            }
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                return false;
            }
            values.put(entry.substring(0, eq).trim().toLowerCase(Locale.ROOT), entry.substring(eq + 1).trim());
        }
        return true;
    }

    /** The value of the named parameter, or null when it is not given. */
    public String getValue(String name) {
        return values.get(name.toLowerCase(Locale.ROOT));
    }
}
