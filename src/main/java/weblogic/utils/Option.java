package weblogic.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One option declared in a Getopt2: its kind, name, documentation and parameter name, and the
 * value parsed for it. Getopt2 reads and writes the fields directly.
 */
final class Option {

    // the option kinds, with the values Getopt2 uses
    static final int ARG = 0;
    static final int BOOL_FLAG = 1;
    static final int ARG_FLAG = 2;
    static final int COMPOSITE = 3;
    static final int MULTI_FLAG = 4;
    static final int ARG_N_FLAG = 5;

    int type;
    String name;
    String docString;
    String paramName;
    String value;
    /** The values of a MULTI_FLAG or ARG_N_FLAG option; null for the other kinds. */
    Vector multiValue;
    int multiArgCount;
    /** The parser of a COMPOSITE option's sub-flags, and the arguments gathered for it. */
    Getopt2 subOpt;
    Vector subOptArgs;
    boolean isPrivate = false;
    boolean isAdvanced = false;

    Option(int type, String name, String docString) {
        this(type, name, docString, null, null);
    }

    Option(int type, String name, String docString, String paramName) {
        this(type, name, docString, paramName, null);
    }

    Option(int type, int multiArgCount, String name, String paramName, String docString) {
        this(type, name, docString, paramName, null);
        this.multiArgCount = multiArgCount;
    }

    Option(int type, String name, String docString, String paramName, Getopt2 subOpt) {
        this.type = type;
        this.name = name;
        this.docString = docString;
        this.paramName = paramName;
        this.subOpt = subOpt;
        if (type == MULTI_FLAG || type == ARG_N_FLAG)
            multiValue = new Vector();
        if (type == COMPOSITE)
            subOptArgs = new Vector();
    }

    /**
     * The parameter as shown after the option name in usage: " <param>" for options whose value
     * follows as separate arguments, "<param>" for those whose value is appended to the name.
     */
    String paramString() {
        if (paramName == null || type == BOOL_FLAG)
            return "";
        switch (type) {
            case ARG_FLAG:
            case COMPOSITE:
                return "<" + paramName + ">";
            case ARG_N_FLAG:
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < multiArgCount; i++)
                    sb.append(" <").append(paramName).append(">");
                return sb.toString();
            default:
                return " <" + paramName + ">";
        }
    }

    /**
     * The option with its current value as command-line arguments, in the form grok reads them.
     */
    String[] toArgArray() {
        ArrayList args = new ArrayList();
        switch (type) {
            case BOOL_FLAG:
                args.add("-" + name);
                break;
            case ARG:
                args.add("-" + name);
                args.add(value == null ? "" : value);
                break;
            case ARG_FLAG:
                args.add("-" + name + (value == null ? "" : value));
                break;
            case MULTI_FLAG:
                for (int i = 0; i < multiValue.size(); i++) {
                    args.add("-" + name);
                    args.add(multiValue.get(i));
                }
                break;
            case ARG_N_FLAG:
                for (int i = 0; i < multiValue.size(); i++) {
                    if (i % Math.max(multiArgCount, 1) == 0)
                        args.add("-" + name);
                    args.add(multiValue.get(i));
                }
                break;
            case COMPOSITE:
                // sub-flags go back onto the option name; their arguments follow as they are
                for (int i = 0; i < subOptArgs.size(); i++) {
                    String arg = (String) subOptArgs.get(i);
                    args.add(arg.startsWith("-") ? "-" + name + arg.substring(1) : arg);
                }
                // a value holds each key less its first character
                if (value != null) {
                    StringTokenizer st = new StringTokenizer(value, " ");
                    while (st.hasMoreTokens())
                        args.add("-" + name.charAt(0) + st.nextToken());
                }
                break;
        }
        return (String[]) args.toArray(new String[args.size()]);
    }

    /**
     * toArgArray as one string; arguments holding spaces are put in double quotes.
     */
    String toCommandLine() {
        String[] args = toArgArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                sb.append(' ');
            if (args[i].indexOf(' ') >= 0 || args[i].length() == 0)
                sb.append('"').append(args[i]).append('"');
            else
                sb.append(args[i]);
        }
        return sb.toString();
    }
}
