/*
 * Gives an object's identity hash code as lowercase hexadecimal, with no padding.
 */
package runtime;

public final class DebugStrings {

    public static String hexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
