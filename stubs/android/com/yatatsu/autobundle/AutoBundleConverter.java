// Stand-in for the AutoBundle library runtime (not served by any registry): the converter an
// @AutoBundleField names when its type cannot be put into a Bundle as it is.
package com.yatatsu.autobundle;

/**
 * Converts a field value of type T to a Bundle-storable value of type U and back.
 */
public interface AutoBundleConverter<T, U> {
    /** Value of the field to the value stored in the Bundle. */
    U convert(T o);

    /** Value read from the Bundle back to the value of the field. */
    T original(U o);
}
