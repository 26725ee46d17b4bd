package ru.valvonex.framework.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.value.Value;

/**
 * Common part of the mappers over {@link Value} fields.
 */
public class ValueHelper {

    /**
     * A field that a mapper reads and writes.
     */
    public static class FieldInfo {
        public final Field Field;

        public FieldInfo(Field field) {
            Field = field;
            // public fields of classes that are not public are otherwise not settable
            Field.setAccessible(true);
        }

        public boolean isAnnotationPresent(Class<? extends Annotation> annotationClass) {
            return Field.isAnnotationPresent(annotationClass);
        }
    }

    /**
     * The fields of each class, as the mapper describes them. The caller synchronizes on the cache.
     */
    public abstract static class BaseFieldsCache<F extends FieldInfo> {
        private final Map<Class<?>, Collection<F>> mFields = new HashMap<>();

        public abstract F getFieldInfo(Class<?> cls, Field field, Value annotation);

        public void put(Class<?> cls, Collection<F> fields) {
            mFields.put(cls, fields);
        }

        public Collection<F> get(Class<?> cls) {
            return mFields.get(cls);
        }

        public boolean containsKey(Class<?> cls) {
            return mFields.containsKey(cls);
        }
    }

    /**
     * The type of a field is one the mapper cannot read or write.
     */
    public static class UnknownFieldTypeException extends Exception {
        public UnknownFieldTypeException(String message) {
            super(message);
        }
    }

    /**
     * Makes an object through its constructor without arguments, which may be non-public.
     */
    public static <T> T create(Class<T> cls) {
        try {
            final Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create an object of " + cls.getName(), e);
        }
    }

    /**
     * Compares the values of one field of two objects; arrays are compared element by element.
     */
    public static boolean fieldsIsEqual(Object object1, Object object2, Field field) {
        final Object value1;
        final Object value2;
        try {
            value1 = field.get(object1);
            value2 = field.get(object2);
        } catch (IllegalAccessException e) {
            return false;
        }
        if (value1 == value2) {
            return true;
        } else if (value1 == null || value2 == null) {
            return false;
        } else if (value1 instanceof Object[] && value2 instanceof Object[]) {
            return Arrays.deepEquals((Object[]) value1, (Object[]) value2);
        } else if (value1.getClass().isArray() && value2.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{value1}, new Object[]{value2});
        } else {
            return value1.equals(value2);
        }
    }
}
