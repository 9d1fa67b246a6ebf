/*
 * Text helpers for decoding HTML character references and joining arrays with a separator.
 * unescapeHtml3 handles the named references in a fixed table plus decimal and hex numeric
 * references. It scans the input once and copies it into a writer only after the first reference
 * is decoded. Input with nothing to decode is returned as the same string. Unknown or malformed
 * references are left in place as literal text.
 */
package com.ixvotec.twitchswitch.helpers;

import java.io.StringWriter;
import java.util.HashMap;

public class StringUtils
{
    /**
     * Each row pairs a character with its reference name. The static block turns the table into a
     * name-to-character map, so lookups are case-sensitive and "Agrave" and "agrave" give
     * different letters.
     */
    private static final String[][] ESCAPES = {
        {"\"", "quot"},
        {"&", "amp"},
        {"<", "lt"},
        {">", "gt"},
        {"\u00a0", "nbsp"},
        {"\u00a1", "iexcl"},
        {"\u00a2", "cent"},
        {"\u00a3", "pound"},
        {"\u00a4", "curren"},
        {"\u00a5", "yen"},
        {"\u00a6", "brvbar"},
        {"\u00a7", "sect"},
        {"\u00a8", "uml"},
        {"\u00a9", "copy"},
        {"\u00aa", "ordf"},
        {"\u00ab", "laquo"},
        {"\u00ac", "not"},
        {"\u00ad", "shy"},
        {"\u00ae", "reg"},
        {"\u00af", "macr"},
        {"\u00b0", "deg"},
        {"\u00b1", "plusmn"},
        {"\u00b2", "sup2"},
        {"\u00b3", "sup3"},
        {"\u00b4", "acute"},
        {"\u00b5", "micro"},
        {"\u00b6", "para"},
        {"\u00b7", "middot"},
        {"\u00b8", "cedil"},
        {"\u00b9", "sup1"},
        {"\u00ba", "ordm"},
        {"\u00bb", "raquo"},
        {"\u00bc", "frac14"},
        {"\u00bd", "frac12"},
        {"\u00be", "frac34"},
        {"\u00bf", "iquest"},
        {"\u00c0", "Agrave"},
        {"\u00c1", "Aacute"},
        {"\u00c2", "Acirc"},
        {"\u00c3", "Atilde"},
        {"\u00c4", "Auml"},
        {"\u00c5", "Aring"},
        {"\u00c6", "AElig"},
        {"\u00c7", "Ccedil"},
        {"\u00c8", "Egrave"},
        {"\u00c9", "Eacute"},
        {"\u00ca", "Ecirc"},
        {"\u00cb", "Euml"},
        {"\u00cc", "Igrave"},
        {"\u00cd", "Iacute"},
        {"\u00ce", "Icirc"},
        {"\u00cf", "Iuml"},
        {"\u00d0", "ETH"},
        {"\u00d1", "Ntilde"},
        {"\u00d2", "Ograve"},
        {"\u00d3", "Oacute"},
        {"\u00d4", "Ocirc"},
        {"\u00d5", "Otilde"},
        {"\u00d6", "Ouml"},
        {"\u00d7", "times"},
        {"\u00d8", "Oslash"},
        {"\u00d9", "Ugrave"},
        {"\u00da", "Uacute"},
        {"\u00db", "Ucirc"},
        {"\u00dc", "Uuml"},
        {"\u00dd", "Yacute"},
        {"\u00de", "THORN"},
        {"\u00df", "szlig"},
        {"\u00e0", "agrave"},
        {"\u00e1", "aacute"},
        {"\u00e2", "acirc"},
        {"\u00e3", "atilde"},
        {"\u00e4", "auml"},
        {"\u00e5", "aring"},
        {"\u00e6", "aelig"},
        {"\u00e7", "ccedil"},
        {"\u00e8", "egrave"},
        {"\u00e9", "eacute"},
        {"\u00ea", "ecirc"},
        {"\u00eb", "euml"},
        {"\u00ec", "igrave"},
        {"\u00ed", "iacute"},
        {"\u00ee", "icirc"},
        {"\u00ef", "iuml"},
        {"\u00f0", "eth"},
        {"\u00f1", "ntilde"},
        {"\u00f2", "ograve"},
        {"\u00f3", "oacute"},
        {"\u00f4", "ocirc"},
        {"\u00f5", "otilde"},
        {"\u00f6", "ouml"},
        {"\u00f7", "divide"},
        {"\u00f8", "oslash"},
        {"\u00f9", "ugrave"},
        {"\u00fa", "uacute"},
        {"\u00fb", "ucirc"},
        {"\u00fc", "uuml"},
        {"\u00fd", "yacute"},
        {"\u00fe", "thorn"},
        {"\u00ff", "yuml"}
    };

    private static final HashMap<String, CharSequence> lookupMap;
    /**
     * Bounds on the text between '&' and ';': at least 2 characters, at most 6.
     */
    private static final int MIN_ESCAPE = 2;
    private static final int MAX_ESCAPE = 6;

    static {
        lookupMap = new HashMap<String, CharSequence>();
        for (final CharSequence[] seq : ESCAPES) {
            lookupMap.put(seq[1].toString(), seq[0]);
        }
    }

    public static final String unescapeHtml3(String string) {
        StringWriter writer = null;
        int len = string.length();
        // i is always the index just after a candidate '&', and st is the start of the input not
        // yet copied to the writer.
        int i = 1;
        int st = 0;
        while (true) {
            while (i < len && string.charAt(i-1) != '&') {
                ++i;
            }
            // Also stops when '&' is the last character, since no reference can follow it.
            if (i >= len) {
                break;
            }
            int j = i;
            // Scans for ';' at most MAX_ESCAPE + 1 positions past i, which limits numeric
            // references too. "&#99999;" fits, but "&#x1F600;" has a 7-character body and is left
            // undecoded.
            while (j < len && j < i+MAX_ESCAPE+1 && string.charAt(j) != ';') {
                ++j;
            }
            // Skips this '&' in three cases: no ';' follows it, the body is under 2 characters as
            // in "&a;", or no ';' appears within the window.
            if (j == len || j < i+MIN_ESCAPE || j == i+MAX_ESCAPE+1) {
                ++i;
            }
            else {
                // For example, in "&#65;" i=1 and j=4, so the body is "#65", which decodes to 'A'.
                // The next scan resumes at 5.
                String entityContent = string.substring(i, j);
                CharSequence value;
                boolean processed = false;
                try {
                    if (entityContent.charAt(0) == '#') {
                        int radix = 10;
                        // Safe because the body has at least 2 characters. "&#x;" leaves an empty
                        // number, which throws NumberFormatException and is skipped.
                        char firstChar = entityContent.charAt(1);
                        int offset = 1;
                        if (firstChar == 'x' || firstChar == 'X') {
                            radix = 16;
                            offset = 2;
                        }
                        final int entityValue = Integer.parseInt(entityContent.substring(offset), radix);
                        processed = true;
                        if (writer == null) {
                            writer = new StringWriter(string.length());
                        }
                        // Copies the literal text between the previous reference and this '&'.
                        writer.append(string.substring(st, i - 1));
                        // With at most 6 body characters, hex references stop at "#xFFFF", so only
                        // decimal values up to 99999 reach this surrogate-pair branch. For
                        // example, "&#99999;" writes two chars.
                        if (entityValue > 65535) {
                            char[] chrs = Character.toChars(entityValue);
                            writer.write(chrs[0]);
                            writer.write(chrs[1]);
                        }
                        else {
                            writer.write(entityValue);
                        }
                    }
                    else {
                        value = lookupMap.get(entityContent);
                        if (value != null) {
                            processed = true;
                            if (writer == null) {
                                writer = new StringWriter(string.length());
                            }
                            writer.append(string.substring(st, i - 1));
                            writer.append(value);
                        }
                        else {
                            // Names not in the table, such as "apos", stay as written.
                            ++i;
                            continue;
                        }
                    }
                }
                catch (final NumberFormatException nfe) {
                    ++i;
                    continue;
                }
                // Always true here, since every other path continues. Resuming after the ';' keeps
                // the decoded text from being rescanned.
                if (processed) {
                    st = j + 1;
                    i = st;
                }
            }
        } 
        // Appends the tail after the last decoded reference.
        if (writer != null) {
            writer.append(string.substring(st, len));
            return writer.toString();
        }
        return string;
    }

    /**
     * Returns null for a null array and an empty string for an empty one. Null elements add
     * nothing, so {"a", null, "b"} with ',' gives "a,,b".
     */
    public static String join(final Object[] array, final char separator) {
        if (array == null) {
            return null;
        }
        final int noOfItems = array.length;
        // The 16 characters per item are only a capacity estimate; the builder grows as needed.
        final StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = 0; i < array.length; ++i) {
            if (i > 0) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }
}
