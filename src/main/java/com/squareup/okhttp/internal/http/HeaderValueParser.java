/*
 * Tokenizes header values for the HTTP cache code. parseHeaderPairs walks a directive string once
 * with a single cursor, uses skipSpaces to step over whitespace before a value, and calls the
 * handler for each pair as soon as it is read. indexOfAny and parseIntClamped are standalone
 * helpers: one finds delimiters, the other reads numbers without throwing.
 */
package com.squareup.okhttp.internal.http;

/**
 * Cache-Control parsing helpers, kept where the package-private HeaderParser is reachable.
 */
public class HeaderValueParser {

    /**
     * Splits a comma-separated directive list, passing null as the value for names without '='.
     * For example, "no-cache, no-store, max-age=60" gives (no-cache,null), (no-store,null),
     * (max-age,"60"). A quoted value ends at the next quote, or at the end of the string if none.
     */
    public static void parseHeaderPairs(String value, HeaderParser.CacheControlHandler handler)
    {
        int pos = 0;

        while (pos < value.length())
        {
            // Grab the parameter name.
            int paramNameStart = pos;
            // The name ends at '=', at ',' or at the end of the string. It is trimmed afterwards,
            // so " max-age " becomes max-age.
            while (pos < value.length() && "=,".indexOf(value.charAt(pos)) == -1)
            {
                pos++;
            }

            String paramName = value.substring(paramNameStart, pos).trim();

            if (pos == value.length() || value.charAt(pos) == ',')
            {
                // We reached the end of this pair, no parameter value present
                pos++;
                // Empty entries are not skipped: "a,,b" calls the handler with an empty name
                // between a and b.
                handler.handle(paramName, null);
                continue;
            }

            // Move to the start of the parameter value.
            pos++;
            // Steps past '=' and any spaces after it. An empty value such as "max-age=" yields ""
            // rather than null.
            pos = skipSpaces(value, pos);
            String paramValue;
            if (pos < value.length() && value.charAt(pos) == '"')
            {
                // Read the quoted parameter value.
                pos++;
                int paramValueStart = pos;
                while (pos < value.length() && "\"".indexOf(value.charAt(pos)) == -1)
                {
                    pos++;
                }

                paramValue = value.substring(paramValueStart, pos);
                // Steps past the closing quote, or one past the end when the quote was missing,
                // which ends the loop.
                pos++;
            }
            else
            {
                // Read the unquoted parameter value.
                int paramValueStart = pos;
                while (pos < value.length() && ",".indexOf(value.charAt(pos)) == -1)
                {
                    pos++;
                }

                // An unquoted value runs up to the next comma or the end and is trimmed, so
                // "max-age = 60 " gives the value 60.
                paramValue = value.substring(paramValueStart, pos).trim();
            }

            handler.handle(paramName, paramValue);
        }
    }

    /**
     * Returns value.length() rather than −1 when none of chars occurs.
     */
    public static int indexOfAny(String value, int startPos, String chars)
    {
        // For example, indexOfAny("a=b,c", 0, ",;") returns 3, while a start of 4 returns 5, the
        // length. A start beyond the end is returned unchanged.
        int pos = startPos;
        for (; pos < value.length(); pos++)
        {
            if (chars.indexOf(value.charAt(pos)) != -1)
            {
                return pos;
            }
        }
        return pos;
    }

        /**
         * Only spaces and tabs are skipped. At the end of the string it returns value.length().
         */
        public static int skipSpaces(String value, int pos)
        {
            char c;
            // For example, skipSpaces("a \t b", 1) returns 4, the index of b.
            while (pos < value.length()
                    && ((c = value.charAt(pos)) == ' ' || c == '\t'))
            {
                pos++;
            }
            return pos;
        }

    /**
     * Values above Integer.MAX_VALUE clamp to it and negatives give 0. Anything Long.parseLong
     * rejects (text, null, out of long range) gives −1. For example, "99999999999" gives
     * 2147483647, "-5" gives 0 and "abc" gives −1.
     */
    public static int parseIntClamped(String value)
    {
        long longValue;
        try
        {
            longValue = Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
        // Parsing as a long first lets values between 2^31 and 2^63−1 clamp instead of failing.
        if (longValue > Integer.MAX_VALUE)
        {
            return Integer.MAX_VALUE;
        }
        else if (longValue < 0)
        {
            return 0;
        }
        return (int) longValue;
    }
}
