/*
 * Orders dotted version strings part by part and returns -1, 0 or 1. Parts are compared as
 * integers when both parse, and otherwise by a mix of digit runs and characters. Missing trailing
 * parts count as "0", so "4.4" equals "4.4.0".
 */
package com.ralrelix.internal.util;

public final class VersionComparator
{

    /**
     * Compares two version strings.
     * <p>
     * Use this instead of String.compareTo() for a non-lexicographical comparison that works for version strings. e.g.
     * "1.10".compareTo("1.6").
     *
     * @param v1 A string of alphanumeric characters separated by dots.
     * @param v2 A string of alphanumeric characters separated by dots.
     * @return The result is a negative integer if v1 &lt; v2, positive if v1 &gt; v2 or zero if v1 = v2.
     */
    public static Integer compareVersions(String v1, String v2)
    {
        // A null v1 sorts before everything. v2 must not be null.
        if (v1 == null)
        {
            return -1;
        }
        // Splits on literal dots; "4.4.3" gives the parts 4, 4 and 3.
        final String[] thisParts = v1.split("\\.");
        final String[] thatParts = v2.split("\\.");
        final int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++)
        {
            // When comparing "4.4" with "4.4.3", index 2 compares "0" with "3" and gives -1.
            final String thisPart = (i < thisParts.length) ? thisParts[i] : "0";
            final String thatPart = (i < thatParts.length) ? thatParts[i] : "0";

            int result = 0;
            // Identical part strings move on to the next index without being parsed.
            if (!thisPart.equals(thatPart))
            {
                try
                {
                    // "10" against "6" gives 1, where String.compareTo would give -1.
                    result = Integer.valueOf(thisPart).compareTo(Integer.valueOf(thatPart));
                }
                catch (NumberFormatException e)
                {
                    // Reached when either part is not a plain integer, such as "3a" or "3_r1".
                    // Every character other than a letter, digit or dot is dropped, so "3_r1"
                    // becomes "3r1". The parameters are reused to hold the cleaned parts.
                    v1 = thisPart.replaceAll("[^\\da-zA-Z.]", "");
                    v2 = thatPart.replaceAll("[^\\da-zA-Z.]", "");
                    // do the compare if neither set is null
                    if ((v1 == null) && (v2 == null))
                    {
                        result = 0;
                    }
                    else if (v1 == null)
                    {
                        result = 1;
                    }
                    else if (v2 == null)
                    {
                        result = -1;
                    }
                    else
                    {
                        final int len1 = v1.length();
                        final int len2 = v2.length();
                        int k1 = 0, k2 = 0;
                        boolean decided = false;
                        while ((k1 < len1) && (k2 < len2))
                        {
                            char c1 = v1.charAt(k1);
                            char c2 = v2.charAt(k2);
                            // When either character is not a digit, the two are compared
                            // case-insensitively by character code. "rc" against "beta" is decided
                            // at 'r' minus 'b', so the first is greater.
                            if ((c1 < '0') || (c1 > '9') ||
                                    (c2 < '0') || (c2 > '9'))
                            {
                                c1 = Character.toLowerCase(c1);
                                c2 = Character.toLowerCase(c2);
                                if (c1 != c2)
                                {
                                    result = c1 - c2;
                                    decided = true;
                                    break;
                                }
                                k1++;
                                k2++;
                            }
                            else
                            {
                                // Both sides are at a digit, so the whole digit run on each side
                                // is read as one number: "3a10" against "3a9" compares 10 with 9.
                                long v1num = 0, v2num = 0;
                                while (k1 < len1 && v1.charAt(k1) >= '0' && v1.charAt(k1) <= '9')
                                {
                                    v1num *= 10;
                                    v1num += v1.charAt(k1++) - '0';
                                }
                                while (k2 < len2 && v2.charAt(k2) >= '0' && v2.charAt(k2) <= '9')
                                {
                                    v2num *= 10;
                                    v2num += v2.charAt(k2++) - '0';
                                }
                                if (v1num < v2num)
                                {
                                    result = -1;
                                    decided = true;
                                    break;
                                }
                                if (v2num < v1num)
                                {
                                    result = 1;
                                    decided = true;
                                    break;
                                }
                            }
                        }
                        // When one side runs out first, the side with characters left is greater.
                        // "3" against "3a" leaves 0 and 1, so v1 is smaller. If both finish
                        // together, result stays 0 and the next part is compared.
                        if (!decided)
                        {
                            // the part with more characters left over is the greater one
                            result = (len1 - k1) - (len2 - k2);
                        }
                    }

                }
                if (result != 0)
                {
                    // signum reduces character differences such as 16 to 1.
                    return Integer.signum(result);
                }
            }
        }
        // Reached when every part compared equal.
        return 0;
    }
}
