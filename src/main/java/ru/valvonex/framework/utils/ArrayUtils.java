package ru.valvonex.framework.utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * Null-safe helpers for arrays.
 */
public final class ArrayUtils {

    public static final int[] INTS = new int[0];

    private ArrayUtils() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return the first array followed by the second; a null or empty part gives the other one.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        if (isEmpty(first)) {
            return second;
        } else if (isEmpty(second)) {
            return first;
        }
        final T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * @return the index of the first element equal to the value, or -1.
     */
    public static <T> int indexOf(T[] array, T value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value == null ? array[i] == null : value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return a new array without the element at the index; the given array is not changed.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] remove(T[] array, int index) {
        final T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> collection, Class<T> cls) {
        final T[] result = (T[]) Array.newInstance(cls, collection != null ? collection.size() : 0);
        return collection != null ? collection.toArray(result) : result;
    }

    public static <T extends Comparable<? super T>> T[] toArrayAndSort(Collection<? extends T> collection, Class<T> cls) {
        final T[] result = toArray(collection, cls);
        Arrays.sort(result);
        return result;
    }
}
