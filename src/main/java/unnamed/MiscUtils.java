package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;

import java.util.Arrays;
import java.util.Iterator;

public abstract class MiscUtils {

    /**
     * Output order is str, n, str2, n2, str3; e.g. (3, 7, "a=", ",b=", ";") gives "a=3,b=7;".
     */
    public static StringBuilder buildStringBuilder(final int n, final int n2, final String str, final String str2, final String str3) {
        return new StringBuilder(str)
                .append(n)
                .append(str2)
                .append(n2)
                .append(str3);
    }

    public static float product5(float a, float b, float c, float d, float e) {
        return a * b * c * d * e;
    }

    /**
     * Values are checked in argument order, so if one validate call throws, the later values are
     * not checked.
     */
    public static void checkIntArgs(int a, int b, int c, int d, int e) {
        DatabaseChanges.validate(a);
        DatabaseChanges.validate(b);
        DatabaseChanges.validate(c);
        DatabaseChanges.validate(d);
        DatabaseChanges.validate(e);
    }

    public static String appendIntAndString(StringBuilder sb, int a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static void logIntPair(int a, int b, String p, String m, String t) {
        Log.d(t, new StringBuilder(p).append(a).append(m).append(b).toString());
    }

    /**
     * getClass makes a null argument throw NullPointerException; otherwise the new exception is
     * returned to the caller, not thrown.
     */
    public static ClassCastException newClassCast(Object o) {
        o.getClass();
        return new ClassCastException();
    }

    /**
     * Consumes one element. An exhausted iterator throws NoSuchElementException, and a null
     * element throws NullPointerException.
     */
    public static ClassCastException newClassCastFromIterator(Iterator it) {
        it.next().getClass();
        return new ClassCastException();
    }

    /**
     * IconSquare.apply runs on the views first; the returned intent carries no extras yet.
     */
    public static Intent createWidgetIntent(RemoteViews rv, int id, Context ctx, Class cls) {
        IconSquare.apply(rv, id);
        return new Intent(ctx, cls);
    }

    /**
     * If key equals extraCalendar, the boolean is overwritten and only the calendar intent
     * remains.
     */
    public static void putCalendarExtras(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        intent.putExtra(key, value);
        intent.putExtra(extraCalendar, CalendarIntentHelper.getCalendarIntent(ctx));
    }

    public static String formatIntPair(int a, int b, String p, String m, String s) {
        return new StringBuilder(p).append(a).append(m).append(b).append(s).toString();
    }

    public static String buildIntString(int a, String p, String s) {
        return new StringBuilder(p).append(a).append(s).toString();
    }

    public static void logStringInt(String p, String s, int a, String t) {
        Log.d(t, new StringBuilder(p).append(a).append(s).toString());
    }

    public static String appendValue(DescribedValue value, String p) {
        return new StringBuilder(p).append(value).toString();
    }

    public static void logTwoStrings(String a, String b, String tag) {
        Log.d(tag, new StringBuilder(a).append(b).toString());
    }

    public static String buildFragmentString(String p, androidx.fragment.app.m fragment, String s) {
        return new StringBuilder(p).append(fragment).append(s).toString();
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String formatStringIntPair(String p, String m, int a, int b) {
        return new StringBuilder(p).append(a).append(m).append(b).toString();
    }

    /**
     * The caller's builder is changed in place and keeps the appended text after logging.
     */
    public static void appendAndLog(StringBuilder sb, String str, String tag) {
        sb.append(str);
        Log.d(tag, sb.toString());
    }

    public static void logIntArray(int[] arr, StringBuilder sb, String tag) {
        sb.append(Arrays.toString(arr));
        Log.d(tag, sb.toString());
    }

    public static String appendStringAndChar(StringBuilder sb, String str, char p) {
        sb.append(str);
        sb.append(p);
        return sb.toString();
    }

    public static Paint createAntiAliasPaint(boolean enabled) {
        Paint p = new Paint();
        p.setAntiAlias(enabled);
        return p;
    }

    /**
     * Codes 1 to 10 have names; any other code, including 0, yields the text "null" rather than a
     * null reference.
     */
    public static String describeJsonToken(int token) {
        switch (token) {
            case 1:  return "BEGIN_ARRAY";
            case 2:  return "END_ARRAY";
            case 3:  return "BEGIN_OBJECT";
            case 4:  return "END_OBJECT";
            case 5:  return "NAME";
            case 6:  return "STRING";
            case 7:  return "NUMBER";
            case 8:  return "BOOLEAN";
            case 9:  return "NULL";
            case 10: return "END_DOCUMENT";
            default: return "null";
        }
    }

    /**
     * Only 1 and 2 are named; every other value yields the text "null".
     */
    public static String describeMode(int mode) {
        switch (mode) {
            case 1:  return "LEGACY";
            case 2:  return "LATEST";
            default: return "null";
        }
    }
}
