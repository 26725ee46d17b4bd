/*
 * Renders an array as comma-separated element strings in brackets, printing "null" for null
 * elements and for a null array.
 */
package ru.valvonex.framework.utils;

public class DebugUtils {
    public static <T> String toString(T[] arr) {
        final String str;
        if(arr != null){
            if(arr.length > 1){
                final StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (T obj : arr) {
                    sb.append(obj != null ? obj.toString(): "null").append(",");
                }
                // Drops the trailing comma: {1, null} builds "[1,null," and ends as "[1,null]".
                sb.setLength(sb.length() - 1);
                sb.append("]");
                str = sb.toString();
            } else if(arr.length == 1){
                final StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(arr[0] != null ? arr[0].toString(): "null").append("]");
                str = sb.toString();
            } else {
                str = "[]";
            }
        } else {
            str = "null";
        }
        return str;
    }
}
