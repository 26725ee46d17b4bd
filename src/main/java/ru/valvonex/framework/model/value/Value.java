package ru.valvonex.framework.model.value;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field that Jsoner and Serializer read and write.
 * jsonKey is the JSON name of the field; an empty jsonKey keeps the field out of server JSON, so it
 * is stored only in the Parcel form and in the all-fields JSON form (under the field name).
 * fieldKey is the name that a hand-read field gets in the "fields" request parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Value {
    String jsonKey() default "";

    String fieldKey() default "";

    /**
     * The classes the value of the field may have; EMPTY_CLASS means the declared type.
     */
    Class<?>[] alternatives() default {EMPTY_CLASS.class};

    /**
     * The fields of the value lie in the enclosing JSON object rather than under a key of their own.
     */
    boolean containsValues() default false;

    final class EMPTY_CLASS {
        private EMPTY_CLASS() {
        }
    }
}
