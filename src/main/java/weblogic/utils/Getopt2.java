package weblogic.utils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import weblogic.utils.string.Sprintf;

/**
 * <P>
 * This class is used for parsing command line options, much like the standard
 * getopt.
 * </P>
 * <P>
 * Non-option arguments may be interspersed with options in the argument list
 * passed into the {@link Getopt2#grok grok()} method call.
 * </P>
 * <P>
 * The args() method will return the command and any non-option arguments following
 * it.
 * </P>
 */
public final class Getopt2 implements Cloneable {
    public static final boolean debug = false;

    private static final int ARG = 0;
    private static final int BOOL_FLAG = 1;
    private static final int ARG_FLAG = 2;
    private static final int COMPOSITE = 3;
    private static final int MULTI_FLAG = 4;
    private static final int ARG_N_FLAG = 5;

    /**
     * Option objects are owned by their declarations and hold the parsed state. values holds the
     * same objects, but only for options that were set, and its keys decide hasOption.
     */
    private Hashtable options = new Hashtable();
    private Vector order = new Vector();
    private Hashtable optionNameMap = new Hashtable();
    private Hashtable alias2real = new Hashtable();
    private Hashtable real2alias = new Hashtable();
    private Hashtable values = new Hashtable();
    private String[] args;

    private int numCompound = 0;
    private boolean failOnUnrecognizedOpts = false;
    private static final String EOL = System.getProperty("line.separator");
    private String usageFooter = null;
    private String usageHeader = null;
    private String java = "java";
    private String usageArgs = null;
    private Properties defaults = new Properties();

    /**
     * Creates a parser with the built-in private gui, script and savescript
     * options. Further flags and options are added with the add methods.
     */
    public Getopt2() {
        // These three built-in options are private, so usage messages never list them.
        addFlag("gui", "Brings up a UI to edit the command line");
        markPrivate("gui");
        addOption("script", "script filename", "This loads command line arguments from a properties file");
        markPrivate("script");
        addOption("savescript", "script filename", "This saves command line arguments to a properties file");
        markPrivate("savescript");
    }

    public void setFailOnUnrecognizedOpts(boolean fail) {
        failOnUnrecognizedOpts = fail;
    }

    /**
     * Returns this option settings as a command line string.
     */
    public String asCommandLine() {
        return asCommandLine(null, null);
    }

    /**
     * Returns this option settings as argument list suitable to be passed
     * to Runtime.exec() methods.
     */
    public String[] asCommandArray() {
        return asCommandArray(null, null);
    }

    /**
     * Returns the values for all the named options as a command line string.
     */
    public String asCommandLine(String optionNames) {
        return asCommandLine(null, optionNames);
    }

    /**
     * Returns the values for all the named options as a command line array.
     */
    public String[] asCommandArray(String optionNames) {
        return asCommandArray(null, optionNames);
    }

    /**
     * Returns the arguments which were not recognized by Getopt2 as 1
     * command string.
     */
    public String argsToString() {
        return StringUtils.join(args, " ");
    }

    /**
     * Clones the object.
     */
    public Object clone() {
        try {
            // super.clone copies header, footer, java and the defaults Properties by reference.
            // Hashtable and Vector clones are shallow, so the copy shares Option objects with this
            // instance: parsing or setting values on one changes the other's values too.
            Getopt2 copy = (Getopt2) super.clone();
            if (options != null) {
                copy.options = (Hashtable) options.clone();
            } else {
                copy.options = null;
            }

            if (order != null) {
                copy.order = (Vector) order.clone();
            } else {
                copy.order = null;
            }

            if (optionNameMap != null) {
                copy.optionNameMap = (Hashtable) optionNameMap.clone();
            } else {
                copy.optionNameMap = null;
            }

            if (alias2real != null) {
                copy.alias2real = (Hashtable) alias2real.clone();
            } else {
                copy.alias2real = null;
            }

            if (real2alias != null) {
                copy.real2alias = (Hashtable) real2alias.clone();
            } else {
                copy.real2alias = null;
            }

            if (values != null) {
                copy.values = (Hashtable) values.clone();
            } else {
                copy.values = null;
            }

            copy.numCompound = numCompound;
            copy.failOnUnrecognizedOpts = failOnUnrecognizedOpts;

            if (args != null) {
                copy.args = new String[args.length];
                System.arraycopy(args, 0, copy.args, 0, args.length);
            } else {
                copy.args = null;
            }

            return copy;
        } catch (CloneNotSupportedException cse) {
            throw new AssertionError("Clone not supported due to -- " + cse.getMessage());
        }
    }

    /**
     * Reads the arguments looking for flags or keywords with (optionally)
     * following arguments.
     * Returns this instance, for fluid style call.
     */
    public Getopt2 grok(String[] grokable) throws IllegalArgumentException {
        Vector nonOptions = new Vector();
        for (int i = 0; i < grokable.length; i++) {
            String origKey = null;

            String key = grokable[i];
            Option opt = null;
            String name = null;
            if (key.startsWith("-")) {
                origKey = key;
                key = key.substring(1);
                name = resolveName(key);
                if (name != null) {
                    opt = (Option) options.get(name);
                } else if (failOnUnrecognizedOpts) {
                    throw new IllegalArgumentException("Unrecognized option or flag, " + origKey);
                }
            }

            if (opt == null) {
                // Arguments that are empty or only whitespace are dropped rather than kept as
                // non-options.
                if (!grokable[i].trim().equals("")) {
                    nonOptions.addElement(grokable[i]);
                }

                continue;
            }

            // The sub-option and "compiler" checks below apply only to COMPOSITE entries. When no
            // "compiler" option is set, or its value contains "javac" or "sj", the text after the
            // option name is handed to the sub-parser as a flag. Otherwise the key minus its first
            // character is appended, space-separated, to any earlier value.
            switch (opt.type) {
                case COMPOSITE:
                    Option javaOption = (Option) values.get("compiler");
                    if (javaOption == null || javaOption.value.indexOf("javac") >= 0 || javaOption.value.indexOf("sj") >= 0) {
                        if (key.length() == name.length()) {
                            throw new IllegalArgumentException(key + " needs a valid option.");
                        }
                        String flag = key.substring(name.length());
                        if (!flag.startsWith("-")) {
                            flag = "-" + flag;
                        }

                        opt.subOptArgs.addElement(flag);
                        String flagName = opt.subOpt.resolveName(flag.substring(1));
                        if (flagName == null) {
                            throw new IllegalArgumentException(key + " isn't a valid flag option.");
                        }

                        Option flagOpt = (Option) opt.subOpt.options.get(flagName);
                        if (flagOpt != null && flagOpt.type == ARG) {
                            try {
                                opt.subOptArgs.addElement(grokable[++i]);
                            } catch (ArrayIndexOutOfBoundsException aoe) {
                                throw new IllegalArgumentException("Expecting arg after " + origKey);
                            }
                        }

                        values.put(name, opt);
                        break;
                    }
                    Option origOpt;
                    origOpt = (Option) values.get(name);
                    if (origOpt != null && origOpt.value != null) {
                        opt.value = origOpt.value + " " + key.substring(1);
                    } else {
                        opt.value = key.substring(1);
                    }

                    values.put(name, opt);
                    break;
                case BOOL_FLAG:
                    opt.value = "true";
                    values.put(name, opt);
                    break;
                case ARG_FLAG:
                    // The key keeps the case it was typed in and resolveName matched it ignoring
                    // case, so cutting at name.length() leaves just the appended value. For
                    // example, "-Xmx512m" with flag "Xmx" gives "512m".
                    opt.value = key.substring(name.length());
                    values.put(name, opt);
                    break;
                // MULTI_FLAG and ARG_N_FLAG values go only into multiValue and are never put in
                // values. hasOption and getOption therefore do not see them; read them with
                // getMultiOption or getNOption. The Option objects persist, so repeated grok calls
                // keep appending.
                case MULTI_FLAG:
                    opt.multiValue.addElement(grokable[++i]);
                    break;
                case ARG_N_FLAG:
                    try {
                        // Consumes exactly multiArgCount following arguments, whatever they look
                        // like, including ones starting with "-".
                        for (int j = 0; j < opt.multiArgCount; ++j) {
                            opt.multiValue.addElement(grokable[++i]);
                        }
                        break;
                    } catch (ArrayIndexOutOfBoundsException aoe) {
                        throw new IllegalArgumentException("Expecting arg after " + origKey);
                    }
                case ARG:
                    try {
                        opt.value = grokable[++i];
                    } catch (ArrayIndexOutOfBoundsException aoe) {
                        throw new IllegalArgumentException("Expecting arg after " + origKey);
                    }

                    values.put(name, opt);
            }

        }

        args = new String[nonOptions.size()];
        nonOptions.copyInto(args);
        // Sub-parsers are grokked once, after every argument has been read, with all flags
        // gathered for them. Their errors therefore surface only after the main loop succeeds.
        Enumeration e = options.elements();

        while (e.hasMoreElements()) {
            Option opt = (Option) e.nextElement();
            if (opt.type == COMPOSITE) {
                String[] flags = new String[opt.subOptArgs.size()];
                opt.subOptArgs.copyInto(flags);
                opt.subOpt.grok(flags);
            }
        }

        // Order matters here. The script is applied after the command line, so its entries
        // override parsed values. The editor then sees those values, and savescript captures the
        // result of both.
        if (hasOption("script")) {
            loadScript(this.getOption("script"));
        }

        if (hasOption("gui")) {
            editor();
        }

        if (hasOption("savescript")) {
            saveScript(this.getOption("savescript"));
        }

        return this;
    }

    /**
     * True when at least one option is advanced and not private, meaning usage would list more
     * when advanced options are shown.
     */
    public boolean hasAdvancedOptions() {
        Iterator iterator = this.options.values().iterator();

        Option option;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            option = (Option) iterator.next();
        } while (!option.isAdvanced || option.isPrivate);

        return true;
    }

    /**
     * This option type means it has no required arguments and is normally a
     * flag used to ask clients for the user's intention on how to do
     * something. Like compiling a file. To the user this is represented
     * as:<P/>
     * <CODE>
     * command argument -hasOption
     * </CODE>
     */
    public void addFlag(String optionName, String documentation) {
        // The first declaration of a name wins; later adds of the same name are ignored. Names
        // that differ only in case share one optionNameMap entry, and the later one takes it.
        if (!options.containsKey(optionName)) {
            options.put(optionName, new Option(BOOL_FLAG, optionName, documentation));
            optionNameMap.put(optionName.toLowerCase(), optionName);
            order.addElement(optionName);
        }
    }

    public void addAdvancedFlag(String optionName, String documentation) {
        this.addFlag(optionName, documentation);
        this.markAdvanced(optionName);
    }

    /**
     * This option type means it is a flag with a required argument. To
     * the user this options is represented as:<P/>
     * <CODE>
     * command argument -hasOption option_value
     * </CODE>
     */
    public void addOption(String optionName, String paramName, String documentation) {
        if (!options.containsKey(optionName)) {
            options.put(optionName, new Option(ARG, optionName, documentation, paramName));
            optionNameMap.put(optionName.toLowerCase(), optionName);
            order.addElement(optionName);
        }
    }

    public void addAdvancedOption(String optionName, String paramName, String documentation) {
        this.addOption(optionName, paramName, documentation);
        this.markAdvanced(optionName);
    }

    /**
     * This option type means it is a flag with a required argument and that
     * argument follows directly, without any intervening whitespace
     * characters, the flag itself. To the user this options is represented
     * as:<P/>
     * <CODE>command argument -hasOptionArgument</CODE>
     * <P/>...where argument is appended to the flag.
     */
    public void addArgFlag(String flag, String paramName, String documentation) {
        if (!options.containsKey(flag)) {
            options.put(flag, new Option(ARG_FLAG, flag, documentation, paramName));
            optionNameMap.put(flag.toLowerCase(), flag);
            order.addElement(flag);
            ++numCompound;
        }
    }

    public void addAdvancedArgFlag(String flag, String paramName, String documentation) {
        this.addArgFlag(flag, paramName, documentation);
        this.markAdvanced(flag);
    }

    /**
     * Method addMultiOption.
     * This option type means it is a flag with a required argument. You can
     * specify this option multiple times on the command line and it will
     * keep track of each argument. To the user this options is represented
     * as:<P/>
     * <CODE>command argument -multiOption option_value_1 -multiOption option_value_2</CODE>
     */
    public void addMultiOption(String flag, String paramName, String documentation) {
        if (!options.containsKey(flag)) {
            options.put(flag, new Option(MULTI_FLAG, flag, documentation, paramName));
            optionNameMap.put(flag.toLowerCase(), flag);
            order.addElement(flag);
            ++numCompound;
        }
    }

    /**
     * Method addAdvancedMultiOption.
     * This option type matches a call to addMultiOption() plus marks it as an 'advanced option'.
     */
    public void addAdvancedMultiOption(String flag, String paramName, String documentation) {
        this.addMultiOption(flag, paramName, documentation);
        this.markAdvanced(flag);
    }

    /**
     * This option type means it is a flag with a required number of arguments (N).
     */
    public void addNOption(String flag, String paramName, int numArgs, String documentation) {
        if (!options.containsKey(flag)) {
            options.put(flag, new Option(ARG_N_FLAG, numArgs, flag, paramName, documentation));
            optionNameMap.put(flag.toLowerCase(), flag);
            order.addElement(flag);
            ++numCompound;
        }
    }

    public void addAdvancedNOption(String flag, String paramName, int numArgs, String documentation) {
        this.addNOption(flag, paramName, numArgs, documentation);
        this.markAdvanced(flag);
    }

    /**
     * This option type means it has a suboption instance for parsing the
     * compoundOption suboptions and flags. Each sub-option flag is appended
     * directly to the option name and parsed by the given Getopt2 instance.
     * To the user this options is represented as:<P/>
     * <CODE>
     * command argument -hasOptionsubFlag
     * </CODE>
     */
    public void addSubOpt(String optionName, Getopt2 subOpt, String documentation) {
        if (!options.containsKey(optionName)) {
            options.put(optionName, new Option(COMPOSITE, optionName, documentation, null, subOpt));
            optionNameMap.put(optionName.toLowerCase(), optionName);
            order.addElement(optionName);
            ++numCompound;
        }
    }

    public void addAdvancedSubOpt(String optionName, Getopt2 subOpt, String documentation) {
        this.addSubOpt(optionName, subOpt, documentation);
        this.markAdvanced(optionName);
    }

    /**
     * Add an alias to an option. The alias is resolved to the real option
     * name when parsing and when looking up option values.
     */
    public void addAlias(String aliasName, String optionName) {
        // Only one alias per real name is kept in real2alias. A second alias replaces the reverse
        // mapping, so removeOption clears only the last alias.
        alias2real.put(aliasName, optionName);
        real2alias.put(optionName, aliasName);
        optionNameMap.put(aliasName.toLowerCase(), aliasName);
    }

    /**
     * Mark an option private. A private option will not be
     * displayed by the usage message.
     */
    public void markPrivate(String optionName) {
        ((Option) options.get(optionName)).isPrivate = true;
    }

    /**
     * optionName must already be declared; an undeclared name throws NullPointerException.
     * markPrivate has the same rule.
     */
    public void markAdvanced(String optionName) {
        ((Option) options.get(optionName)).isAdvanced = true;
    }

    public void addFlagsAndOptions(String[][] flags) {
        for (int i = 0; i < flags.length; ++i) {
            String[] flag = flags[i];
            // Rows of length 2 are read as (name, doc) flags. Any other row is read as (name,
            // paramName, doc) and needs at least three entries.
            if (flag.length == 2) {
                this.addFlag(flag[0], flag[1]);
            } else {
                this.addOption(flag[0], flag[1], flag[2]);
            }
        }

    }

    /**
     * Remove this option. Will remove all references to it from internal
     * maps.
     */
    public void removeOption(String optionName) {
        // optionName must be declared; removing an undeclared name fails with a
        // NullPointerException on option.type.
        optionNameMap.remove(optionName.toLowerCase());
        Option option = (Option) options.remove(optionName);
        if (option.type == ARG_FLAG) {
            --numCompound;
        }

        order.removeElement(optionName);
        values.remove(optionName);
        String alias = (String) real2alias.remove(optionName);
        if (alias != null) {
            alias2real.remove(alias);
        }

    }

    /**
     * Remove this alias. Will do nothing if alias is not registered.
     */
    public void removeAlias(String alias) {
        optionNameMap.remove(alias.toLowerCase());
        String real = (String) alias2real.remove(alias);
        if (real != null) {
            real2alias.remove(real);
        }

    }

    /**
     * Returns unparsed arguments, command name and non-flag arguments.
     */
    public String[] args() {
        return args;
    }

    /**
     * Returns true if there is a current setting for this keyword. Use this
     * after you've done a grok to see which strings actually appeared in
     * the command.
     */
    public boolean hasOption(String option) {
        return values.containsKey(dealias(option));
    }

    /**
     * Returns true if there is a current setting for this option or a valid
     * alias. 'hasOption' checks for only a valid option name. A more
     * comprehensive check would be to use 'containsOption'.
     */
    public boolean containsOption(String option) {
        // Check if the option exists.
        if (values.containsKey(option)) {
            return true;
        }

        // If not, check the real name to see if it has a valid alias.
        String alias = (String) real2alias.get(option);
        // This also checks whether a value was stored under the real name's alias spelling.
        if (alias != null && alias.length() > 0 && values.containsKey(alias)) {
            return true;
        }

        return false;
    }

    public boolean hasOptions() {
        return !values.isEmpty();
    }

    public String getOption(String optionName) {
        return getOption(optionName, null);
    }

    public String getOption(String optionName, String defaultValue) {
        String val = getOptValue(optionName);
        return val != null ? val : defaultValue;
    }

    /**
     * Accessor for multiOption arguments.
     */
    public String[] getMultiOption(String optionName, String[] defaultValue) {
        String[] retVal = defaultValue;
        Option theOpt = (Option) options.get(dealias(optionName));
        Vector vec = null;
        // The default is returned only when the option is undeclared or holds no vector. An
        // existing but empty vector yields an empty array.
        if (null != theOpt && null != (vec = theOpt.multiValue)) {
            retVal = new String[vec.size()];
            vec.copyInto(retVal);
        }

        return retVal;
    }

    /**
     * Accessor for nOption arguments.
     */
    public String[] getNOption(String optionName, String[] defaultValue) {
        return this.getMultiOption(optionName, defaultValue);
    }

    /**
     * Accessor for Getopt2 objects in compound flags. Returns null if the
     * option is not declared.
     */
    public Getopt2 getSubOpt(String optionName) throws IllegalArgumentException {
        // Looks up the declared name only; aliases are not resolved here.
        Option option = (Option) options.get(optionName);
        return option == null ? null : option.subOpt;
    }

    /**
     * Returns the option's value as a boolean. If there is no current value,
     * this method will return false.
     */
    public boolean getBooleanOption(String optionName) {
        return this.getBooleanOption(optionName, false);
    }

    public boolean getBooleanOption(String optionName, boolean defaultValue) {
        String val = getOptValue(optionName);
        // Boolean.valueOf gives true only for "true" ignoring case; any other text reads as false.
        return val != null ? Boolean.valueOf(val).booleanValue() : defaultValue;
    }

    public int getIntegerOption(String optionName) throws IllegalArgumentException {
        return this.getIntegerOption(optionName, 0);
    }

    public int getIntegerOption(String optionName, int defaultValue) throws IllegalArgumentException {
        String val = getOptValue(optionName);
        if (val != null) {
            try {
                // Integer.decode accepts a 0x, 0X or # prefix for hex and a leading 0 for octal,
                // so "010" yields 8.
                return Integer.decode(val).intValue();
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Couldn't get integer value for " + optionName + ": " + nfe);
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * This method sets the flag-like option specified by optionName to the
     * boolean value specified. If value is true, then setOption will
     * insure that hasOption(name) will return true. If value is false, it
     * will insure that hasOption(name) returns false, regardless of
     * previous state. Calling this method repeatedly on a flag with the
     * same value is allowed.
     * Throws BadOptionException if optionName is undeclared or
     * isn't a flag option.
     */
    public void setFlag(String optionName, boolean value) throws BadOptionException {
        Option theOpt = (Option) options.get(dealias(optionName));

        if (theOpt == null) {
            throw new BadOptionException("Can't set undeclared option " + optionName);
        }

        if (theOpt.type != BOOL_FLAG) {
            throw new BadOptionException(optionName + " isn't a flag option.");
        }

        // A false value removes the entry, so hasOption turns false again and a saved script omits
        // the flag.
        if (value) {
            theOpt.value = "true";
            values.put(dealias(optionName), theOpt);
        } else {
            theOpt.value = null;
            values.remove(dealias(optionName));
        }

    }

    /**
     * This method sets the option value to be used in future calls to
     * getOption with optionName. This allows one to change the value of a
     * parsed object after it has been parsed or impose a value on an
     * object that was not specified as part of the command string. If the
     * object has not yet been declared, a BadOptionException will be thrown.
     */
    public void setOption(String optionName, String value) throws BadOptionException {
        Option theOpt = (Option) options.get(dealias(optionName));

        if (theOpt == null) {
            throw new BadOptionException("Can't set undeclared option " + optionName);
        }

        // A null value still marks the option as present: hasOption returns true while getOption
        // returns null.
        theOpt.value = value;
        values.put(dealias(optionName), theOpt);
    }

    /**
     * Sets a notation as to the proper way to invoke java for the commands
     * for this Getopt instance.
     */
    public void setJava(String javaCommand) {
        java = javaCommand;
    }

    public void setUsageHeader(String header) {
        // Trailing CR and LF are stripped because fullUsageMessage adds two line separators after
        // the header. A null header throws NullPointerException.
        while (header.endsWith("\n") || header.endsWith("\r")) {
            header = header.substring(0, header.length() - 1);
        }

        usageHeader = header;
    }

    public void setUsageArgs(String args) {
        this.usageArgs = args;
    }

    public String getUsageHeader() {
        return usageHeader;
    }

    public String getUsageArgs() {
        return usageArgs;
    }

    public void setUsageFooter(String footer) {
        usageFooter = footer;
    }

    public void usageError(String message) {
        System.out.println(fullUsageMessage(message));
    }

    public void usageError(String message, boolean showAdvancedOpts) {
        System.out.println(fullUsageMessage(message, showAdvancedOpts));
    }

    /**
     * Writes to stderr and exits with status 1; the usageError variants only print to stdout.
     */
    public void usageAndExit(String msg) {
        System.err.println(fullUsageMessage(msg));
        System.exit(1);
    }

    public void usageAndExit(String msg, boolean showAdvancedOpts) {
        System.err.println(fullUsageMessage(msg, showAdvancedOpts));
        System.exit(1);
    }

    public String fullUsageMessage(String msg) {
        return this.fullUsageMessage(msg, false);
    }

    public String fullUsageMessage(String msg, boolean showAdvancedOpts) {
        StringBuffer message = new StringBuffer();
        if (usageHeader != null) {
            message.append(usageHeader).append(EOL).append(EOL);
        }

        message.append("Usage: ").append(java).append(" ").append(msg).append(" [options] ");
        if (usageArgs != null) {
            message.append(usageArgs);
        }

        message.append(EOL).append(EOL).append("where options include:").append(EOL).append(this.usageMessage(showAdvancedOpts));
        // The footer is appended with no separator of its own; usageMessage output already ends
        // with a line separator.
        if (usageFooter != null) {
            message.append(usageFooter);
        }

        return message.toString();
    }

    public String usageMessage() {
        return this.usageMessage(false);
    }

    public String usageMessage(boolean showAdvancedOpts) {
        int maxCol = 45;
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer();
        String onecolshortFmt = "    -%-16s %-45s" + lineSeparator;
        String onecol2Fmt = "%-21s %-45s" + lineSeparator;
        String oneCol = null;
        Object[] fmtArgs = new Object[2];
        int orderSize = order.size();

        for (int i = 0; i < orderSize; ++i) {
            String name = (String) order.elementAt(i);
            Option option = (Option) options.get(name);
            if (!option.isPrivate && (!option.isAdvanced || showAdvancedOpts)) {
                String paramName = option.paramName;
                String docStr = option.docString;
                fmtArgs[0] = name + option.paramString();
                // Column budget is 67 minus the name-plus-parameter width, capped at 45. For
                // example, a 30-character "name param" leaves 37 columns for the first line of
                // documentation.
                maxCol = 67 - ((String) fmtArgs[0]).length();
                if (maxCol > 45) {
                    maxCol = 45;
                }

                String onecolFmt = "    -%-16s %-" + maxCol + "s" + lineSeparator;
                if (docStr.length() <= maxCol) {
                    fmtArgs[1] = docStr;
                    message.append(Sprintf.sprintf(onecolFmt, fmtArgs));
                } else {
                    oneCol = this.getFront(docStr, maxCol);
                    fmtArgs[1] = oneCol.trim();
                    message.append(Sprintf.sprintf(onecolFmt, fmtArgs));
                    // Continuation lines pad the empty first column to 21, so wrapped text lines
                    // up with the 22nd column of the first line: four spaces, the dash, a 16-wide
                    // name and a space.
                    fmtArgs[0] = "";

                    // Each pass drops the piece just printed and trims, so the loop ends once
                    // docStr is empty.
                    while (docStr.length() > 0) {
                        docStr = docStr.substring(oneCol.length()).trim();
                        oneCol = this.getFront(docStr, 45);
                        if (oneCol.length() > 0) {
                            fmtArgs[1] = oneCol;
                            message.append(Sprintf.sprintf(onecol2Fmt, fmtArgs));
                        }
                    }
                }
            }
        }

        return message.toString();
    }

    private String getOptValue(String optionName) {
        Option theOpt = (Option) values.get(dealias(optionName));
        return theOpt == null ? null : theOpt.value;
    }

    private String getFront(String str, int maxLength) {
        if (maxLength > str.length()) {
            return str;
        } else {
            BreakIterator iter = BreakIterator.getLineInstance();
            iter.setText(str);
            int start = iter.first();

            int end;
            // Walks line-break opportunities and keeps the last one within maxLength. If the text
            // before the break ends in '-', it steps back one break so a hyphenated word is not
            // split. If no break is found, the whole string is returned.
            for (end = iter.next(); end != maxLength && end != -1; end = iter.next()) {
                if (end - start > maxLength) {
                    end = iter.previous();
                    break;
                }
            }

            if (end != 0 && str.charAt(end - 1) == '-') {
                end = iter.previous();
            }

            return start == end ? str : str.substring(start, end);
        }
    }

    /**
     * Lookup ignores case. optionNameMap maps the lower-cased form to the declared option name or
     * alias, and an alias is then mapped to its real option.
     */
    private String resolveName(String match) {
        match = match.toLowerCase();
        String name = (String) optionNameMap.get(match);
        if (name != null) {
            if (options.containsKey(name)) {
                return name;
            }

            name = (String) alias2real.get(name);
            if (name != null) {
                return name;
            }
        }

        // The prefix scan runs only when a compound-style option exists. Hashtable enumeration
        // order is unspecified, so if two compound names are prefixes of the same key, which one
        // wins is not fixed.
        if (numCompound > 0) {
            Enumeration optionEnum = options.elements();

            while (optionEnum.hasMoreElements()) {
                Option opt = (Option) optionEnum.nextElement();
                String compoundKey = opt.name;
                // Matching is by prefix and ignores case, so with an ARG_FLAG named "D" the key
                // "Dfoo=1" resolves to "D". ARG_N_FLAG is counted in numCompound but is never
                // matched by prefix here.
                if (match.startsWith(compoundKey.toLowerCase())) {
                    switch (opt.type) {
                        case COMPOSITE:
                        case ARG_FLAG:
                        case MULTI_FLAG:
                            return compoundKey;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Exact-case lookup only. A name that is neither declared nor a known alias is returned
     * unchanged.
     */
    private String dealias(String name) {
        if (options.containsKey(name)) {
            return name;
        } else {
            String types = (String) alias2real.get(name);
            return types == null ? name : types;
        }
    }

    private String[] asCommandArray(String optionPrefix, String optionNames) {
        Enumeration nameEnum;
        // optionNames is comma-separated and each entry must be a declared name; aliases are not
        // resolved. With no names, every set option is written in Hashtable order, which is
        // unspecified.
        if (optionNames != null) {
            StringTokenizer eltTokenizer = new StringTokenizer(optionNames, ",");
            nameEnum = eltTokenizer;
        } else {
            nameEnum = values.keys();
        }

        ArrayList commands = new ArrayList();

        while (nameEnum.hasMoreElements()) {
            String name = (String) nameEnum.nextElement();
            Option theOpt = (Option) options.get(name);
            // A non-null prefix adds "-prefix" before each option's arguments; the public
            // overloads always pass null.
            if (optionPrefix != null) {
                commands.add("-" + optionPrefix);
            }

            String[] sub = theOpt.toArgArray();

            for (int i = 0; i < sub.length; ++i) {
                commands.add(sub[i]);
            }
        }

        return (String[]) commands.toArray(new String[commands.size()]);
    }

    private String asCommandLine(String optionPrefix, String optionNames) {
        Enumeration nameEnum;
        if (optionNames != null) {
            StringTokenizer eltTokenizer = new StringTokenizer(optionNames, ",");
            nameEnum = eltTokenizer;
        } else {
            nameEnum = values.keys();
        }

        StringBuffer cl = new StringBuffer();

        while (nameEnum.hasMoreElements()) {
            String name = (String) nameEnum.nextElement();
            Option theOpt = (Option) options.get(name);
            if (optionPrefix != null) {
                cl.append("-").append(optionPrefix);
            }

            cl.append(theOpt.toCommandLine());
            // Options are separated by single spaces, with none after the last.
            if (nameEnum.hasMoreElements()) {
                cl.append(" ");
            }
        }

        return cl.toString();
    }

    /**
     * Blocks the calling thread until the window is closed. It is reached from grok, so grok with
     * -gui must not run on the Swing event dispatch thread, or windowClosing can never deliver the
     * notify. An interrupt ends the wait silently.
     */
    private void editor() {
        JFrame popUp = new JFrame("Command-line Options Editor");
        final Object GUI = new Object();
        popUp.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                synchronized (GUI) {
                    GUI.notify();
                }

            }
        });
        // The constants are VERTICAL_SCROLLBAR_AS_NEEDED and HORIZONTAL_SCROLLBAR_AS_NEEDED.
        JScrollPane scrollBars = new JScrollPane(this.createEditPane(), 20, 30);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenWidth = (int) screenSize.getWidth();
        int screenHeight = (int) screenSize.getHeight();
        int frameWidth;
        int frameHeight;
        if (screenWidth >= 1600) {
            frameWidth = 1280;
            frameHeight = 1024;
        } else if (screenWidth >= 1280) {
            frameWidth = 1024;
            frameHeight = 768;
        } else if (screenWidth >= 1024) {
            frameWidth = 800;
            frameHeight = 600;
        } else if (screenWidth >= 800) {
            frameWidth = 640;
            frameHeight = 480;
        } else {
            frameWidth = 320;
            frameHeight = 240;
        }

        // Centres the frame. For example, on a 1920x1080 screen a 1280x1024 frame is placed at
        // (320, 28).
        popUp.setBounds((screenWidth - frameWidth) / 2, (screenHeight - frameHeight) / 2, frameWidth, frameHeight);
        popUp.setContentPane(scrollBars);
        popUp.setVisible(true);
        // Block until the editor window is closed
        synchronized (GUI) {
            try {
                GUI.wait();
            } catch (InterruptedException ie) {
                ;
            }
        }

        this.saveDefaults();
        System.out.println("Command line arguments:");
        System.out.println(this.asCommandLine());
    }

    /**
     * Keys must match declared names exactly; aliases and other case spellings are ignored. Flags
     * are set only for "true" ignoring case and are cleared otherwise. Rejected options are
     * skipped.
     */
    private void loadArguments(Properties p) {
        Enumeration e = p.keys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Option option = (Option) options.get(key);

            try {
                if (option != null) {
                    if (option.type == BOOL_FLAG) {
                        this.setFlag(key, (new Boolean(p.getProperty(key))).booleanValue());
                    } else {
                        this.setOption(key, p.getProperty(key));
                    }
                }
            } catch (BadOptionException boe) {
                ;
            }
        }

    }

    private void loadDefaults() {
        File home = new File(System.getProperty("user.home"));
        if (home.exists()) {
            File defaultsFile = new File(home, ".getopt_defaults");
            if (defaultsFile.exists()) {
                try {
                    defaults.load(new FileInputStream(defaultsFile));
                    this.loadArguments(defaults);
                } catch (IOException ioe) {
                    ;
                }
            }

        }
    }

    private void saveDefaults() {
        File home = new File(System.getProperty("user.home"));
        if (home.exists()) {
            File defaultsFile = new File(home, ".getopt_defaults");

            try {
                FileOutputStream out = new FileOutputStream(defaultsFile);
                defaults.store(out, "# defaults for command-line gui helper");
                out.close();
            } catch (IOException ioe) {
                ;
            }

        }
    }

    private void loadScript(String script) {
        try {
            Properties p = new Properties();
            p.load(new FileInputStream(script));
            this.loadArguments(p);
        } catch (IOException ioe) {
            throw new IllegalArgumentException("Couldn't load script " + script + ": " + ioe);
        }

    }

    private void saveScript(String script) {
        File myFile = new File(script);

        try {
            Properties p = new Properties();
            Enumeration e = order.elements();

            while (true) {
                while (true) {
                    if (!e.hasMoreElements()) {
                        p.store(new FileOutputStream(myFile), "argument script");
                        break;
                    }

                    String key = (String) e.nextElement();
                    Option option = (Option) options.get(key);
                    // The script options are left out so that loading a saved script does not load
                    // or save another one. Flags are stored only when set, and other options only
                    // when they have a non-empty value.
                    if (!key.equals("savescript") && !key.equals("script")) {
                        if (option.type == BOOL_FLAG) {
                            if (this.hasOption(key)) {
                                p.put(key, "true");
                            }
                        } else {
                            String option1 = this.getOption(key);
                            if (option1 != null && !option1.equals("")) {
                                p.put(key, option1);
                            }
                        }
                    }
                }
                break;
            }
        } catch (IOException ioe) {
            ;
        }

    }

    private JPanel createEditPane() {
        // Defaults are loaded before the rows are built, so stored entries already show in the
        // fields and in the default check boxes.
        this.loadDefaults();
        JPanel editPanel = new JPanel();
        editPanel.setLayout(new GridBagLayout());
        int freeRow = 1;
        Insets insets = new Insets(3, 3, 3, 3);
        GridBagConstraints leftRight = new GridBagConstraints();
        leftRight.weightx = 1.0D;
        // Anchor 17 is GridBagConstraints.WEST. gridwidth 0 on lastCol is REMAINDER, which ends
        // each row.
        leftRight.anchor = 17;
        leftRight.insets = insets;
        GridBagConstraints rightSide = new GridBagConstraints();
        rightSide.weightx = 1.0D;
        rightSide.anchor = 17;
        rightSide.insets = insets;
        GridBagConstraints lastCol = new GridBagConstraints();
        lastCol.weightx = 1.0D;
        lastCol.gridwidth = 0;
        lastCol.anchor = 17;
        lastCol.insets = insets;
        editPanel.add(new JLabel("Script name:"), leftRight);
        final JTextField scriptName = new JTextField(10);
        editPanel.add(scriptName, rightSide);
        JButton saveScript = new JButton("Save");
        saveScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Getopt2.this.saveScript(scriptName.getText());
            }
        });
        editPanel.add(saveScript, lastCol);

        Enumeration e = order.elements();
        while (e.hasMoreElements()) {
            final String key = (String) e.nextElement();
            // Don't let the editor check the GUI option
            if (key.equals("gui")) {
                try {
                    this.setFlag(key, false);
                } catch (BadOptionException boe) {
                    ;
                }
                continue;
            }
            // Don't let the editor load a script option
            if (key.equals("script")) {
                continue;
            }
            Option option = (Option) options.get(key);
            editPanel.add(new JLabel(key), leftRight);
            JCheckBox tempCheck;
            if (option.type == BOOL_FLAG) {
                tempCheck = new JCheckBox();
                tempCheck.setSelected(this.hasOption(key));
                ItemListener l1 = new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        try {
                            // State change 1 is ItemEvent.SELECTED.
                            Getopt2.this.setFlag(key, e.getStateChange() == 1);
                        } catch (BadOptionException boe) {
                            ;
                        }

                    }
                };
                tempCheck.addItemListener(l1);
                editPanel.add(tempCheck, rightSide);
            } else {
                final JTextField tempField;
                // An option named "password" is edited in a masked field.
                if (key.equals("password")) {
                    tempField = new JPasswordField(10);
                } else {
                    tempField = new JTextField(10);
                }

                String tooltip = this.getOption(key);
                if (tooltip != null) {
                    tempField.setText(tooltip);
                }

                // One handler serves every DocumentListener method: insert, remove and change.
                // Each of them copies the whole field text into the option.
                InvocationHandler editListener = new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        try {
                            Getopt2.this.setOption(key, tempField.getText());
                        } catch (BadOptionException boe) {
                            ;
                        }

                        return null;
                    }
                };
                DocumentListener dl = (DocumentListener) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{DocumentListener.class}, editListener);
                tempField.getDocument().addDocumentListener(dl);
                editPanel.add(tempField, rightSide);
            }

            // This second box marks the key as a default. Checked keys are stored with the value
            // they hold when checked in ~/.getopt_defaults when the editor closes.
            tempCheck = new JCheckBox();
            tempCheck.setSelected(defaults.get(key) != null);
            ItemListener defaultCheck = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == 1) {
                        Option opt = (Option) options.get(key);
                        defaults.put(key, opt.type == BOOL_FLAG ? String.valueOf(Getopt2.this.hasOption(key)) : Getopt2.this.getOption(key, ""));
                    } else {
                        defaults.remove(key);
                    }

                }
            };
            tempCheck.addItemListener(defaultCheck);
            editPanel.add(tempCheck, rightSide);
            String docLabel = "<html><p>" + option.docString + "</p></html>";
            editPanel.add(new JLabel(docLabel), lastCol);
        }

        return editPanel;
    }
}
