package app.util;

/**
 * Small helpers for building strings. concat(builderFrom("3 "), "5", " ") gives "3 5 ".
 */
public class StringUtils {

    public static StringBuilder builderFrom(String _text) {
        return new StringBuilder(_text);
    }

    /**
     * Appends each part to the builder in order and returns the builder's text.
     */
    public static String concat(StringBuilder _builder, String... _parts) {
        for (String part : _parts) {
            _builder.append(part);
        }
        return _builder.toString();
    }
}
