// Part of the stand-in for the app's API server (see ApiServer): the DLS and NTS addresses that
// SearchRigBaseDialog builds, in canonical form, and the approximate centre of a DLS subdivision.
package apistub;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Geo {
    /** LSD-SEC-TWP-RGE W MER, e.g. 06-12-049-07W5. */
    static final Pattern DLS = Pattern.compile("(\\d{1,2})-(\\d{1,2})-(\\d{1,3})-(\\d{1,2})W(\\d)", Pattern.CASE_INSENSITIVE);
    /** Quarter-unit-block / map-letter-sheet, e.g. d-096-H/094-A-16. */
    static final Pattern NTS = Pattern.compile("([A-D])-(\\d{1,3})-([A-L])/(\\d{3})-([A-P])-(\\d{1,2})", Pattern.CASE_INSENSITIVE);
    /** A township is 6 miles square. */
    private static final double TOWNSHIP_KM = 9.656;

    private Geo() {}

    /** The canonical DLS address, or null when the text is not a valid one. */
    static String dls(String text) {
        Matcher m = text == null ? null : DLS.matcher(text.trim());
        if (m == null || !m.matches()) return null;
        int lsd = group(m, 1), sec = group(m, 2), twp = group(m, 3), rge = group(m, 4), mer = group(m, 5);
        if (lsd < 1 || lsd > 16 || sec < 1 || sec > 36 || twp < 1 || twp > 126 || rge < 1 || rge > 34 || mer < 1 || mer > 6) return null;
        return String.format(Locale.US, "%02d-%02d-%03d-%02dW%d", lsd, sec, twp, rge, mer);
    }

    /** The canonical NTS address, or null when the text is not a valid one. */
    static String nts(String text) {
        Matcher m = text == null ? null : NTS.matcher(text.trim());
        if (m == null || !m.matches()) return null;
        int unit = group(m, 2), sheet = group(m, 6);
        if (unit < 1 || unit > 100 || sheet < 1 || sheet > 16) return null;
        return String.format(Locale.US, "%s-%03d-%s/%03d-%s-%02d", m.group(1).toLowerCase(Locale.US), unit,
                m.group(3).toUpperCase(Locale.US), group(m, 4), m.group(5).toUpperCase(Locale.US), sheet);
    }

    /**
     * Townships count north from 49°N and ranges west from the meridian; sections (6 x 6) and
     * legal subdivisions (4 x 4) snake from the south-east corner.
     */
    static double[] dlsCentre(String address) {
        Matcher m = DLS.matcher(dls(address));
        m.matches();
        int lsd = group(m, 1) - 1, sec = group(m, 2) - 1, twp = group(m, 3), rge = group(m, 4), mer = group(m, 5);
        int secRow = sec / 6, secCol = secRow % 2 == 0 ? sec % 6 : 5 - sec % 6;
        int lsdRow = lsd / 4, lsdCol = lsdRow % 2 == 0 ? lsd % 4 : 3 - lsd % 4;
        double north = twp - 1 + (secRow + (lsdRow + 0.5) / 4) / 6;
        double west = rge - 1 + (secCol + (lsdCol + 0.5) / 4) / 6;
        double lat = 49 + north * TOWNSHIP_KM / 111.2;
        double meridian = mer == 1 ? 97.4578 : 102 + (mer - 2) * 4;
        double lng = -(meridian + west * TOWNSHIP_KM / (111.32 * Math.cos(Math.toRadians(lat))));
        return new double[]{Math.round(lat * 1e5) / 1e5, Math.round(lng * 1e5) / 1e5};
    }

    private static int group(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }
}
