package ru.valvonex.framework.utils;

import ru.valvonex.framework.model.value.CustomCopieable;

/**
 * Copies the {@link ru.valvonex.framework.model.value.Value} fields of one object into another.
 * The values themselves are shared, not copied.
 */
public final class Copier {

    private Copier() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void copy(T dest, T src) {
        for (Serializer.FieldInfo field : Serializer.getFields(src.getClass())) {
            try {
                field.Field.set(dest, field.Field.get(src));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Field " + field.Field.getName() + " is not visible", e);
            }
        }
        if (dest instanceof CustomCopieable) {
            ((CustomCopieable<T>) dest).copy(src);
        }
    }
}
