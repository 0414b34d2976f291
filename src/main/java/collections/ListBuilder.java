/*
 * Copies an array into a new ArrayList that can grow on its own.
 */
package collections;

import java.util.ArrayList;
import java.util.Arrays;

public final class ListBuilder {

    public static <T> ArrayList<T> of(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
