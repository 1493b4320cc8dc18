package unnamed;

/**
 * Weather arithmetic shared by the widgets.
 */
public class ModifierUtils {

    /**
     * Apparent temperature in degrees Celsius. Warm and humid air (27 °C and above, humidity 40%
     * and above) uses the heat index; cold and windy air (10 °C and below, wind above 4.8 km/h)
     * uses the wind chill; otherwise the air temperature itself.
     */
    public static double computeFeelsLike(double tempC, int humidity, double windKph) {
        if (tempC >= 27.0 && humidity >= 40) {
            double tempF = tempC * 9.0 / 5.0 + 32.0;
            double rh = humidity;
            double heatIndexF = -42.379 + 2.04901523 * tempF + 10.14333127 * rh
                    - 0.22475541 * tempF * rh - 0.00683783 * tempF * tempF
                    - 0.05481717 * rh * rh + 0.00122874 * tempF * tempF * rh
                    + 0.00085282 * tempF * rh * rh - 0.00000199 * tempF * tempF * rh * rh;
            return (heatIndexF - 32.0) * 5.0 / 9.0;
        }
        if (tempC <= 10.0 && windKph > 4.8) {
            double windPower = Math.pow(windKph, 0.16);
            return 13.12 + 0.6215 * tempC - 11.37 * windPower + 0.3965 * tempC * windPower;
        }
        return tempC;
    }

    /** Same as computeFeelsLike. */
    public static double feelsLike(double tempC, int humidity, double windKph) {
        return computeFeelsLike(tempC, humidity, windKph);
    }

    /** A position in a list of the given size may run from 0 to size inclusive. */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    /** The Kotlin names of the Java classes that Kotlin maps to its own (kotlin.Int for int, ...). */
    private static java.util.Map<String, String> kotlinNames;

    private static synchronized java.util.Map<String, String> kotlinNames() {
        if (kotlinNames == null) {
            java.util.HashMap<String, String> names = new java.util.HashMap<>();
            String[][] primitives = {{"boolean", "Boolean"}, {"char", "Char"}, {"byte", "Byte"}, {"short", "Short"},
                    {"int", "Int"}, {"float", "Float"}, {"long", "Long"}, {"double", "Double"}};
            for (String[] primitive : primitives) {
                names.put(primitive[0], "kotlin." + primitive[1]);
            }
            String[][] boxed = {{"java.lang.Boolean", "Boolean"}, {"java.lang.Character", "Char"},
                    {"java.lang.Byte", "Byte"}, {"java.lang.Short", "Short"}, {"java.lang.Integer", "Int"},
                    {"java.lang.Float", "Float"}, {"java.lang.Long", "Long"}, {"java.lang.Double", "Double"}};
            for (String[] box : boxed) {
                names.put(box[0], "kotlin." + box[1]);
            }
            String[][] other = {{"java.lang.Object", "kotlin.Any"}, {"java.lang.String", "kotlin.String"},
                    {"java.lang.CharSequence", "kotlin.CharSequence"}, {"java.lang.Throwable", "kotlin.Throwable"},
                    {"java.lang.Cloneable", "kotlin.Cloneable"}, {"java.lang.Number", "kotlin.Number"},
                    {"java.lang.Comparable", "kotlin.Comparable"}, {"java.lang.Enum", "kotlin.Enum"},
                    {"java.lang.annotation.Annotation", "kotlin.Annotation"},
                    {"java.lang.Iterable", "kotlin.collections.Iterable"}, {"java.util.Iterator", "kotlin.collections.Iterator"},
                    {"java.util.Collection", "kotlin.collections.Collection"}, {"java.util.List", "kotlin.collections.List"},
                    {"java.util.Set", "kotlin.collections.Set"}, {"java.util.ListIterator", "kotlin.collections.ListIterator"},
                    {"java.util.Map", "kotlin.collections.Map"}, {"java.util.Map$Entry", "kotlin.collections.Map.Entry"},
                    {"kotlin.jvm.internal.StringCompanionObject", "kotlin.String.Companion"},
                    {"kotlin.jvm.internal.EnumCompanionObject", "kotlin.Enum.Companion"}};
            for (String[] entry : other) {
                names.put(entry[0], entry[1]);
            }
            for (int arity = 0; arity <= 22; arity++) {
                names.put("kotlin.jvm.functions.Function" + arity, "kotlin.Function" + arity);
            }
            kotlinNames = names;
        }
        return kotlinNames;
    }

    /**
     * The qualified Kotlin name of the Java class named javaName (kotlin.Int for "int" or
     * "java.lang.Integer"), or null when Kotlin does not map it.
     */
    public static String findKotlinName(String javaName) {
        return kotlinNames().get(javaName);
    }

    /**
     * The simple Kotlin name of the Java class named javaName (Int for "int"), or null when Kotlin
     * does not map it.
     */
    public static String findKotlinSimpleName(String javaName) {
        String name = findKotlinName(javaName);
        return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
    }

    /** modifier drawn in a layer that block sets up (Compose's Modifier.graphicsLayer). */
    public static androidx.compose.ui.Modifier offsetBy(androidx.compose.ui.Modifier modifier, kotlin.jvm.functions.Function1 block) {
        return androidx.compose.ui.graphics.GraphicsLayerModifierKt.graphicsLayer(modifier, block);
    }
}
