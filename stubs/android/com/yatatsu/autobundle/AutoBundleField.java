// Stand-in for the AutoBundle library runtime (not served by any registry): marks a field that
// the generated <Target>AutoBundle class reads from and writes to a Bundle, keyed by field name.
package com.yatatsu.autobundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface AutoBundleField {
    /** A required field is a builder argument and must be present when binding. */
    boolean required() default true;

    /** Converter used to store the field; AutoBundleConverter itself means none. */
    Class<? extends AutoBundleConverter> converter() default AutoBundleConverter.class;
}
