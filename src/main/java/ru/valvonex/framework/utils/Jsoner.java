package ru.valvonex.framework.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.Value;

/**
 * Reads and writes objects whose public fields are marked {@link Value}.
 * <p>
 * Server JSON uses the jsonKey of each field; fields without one are left to the
 * {@link CustomJsonable} hooks. The all-fields form, used to store objects on the device, writes
 * every marked field (under its jsonKey, or its name when there is none) and the class name of
 * each object, so that it can be read back without knowing the class.
 */
public final class Jsoner extends ValueHelper {

    /**
     * The key under which the all-fields form keeps the class of an object.
     */
    private static final String CLASS_KEY = "__class";

    private Jsoner() {
    }

    /**
     * A field that Jsoner reads and writes.
     */
    public static final class JsonableFieldInfo extends FieldInfo {
        private final Value mAnnotation;
        /** Key in server JSON; empty when the hooks read the field. */
        final String JsonKey;
        /** Key in the all-fields form. */
        final String AllFieldsKey;

        JsonableFieldInfo(Field field, Value annotation) {
            super(field);
            mAnnotation = annotation;
            JsonKey = annotation.jsonKey();
            AllFieldsKey = !JsonKey.isEmpty() ? JsonKey : field.getName();
        }

        /**
         * @return the key of the field in server JSON, or the key it has in the "fields"
         * parameter when its value is read by hand; empty when it has neither.
         */
        public String getJsonKey() {
            return !JsonKey.isEmpty() ? JsonKey : mAnnotation.fieldKey();
        }

        public boolean containsValues() {
            return mAnnotation.containsValues();
        }

        public Class<?>[] getFieldClassAlternatives() {
            return mAnnotation.alternatives();
        }

        String getKey(boolean allFields) {
            return allFields ? AllFieldsKey : JsonKey;
        }
    }

    private static final BaseFieldsCache<JsonableFieldInfo> FIELDS_CACHE = new BaseFieldsCache<JsonableFieldInfo>() {
        @Override
        public JsonableFieldInfo getFieldInfo(Class<?> cls, Field field, Value annotation) {
            return new JsonableFieldInfo(field, annotation);
        }
    };

    public static Collection<JsonableFieldInfo> getAllFields(Class<?> cls) {
        synchronized (FIELDS_CACHE) {
            Collection<JsonableFieldInfo> result = FIELDS_CACHE.get(cls);
            if (result == null) {
                final Field[] fields = cls.getFields();
                final List<JsonableFieldInfo> list = new ArrayList<>(fields.length);
                final Set<String> keys = new HashSet<>();
                for (Field field : fields) {
                    final int modifiers = field.getModifiers();
                    if (!Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers)) {
                        final Value annotation = field.getAnnotation(Value.class);
                        if (annotation != null) {
                            final JsonableFieldInfo info = FIELDS_CACHE.getFieldInfo(cls, field, annotation);
                            if (keys.add(info.AllFieldsKey)) {
                                list.add(info);
                            } else {
                                L.e("Key " + info.AllFieldsKey + " is used twice in " + cls.getName());
                            }
                        }
                    }
                }
                result = list;
                FIELDS_CACHE.put(cls, result);
            }
            return result;
        }
    }

    // ---------------------------------------------------------------- reading

    public static <T> T read(JSONObject json, Class<T> cls) throws JSONException {
        return read(json, cls, false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(JSONObject json, Class<T> cls, boolean allFields) throws JSONException {
        if (json == null || cls == null) {
            return null;
        }
        Class<? extends T> objectClass = cls;
        JSONObject data = json;
        if (json.has(CLASS_KEY)) {
            final Class<?> embedded = classForName(json.optString(CLASS_KEY, null));
            if (allFields && embedded != null && cls.isAssignableFrom(embedded)) {
                objectClass = (Class<? extends T>) embedded;
            }
            data = new JSONObject();
            appendObject(data, json);
            data.remove(CLASS_KEY);
        }
        final T object = create(objectClass);
        readFields(data, object, allFields);
        return object;
    }

    public static <T> T read(String json, Class<T> cls) throws JSONException {
        return json == null || json.isEmpty() ? null : read(new JSONObject(json), cls);
    }

    /**
     * Reads an object written by {@link #toString(Object)}: the class is taken from the JSON.
     */
    public static <T> T read(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return read(new JSONObject(json));
        } catch (JSONException e) {
            L.e(e);
            return null;
        }
    }

    /**
     * Reads an object in the all-fields form; the class is taken from the JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(JSONObject json) {
        if (json == null) {
            return null;
        }
        final Class<T> cls = (Class<T>) classForName(json.optString(CLASS_KEY, null));
        if (cls == null) {
            return null;
        }
        try {
            return read(json, cls, true);
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }

    public static <T> T read(JSONObject json, String key, Class<T> cls, boolean allFields) throws JSONException {
        return json != null ? read(json.optJSONObject(key), cls, allFields) : null;
    }

    public static <T> T[] readArray(JSONObject json, String key, Class<T> cls, boolean allFields) throws JSONException {
        return json != null ? readArray(json.optJSONArray(key), cls, allFields) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] readArray(JSONArray array, Class<T> cls, boolean allFields) throws JSONException {
        if (array == null) {
            return null;
        }
        final T[] result = (T[]) Array.newInstance(cls, array.length());
        for (int i = 0; i < result.length; i++) {
            result[i] = (T) fromJsonValue(array.isNull(i) ? null : array.get(i), cls, allFields);
        }
        return result;
    }

    private static void readFields(JSONObject json, Object object, boolean allFields) throws JSONException {
        for (JsonableFieldInfo field : getAllFields(object.getClass())) {
            final String key = field.getKey(allFields);
            if (key.isEmpty() || !json.has(key)) {
                continue;
            }
            final Class<?> type = field.Field.getType();
            final Object value = fromJsonValue(json.isNull(key) ? null : json.get(key), type, allFields);
            if (value != null || !type.isPrimitive()) {
                try {
                    field.Field.set(object, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Field " + field.Field.getName() + " is not visible", e);
                }
            }
        }
        if (object instanceof CustomJsonable) {
            final JsonableReader reader = new JsonableReader(json, allFields);
            reader.startRead();
            ((CustomJsonable) object).read(reader);
            reader.endRead();
        }
    }

    /**
     * Turns a JSON value into a value of the given type. Gives null when the value does not fit.
     */
    @SuppressWarnings("unchecked")
    private static Object fromJsonValue(Object value, Class<?> type, boolean allFields) throws JSONException {
        if (value == null) {
            return null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return toBoolean(value);
        } else if (type == int.class || type == Integer.class) {
            final Number number = toNumber(value);
            return number != null ? number.intValue() : null;
        } else if (type == long.class || type == Long.class) {
            final Number number = toNumber(value);
            return number != null ? number.longValue() : null;
        } else if (type == float.class || type == Float.class) {
            final Number number = toNumber(value);
            return number != null ? number.floatValue() : null;
        } else if (type == double.class || type == Double.class) {
            final Number number = toNumber(value);
            return number != null ? number.doubleValue() : null;
        } else if (type == String.class) {
            return value.toString();
        } else if (type.isEnum()) {
            return toEnum(value.toString(), (Class) type);
        } else if (type.isArray()) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            final JSONArray array = (JSONArray) value;
            final Class<?> componentType = type.getComponentType();
            final Object result = Array.newInstance(componentType, array.length());
            for (int i = 0; i < array.length(); i++) {
                final Object item = fromJsonValue(array.isNull(i) ? null : array.get(i), componentType, allFields);
                if (item != null || !componentType.isPrimitive()) {
                    Array.set(result, i, item);
                }
            }
            return result;
        } else if (Collection.class.isAssignableFrom(type) && value instanceof JSONArray) {
            // the element type is not kept at run time: items are read as plain values, or by
            // the class named in the all-fields form
            final JSONArray array = (JSONArray) value;
            final Collection<Object> result = Set.class.isAssignableFrom(type) ? new HashSet<>() : new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(fromJsonValue(array.isNull(i) ? null : array.get(i), Object.class, allFields));
            }
            return type.isInstance(result) ? result : null;
        } else if (type == JSONObject.class || type == JSONArray.class) {
            return type.isInstance(value) ? value : null;
        } else if (value instanceof JSONObject) {
            final JSONObject json = (JSONObject) value;
            if (type == Object.class) {
                return read(json);
            }
            return read(json, type, allFields);
        } else {
            return type.isInstance(value) ? value : null;
        }
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        } else if (value instanceof String) {
            final String string = (String) value;
            if ("true".equalsIgnoreCase(string) || "1".equals(string)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(string) || "0".equals(string)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof String) {
            try {
                return Long.valueOf((String) value);
            } catch (NumberFormatException e) {
                // not a whole number; read it as a decimal below
            }
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A {@link TokenizedEnum} is found by its token, and an unknown token gives its default.
     * Other enums are found by name.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Enum<E>> E toEnum(String token, Class<E> cls) {
        if (token == null) {
            return null;
        }
        final E[] constants = cls.getEnumConstants();
        if (TokenizedEnum.class.isAssignableFrom(cls)) {
            for (E constant : constants) {
                if (token.equals(((TokenizedEnum<?>) constant).getToken())) {
                    return constant;
                }
            }
            return constants.length > 0 ? (E) ((TokenizedEnum<?>) constants[0]).getDefault() : null;
        }
        for (E constant : constants) {
            if (constant.name().equals(token)) {
                return constant;
            }
        }
        for (E constant : constants) {
            if (constant.name().equalsIgnoreCase(token)) {
                return constant;
            }
        }
        return null;
    }

    private static Class<?> classForName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            L.e(e);
            return null;
        }
    }

    public static <E extends Enum<E>> E optEnum(JSONObject json, String key, Class<E> cls) throws JSONException {
        return json.has(key) && !json.isNull(key) ? toEnum(json.get(key).toString(), cls) : null;
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E[] optEnumArray(JSONObject json, String key, Class<E> cls) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final E[] result = (E[]) Array.newInstance(cls, array.length());
        for (int i = 0; i < result.length; i++) {
            result[i] = array.isNull(i) ? null : toEnum(array.optString(i), cls);
        }
        return result;
    }

    public static boolean[] optBooleanArray(JSONObject json, String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final boolean[] result = new boolean[array.length()];
        for (int i = 0; i < result.length; i++) {
            final Boolean value = toBoolean(array.opt(i));
            result[i] = value != null && value;
        }
        return result;
    }

    public static int[] optIntArray(JSONObject json, String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optInt(i);
        }
        return result;
    }

    public static long[] optLongArray(JSONObject json, String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final long[] result = new long[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optLong(i);
        }
        return result;
    }

    public static float[] optFloatArray(JSONObject json, String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final float[] result = new float[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (float) array.optDouble(i, 0d);
        }
        return result;
    }

    public static double[] optDoubleArray(JSONObject json, String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final double[] result = new double[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optDouble(i, 0d);
        }
        return result;
    }

    public static String[] optStringArray(JSONObject json, String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.isNull(i) ? null : array.optString(i);
        }
        return result;
    }

    /**
     * @return the time in milliseconds of an ISO 8601 date under the key, or 0 when there is none.
     */
    public static long optIso8601Timestamp(JsonableReader reader, String key) {
        final String value = reader.readString(key, null);
        if (value == null || value.isEmpty()) {
            return 0L;
        }
        final Date date = DateUtils.parseIso8601Date(value);
        return date != null ? date.getTime() : 0L;
    }

    // ---------------------------------------------------------------- writing

    public static JSONObject write(Object object, boolean allFields) throws JSONException {
        if (object == null) {
            return null;
        }
        final JSONObject json = new JSONObject();
        if (allFields) {
            json.put(CLASS_KEY, object.getClass().getName());
        }
        for (JsonableFieldInfo field : getAllFields(object.getClass())) {
            final String key = field.getKey(allFields);
            if (key.isEmpty()) {
                continue;
            }
            final Object value;
            try {
                value = field.Field.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Field " + field.Field.getName() + " is not visible", e);
            }
            final Object jsonValue = toJsonValue(value, allFields);
            if (jsonValue != null) {
                json.put(key, jsonValue);
            }
        }
        if (object instanceof CustomJsonable) {
            final JsonableWriter writer = new JsonableWriter(json, allFields);
            writer.startWrite();
            ((CustomJsonable) object).write(writer);
            writer.endWrite();
        }
        return json;
    }

    /**
     * The all-fields form of the object, with its class name.
     */
    public static String toString(Object object) {
        try {
            final JSONObject json = write(object, true);
            return json != null ? json.toString() : null;
        } catch (JSONException e) {
            L.e(e);
            return null;
        }
    }

    /**
     * Turns a value into what a JSONObject holds: a primitive wrapper, a String, a JSONArray or a
     * JSONObject.
     */
    static Object toJsonValue(Object value, boolean allFields) throws JSONException {
        if (value == null) {
            return null;
        } else if (value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        } else if (value instanceof Float) {
            // JSONObject keeps a float as a double; the decimal text keeps what the float showed
            return Double.valueOf(value.toString());
        } else if (value instanceof Number) {
            return value;
        } else if (value instanceof Character) {
            return value.toString();
        } else if (value instanceof TokenizedEnum) {
            return ((TokenizedEnum<?>) value).getToken();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value.getClass().isArray()) {
            final int length = Array.getLength(value);
            final JSONArray array = new JSONArray();
            for (int i = 0; i < length; i++) {
                final Object item = toJsonValue(Array.get(value, i), allFields);
                array.put(item != null ? item : JSONObject.NULL);
            }
            return array;
        } else if (value instanceof Collection) {
            final JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                final Object jsonItem = toJsonValue(item, allFields);
                array.put(jsonItem != null ? jsonItem : JSONObject.NULL);
            }
            return array;
        } else {
            return write(value, allFields);
        }
    }

    public static JSONArray toArray(int[] values) {
        if (values == null) {
            return null;
        }
        final JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }

    /**
     * Puts the map as an object under the key; a null map puts nothing.
     */
    public static void putMap(JSONObject json, String key, Map<String, Integer> map) throws JSONException {
        if (map != null) {
            final JSONObject object = new JSONObject();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            json.put(key, object);
        }
    }

    /**
     * Copies every key of src into dst, replacing the values dst has under the same keys.
     */
    public static void appendObject(JSONObject dst, JSONObject src) throws JSONException {
        if (src != null) {
            final Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                dst.put(key, src.get(key));
            }
        }
    }
}
