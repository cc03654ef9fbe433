/*
 * Contract for reading boolean settings by key with a fallback default.
 */
package zendemex.base;

public interface BoolConfig {
    boolean getBoolean(String key, boolean defaultValue);
    boolean normalize(boolean value);
    boolean hasAny(String... keys);
}
