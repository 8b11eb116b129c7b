// Replacement for LitePal's Column annotation: unique makes the column UNIQUE, so saving a duplicate fails.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * LitePal's Column also has nullable, defaultValue and ignore; only unique exists here.
     */
    boolean unique() default false;
}
