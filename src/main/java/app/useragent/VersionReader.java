/*
 * Returns h7.e_2.r as a string, or null when that class cannot be loaded.
 */
package app.useragent;

public abstract class VersionReader {
    public static String readVersion() {
        try {
            return h7.e_2.r.toString();
        }
        catch (NoClassDefFoundError ignore) {
            return null;
        }
    }
}
