/*
 * Callers mark sections with paired begin and end calls, but every method body is empty, so the
 * arguments are never formatted or kept.
 */
package app.support;

/** Tracing calls that do nothing. */
public final class Trace {
    public static void beginSection(String sectionName) {}

    public static void beginSectionFormat(String format, Object arg) {}

    public static void beginSectionFormat(String format, Object arg1, Object arg2) {}

    public static void beginSectionFormat(String format, Object arg1, Object arg2, Object arg3) {}

    public static void endSection() {}
}
