package com.bea.utils.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Text helpers for ProcessParser. The license file is free-form text: its lines are chained into
 * one string, comment blocks are cut out, and what is left is a list of groups, one per product
 * and release, each holding the signed entries of its components:
 *
 * <pre>
 * /* a comment block, which may span lines *&#47;
 * group product="WebLogic Platform" release="8.1" {
 *     component="SSL/Domestic" type="SDK" expiration="never" ip="any" units="unlimited"
 *         serial="..." signature="...";
 * }
 * </pre>
 *
 * A value is written in double quotes and holds no double quote. Entries end with ';'. A group
 * must name its product and release; an entry must name its component, type and signature, which
 * the signature and generation checks read.
 */
final class ProcessParserHelper {

    private static final String GROUP = "group";
    private static final String COMMENT_START = "/*";
    private static final String COMMENT_END = "*/";

    private ProcessParserHelper() {
    }

    /**
     * Reads every line and chains them into one string, separated by single spaces.
     */
    static String getChainedStr(InputStreamReader isr) throws IOException {
        BufferedReader in = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = in.readLine()) != null) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Cuts out every comment block outside quoted values; an unclosed block is an error.
     */
    static String inMemoryRemoveCommentBlocks(String str) {
        StringBuffer sb = new StringBuffer();
        boolean quoted = false;
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if (!quoted && str.startsWith(COMMENT_START, i)) {
                int end = str.indexOf(COMMENT_END, i + COMMENT_START.length());
                if (end < 0)
                    throw new IllegalArgumentException("Unclosed comment block");
                sb.append(' ');
                i = end + COMMENT_END.length();
                continue;
            }
            if (c == '"')
                quoted = !quoted;
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Splits the text into group strings, each the text after the word "group" up to and
     * including its closing brace. Every group and entry is checked here, so the other helpers
     * can read the strings without failing.
     */
    static List getGroupList(String str) {
        List groups = new ArrayList();
        int i = 0;
        while (true) {
            i = skipSpace(str, i);
            if (i == str.length())
                break;
            if (!str.startsWith(GROUP, i) || !Character.isWhitespace(charAt(str, i + GROUP.length())))
                throw new IllegalArgumentException("Expected a group at " + i);
            int start = i + GROUP.length();
            int open = indexOutsideQuotes(str, '{', start);
            int close = open < 0 ? -1 : indexOutsideQuotes(str, '}', open + 1);
            if (close < 0)
                throw new IllegalArgumentException("Unclosed group at " + i);
            String pstr = str.substring(start, close + 1).trim();
            if (getProduct(pstr) == null || getRelease(pstr) == null)
                throw new IllegalArgumentException("Group without product or release at " + i);
            List components = getComponentList(pstr);
            for (int j = 0; j < components.size(); j++) {
                Properties p = getComponentProp((String) components.get(j));
                if (p.getProperty(Process.COMPONENT) == null || p.getProperty(Process.TYPE) == null
                        || p.getProperty(Process.SIGNATURE) == null)
                    throw new IllegalArgumentException("Incomplete entry in group at " + i);
            }
            groups.add(pstr);
            i = close + 1;
        }
        return groups;
    }

    /**
     * The first group string naming this product and release, or null.
     */
    static String getGroup(String product, String release, List groupList) {
        for (int i = 0; i < groupList.size(); i++) {
            String pstr = (String) groupList.get(i);
            if (product != null && product.equals(getProduct(pstr))
                    && release != null && release.equals(getRelease(pstr)))
                return pstr;
        }
        return null;
    }

    static String getProduct(String pstr) {
        return header(pstr).getProperty("product");
    }

    static String getRelease(String pstr) {
        return header(pstr).getProperty("release");
    }

    /**
     * The entry strings of a group, in file order, without their ending ';'.
     */
    static List getComponentList(String pstr) {
        int open = indexOutsideQuotes(pstr, '{', 0);
        int close = indexOutsideQuotes(pstr, '}', open + 1);
        String body = pstr.substring(open + 1, close);
        List list = new ArrayList();
        int start = 0;
        int end;
        while ((end = indexOutsideQuotes(body, ';', start)) >= 0) {
            list.add(body.substring(start, end).trim());
            start = end + 1;
        }
        if (body.substring(start).trim().length() > 0)
            throw new IllegalArgumentException("Entry without ';'");
        return list;
    }

    /**
     * Reads the name="value" pairs of an entry.
     */
    static Properties getComponentProp(String cstr) {
        Properties prop = new Properties();
        int i = skipSpace(cstr, 0);
        while (i < cstr.length()) {
            int eq = cstr.indexOf('=', i);
            if (eq < 0 || charAt(cstr, eq + 1) != '"')
                throw new IllegalArgumentException("Expected name=\"value\" at " + i);
            String name = cstr.substring(i, eq);
            for (int k = 0; k < name.length(); k++) {
                if (!Character.isLetterOrDigit(name.charAt(k)) && name.charAt(k) != '_')
                    throw new IllegalArgumentException("Bad name at " + i);
            }
            int endq = cstr.indexOf('"', eq + 2);
            if (name.length() == 0 || endq < 0)
                throw new IllegalArgumentException("Bad pair at " + i);
            prop.setProperty(name, cstr.substring(eq + 2, endq));
            i = skipSpace(cstr, endq + 1);
        }
        return prop;
    }

    private static Properties header(String pstr) {
        return getComponentProp(pstr.substring(0, indexOutsideQuotes(pstr, '{', 0)));
    }

    private static int indexOutsideQuotes(String s, char c, int from) {
        boolean quoted = false;
        for (int i = from; i < s.length(); i++) {
            char x = s.charAt(i);
            if (x == '"')
                quoted = !quoted;
            else if (x == c && !quoted)
                return i;
        }
        return -1;
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        return i;
    }

    private static char charAt(String s, int i) {
        return i < s.length() ? s.charAt(i) : '\0';
    }
}
