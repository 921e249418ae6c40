/*
 * Static helpers for display: icon and colour choice for rigs and wells from status, drilling
 * operation and substance, date text for people and UTC strings, hiding the soft keyboard, and the
 * theme's preferred list item height in pixels. Substance icons come from a map keyed by
 * lower-case substance name, built with the gray pair as its default.
 */
package com.prilalio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import com.google.common.base.Strings;
import com.prilalio.android.R;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.Well;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class UtilityMethods {

    static String dateFormatTemplateFromApi = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    static String currentYearPattern = "MMMMM d 'at' h:mm a";
    static String defaultPattern = "MMMMM d, y 'at' h:mm a";
    static String shortPattern = "MMM d, y";
    /**
     * Each holder pairs a small drawable with a regular one; gray is returned for a null well or
     * one with no drilling operation.
     */
    static IconHolder grayIcons = new IconHolder(R.drawable.unknown, R.drawable.drawable_grey);
    static IconHolder redIcons = new IconHolder(R.drawable.icon_gas, R.drawable.drawable_red_selector);
    static IconHolder greenIcons = new IconHolder(R.drawable.icon_oil, R.drawable.drawable_green_selector);

    /**
     * Keys are lower case because lookups lower-case their input first, and a null substance is
     * looked up as the empty string.
     */
    static DefaultedMap<String, IconHolder> substanceIconMap =
            new DefaultedMap<String, IconHolder>(grayIcons) {{
                put("gas", redIcons);
                put("oil", greenIcons);


            }};


    /**
     * Status is checked before the well: MOVING and DOWN, in any case, pick their icons without
     * looking at the well. A null rig, any other status with no well, or an unmatched well
     * operation all give 0.
     */
    public static int getDrillingOpIcon(Rig rig) {
        int icon = 0;
        if (rig == null) {
            icon = 0;
        } else if (rig.getStatus().equalsIgnoreCase("MOVING")) {
            icon = R.drawable.north_east;
        } else if (rig.getStatus().equalsIgnoreCase("DOWN")) {
            icon = R.drawable.down_arrow;
        } else if (rig.getWell() != null) {
            icon = getWellDrillingOpIcon(rig.getWell());
        }
        return icon;
    }

    /**
     * Matching ignores case; SLANT and DIRECTIONAL share one icon, and any other operation gives
     * 0.
     */
    public static int getWellDrillingOpIcon(Well well) {

        int icon = 0;
        if (well == null || well.getDrillingOperation() == null) {
            icon = 0;

        } else if (well.getDrillingOperation().equalsIgnoreCase("HORIZONTAL")) {
            icon = R.drawable.icon_horizontal;
        } else if (well.getDrillingOperation().equalsIgnoreCase("VERTICAL")) {
            icon = R.drawable.icon_vertical;
        } else if ((well.getDrillingOperation().equalsIgnoreCase("SLANT")) || (well.getDrillingOperation().equalsIgnoreCase("DIRECTIONAL"))) {
            icon = R.drawable.icon_slant;
        }
        return icon;

    }

    public static IconHolder getSimplifiedSubstanceIcon(Well well) {

        IconHolder result = grayIcons;
        // Only the drilling operation is null-checked here; a null substance still reaches the
        // String overload, which treats it as empty.
        if (well == null || well.getDrillingOperation() == null) {

        } else {

            String substance = well.getSimplifiedSubstance();

            result = getSimplifiedSubstanceIcon(substance);

        }
        return result;

    }

    public static int getSimplifiedSubstanceColor(Well well) {

        int color = R.color.prilalio_blue;
        // The check is on drilling operation; a null substance matches neither branch and keeps
        // the blue default.
        if (well == null || well.getDrillingOperation() == null) {

        } else if ("gas".equalsIgnoreCase(well.getSimplifiedSubstance())) {
            color = R.color.prilalio_red;
        } else if ("oil".equalsIgnoreCase(well.getSimplifiedSubstance())) {
            color = R.color.prilalio_green;
        }
        return color;

    }

    public static String humanizeDate(Date d) {

        // Joda's DateTime treats a null argument as the current moment, so a null date formats as
        // now, unlike humanizeDateShort, which returns null.
        DateTime dt = new DateTime(d);

        // Dates in the current year leave out the year; the year test uses the default time zone.
        boolean thisYear = dt.getYear() == LocalDate.now().getYear();
        String pattern = thisYear ? currentYearPattern : defaultPattern;

        return dt.toString(DateTimeFormat.forPattern(pattern));
    }


    public static String humanizeDateShort(Date d) {


        String shortDate = null;
        if (d == null) {
            shortDate = null;
        } else {
            DateTime dt = new DateTime(d);
            // The short pattern gives abbreviated month, day and year, formatted in the default
            // time zone.
            shortDate = dt.toString(shortPattern);
        }

        return shortDate;
    }

    public static String utcDateFrom(Date date, String format) {
        SimpleDateFormat fmt = new SimpleDateFormat(format, Constants.APP_LOCALE);
        // Each call builds its own formatter fixed to UTC and the app locale; format is a
        // SimpleDateFormat pattern.
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 puts no restriction on hiding the keyboard of the window this token belongs to.
        imm.hideSoftInputFromWindow(windowToken,
                0);

    }

    public static IconHolder getSimplifiedSubstanceIcon(String s) {
        // Null becomes the empty string before lower-casing, so "GAS" or "Oil" in any case maps to
        // the red or green pair.
        return substanceIconMap.get(Strings.nullToEmpty(s).toLowerCase());
    }


    public static int getListPreferredItemHeight(Activity activity) {

        final TypedValue typedValue = new TypedValue();
        // Get list item preferred height.
        final Resources.Theme theme = activity.getTheme();
        // Resolves with references followed, so typedValue holds the final dimension and not a
        // reference to another attribute.
        theme.resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        // Get actual height in pixels.
        TypedValue.coerceToString(typedValue.type, typedValue.data);
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // getDimension converts the dimension unit to pixels with the display metrics; for
        // instance 64dp at density 2.0 gives 128.0, which rounds to 128.
        final float height = typedValue.getDimension(metrics);
        return Math.round(height);
    }
    /**
     * Pair of drawable resource ids for one substance: a small icon and a regular drawable.
     */
    public static class IconHolder {
        public final int small;
        public final int regular;

        public IconHolder(int small, int regular) {
            this.small = small;
            this.regular = regular;
        }
    }

}
