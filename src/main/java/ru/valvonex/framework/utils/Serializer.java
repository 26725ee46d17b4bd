/*
 * Converts objects to and from Android Parcels and byte arrays by reflecting over public
 * non-final, non-static fields annotated with Value. An object is written as its class name, then
 * a field count, then one entry per field holding the hash of the field name, the value's byte
 * size and the value. Readers look up each field by that hash and use the size to skip entries
 * they do not know. For UniqueObject classes the key fields are written first, so a reader can
 * build a string key from them and reuse an instance from a shared pool, and CustomSerializable
 * objects append their own data after the fields. Field lists, hash indexes, key field sets and
 * enum constants are cached in static maps shared between threads.
 */
package ru.valvonex.framework.utils;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.CustomSerializable;
import ru.valvonex.framework.model.value.UniqueObject;
import ru.valvonex.framework.model.value.UniqueObjectField;

/**
 * Сериализация и десериализация объектов, поля которых помечены {@link ru.valvonex.framework.model.value.Value}
 * 
 */
public final class Serializer extends ValueHelper {
	// Флаги используются при записи/чтении в {@see android.os.Parcel} значений, которые могут быть null.
	private static final int NULL_FLAG = 0;
	/**
	 * A null marker is a full int: writeIsNull writes 0 for null and 1 otherwise, while readIsNull
	 * only tests for 0, so any nonzero value reads as present.
	 */
	private static final int NOT_NULL_FLAG = 1;
	// Флаги используются при записи/чтении в {@see android.os.Parcel} значений типа boolean.
	private static final int TRUE_FLAG = 1;
	/**
	 * A boolean also takes a full int, and readBoolean treats only 1 as true, so any value other
	 * than 1 reads as false, not just 0.
	 */
	private static final int FALSE_FLAG = 0;

	// Пул UniqueObject'ов.
	public static final Map<Object, Object> UNIQUE_OBJECTS_POOL = Collections.synchronizedMap(new HashMap<Object, Object>());
	// Соответствие набора ключевых полей к типам объектов.
	private static final Map<Class, Collection<SerializableFieldInfo>> UNIQUE_OBJECTS_UNIQUE_FIELDS =
			Collections.synchronizedMap(new IdentityHashMap<Class, Collection<SerializableFieldInfo>>());

	/**
	 * Orders key values before getUniqueObjectKey joins them. Nulls go last, values of different
	 * classes are ordered by class name, and Integer, Long, Byte, String and Boolean use their
	 * natural order. Any other class compares as equal, so such values keep their incoming order
	 * because Collections.sort is stable. Example: ["id=7", "code=A"] sorts to ["code=A", "id=7"].
	 */
	private static final Comparator<Object> OBJECT_COMPARATOR = new Comparator<Object>() {
		@Override
		public int compare(final Object object1,
				final Object object2) {
			final int result;
			if (object1 == object2) {
				result = 0;
			} else if (object1 == null) {
				// Reached only when object2 is non-null, because the identical case returned
				// earlier, so this gives 1 and sorts nulls after non-null values.
				result = object2 == null ? 0 : 1;
			} else if (object2 == null) {
				result = -1;
			} else {
				final Class cls1 = object1.getClass();
				final Class cls2 = object2.getClass();
				if (cls1 != cls2) {
					// Mixed classes are ordered by fully qualified name, so an Integer
					// (java.lang.Integer) sorts before a String (java.lang.String).
					result = cls1.getName().compareTo(cls2.getName());
				} else if (cls1 == Integer.class) {
					result = ((Integer) object1).compareTo((Integer) object2);
				} else if (cls1 == Long.class) {
					result = ((Long) object1).compareTo((Long) object2);
				} else if (cls1 == Byte.class) {
					result = ((Byte) object1).compareTo((Byte) object2);
				} else if (cls1 == String.class) {
					result = ((String) object1).compareTo((String) object2);
				} else if (cls1 == Boolean.class) {
					result = ((Boolean) object1).compareTo((Boolean) object2);
				} else {
					result = 0;
				}
			}
			return result;
		}
	};

	/**
	 * Factory that wraps each accepted field in a SerializableFieldInfo and also stores each
	 * class's field list. Its monitor guards SERIALIZABLE_HASHES_CACHE as well, so both caches are
	 * filled together.
	 */
	private static final ValueHelper.BaseFieldsCache<SerializableFieldInfo> SERIALIZABLE_FIELDS_CACHE = new ValueHelper.BaseFieldsCache<SerializableFieldInfo>() {
		@Override
		public SerializableFieldInfo getFieldInfo(
				Class<?> cls,
				Field field, ru.valvonex.framework.model.value.Value annotation) {
			return new SerializableFieldInfo(field);
		}
	};

	/**
	 * Maps each class to an index from field-name hash to field, so a reader can resolve the hash
	 * written before each value. It is a plain HashMap, touched only while holding the
	 * SERIALIZABLE_FIELDS_CACHE lock.
	 */
	private static final Map<Class<?>, SparseArray<SerializableFieldInfo>> SERIALIZABLE_HASHES_CACHE = new HashMap<Class<?>, SparseArray<SerializableFieldInfo>>();

	/**
	 * Maps each enum class to a name-to-constant map, filled lazily by getEnum.
	 */
	private static final Map<Class<? extends Enum<?>>, Map<String, ? extends Enum<?>>> ENUM_CACHE = Collections.synchronizedMap(new HashMap<Class<? extends Enum<?>>, Map<String, ? extends Enum<?>>>());

	/**
	 * Builds both caches for cls. Class.getFields returns public fields including inherited ones,
	 * and only the non-final, non-static ones carrying Value are kept. The lock is taken here, and
	 * getFields and getHashes call this after their own containsKey check under the same lock, so
	 * each class is scanned once.
	 */
	private static void addFields(final Class<?> cls) {
		synchronized (SERIALIZABLE_FIELDS_CACHE) {
			final Field[] fields = cls.getFields();
			final List<SerializableFieldInfo> result = new ArrayList<SerializableFieldInfo>(fields.length);
            for (Field field : fields) {
                final int modifiers = field.getModifiers();
                // Final fields are left out because the reader sets every field through Field.set,
                // and static fields belong to no instance.
                if (!Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers)) {
                    final ru.valvonex.framework.model.value.Value annotation = field.getAnnotation(ru.valvonex.framework.model.value.Value.class);
                    if (annotation != null) {
                        final SerializableFieldInfo fieldInfo = SERIALIZABLE_FIELDS_CACHE.getFieldInfo(cls, field, annotation);
                        if (fieldInfo != null) {
                            result.add(fieldInfo);
                        }
                    }
                }
            }
			((ArrayList<SerializableFieldInfo>) result).trimToSize();
			final SparseArray<SerializableFieldInfo> hashes = new SparseArray<SerializableFieldInfo>();
			for (final SerializableFieldInfo field : result) {
				// If two field names share a String.hashCode, the hash in the stream would be
				// ambiguous, so a collision fails this assertion instead of letting one field's
				// data be read into the other.
				Assert.assertFalse(hashes.indexOfKey(field.HashCode) >= 0);
				hashes.put(field.HashCode, field);
			}
			// The order of this list is the order getFields reported, and write emits the non-key
			// fields in that order.
			SERIALIZABLE_FIELDS_CACHE.put(cls, result);
			SERIALIZABLE_HASHES_CACHE.put(cls, hashes);
		}
	}

	/**
	 * Returns the field list for cls, building the field and hash caches on the first request for
	 * that class.
	 */
	public static Collection<SerializableFieldInfo> getFields(final Class<?> cls) {
		Assert.assertNotNull(cls);

		synchronized (SERIALIZABLE_FIELDS_CACHE) {
			if (!SERIALIZABLE_FIELDS_CACHE.containsKey(cls)) {
				addFields(cls);
			}
			return SERIALIZABLE_FIELDS_CACHE.get(cls);
		}
	}

    static boolean readBoolean(Parcel source) {
		return source.readInt() == TRUE_FLAG;
	}

    static void writeBoolean(Parcel dest, boolean value) {
		dest.writeInt(value ? TRUE_FLAG : FALSE_FLAG);
	}

    /**
     * Consumes one int either way and reports true only for the null marker.
     */
    static boolean readIsNull(Parcel source) {
		return source.readInt() == NULL_FLAG;
	}

    static void writeIsNull(Parcel dest, Object object) {
		dest.writeInt(object == null ? NULL_FLAG : NOT_NULL_FLAG);
	}

	/**
	 * If ArrayUtils.isEmpty reports the buffer as empty, this returns null without obtaining a
	 * Parcel.
	 */
	public static <T> T read(final byte[] buffer) {
		return !ArrayUtils.isEmpty(buffer) ? read(buffer, 0, buffer.length) : null;
	}

	/**
	 * Unmarshalls the byte range into a pooled Parcel and rewinds it so reading starts at the
	 * class name. The Parcel is recycled in finally whether reading succeeds or not, and a failure
	 * to unmarshall is logged and returns null.
	 */
	public static <T> T read(final byte[] buffer, final int offset,
			final int length) {
		T result = null;
		if (!ArrayUtils.isEmpty(buffer)) {
			final Parcel parcel = Parcel.obtain();
			try {
				try {
					parcel.unmarshall(buffer, offset, length);
					// After unmarshall the position sits at the end of the data, so without this
					// rewind reading would begin past the last byte.
					parcel.setDataPosition(0);
				} catch (final Exception ex) {
					L.e(ex);
					return null;
				}
				result = read(parcel);
			} finally {
				parcel.recycle();
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T read(final Parcel parcel) {
		T object = null;

		final String typeName = parcel.readString();
		if (!TextUtils.isEmpty(typeName)) {
			Class<T> cls = null;
			try {
				cls = (Class<T>) Class.forName(typeName);
			} catch (ClassNotFoundException e) {
				// should never happen! never!
				L.e(e);
			}
			if (cls != null) {
				try {
					object = read(parcel, cls);
				} catch (Exception ex) {
					L.e(ex);
				}
			}
		}
		return object;
	}

	/**
	 * Reads an object body (field count, fields, custom data) into an instance of cls, without the
	 * leading class name. For UniqueObject classes it first reads the key fields ahead to build a
	 * pool key. A pooled object that asks to be skipped is returned and its bytes are passed over.
	 * Otherwise the pooled object, or a new one from create, is filled from the parcel and put
	 * back in the pool.
	 */
	public static <T> T read(final Parcel parcel, final Class<T> cls) {
		final T result;

		if (UniqueObject.class.isAssignableFrom(cls)) {
			// Обрабатываем объекты, не сериализуя их заново, а беря из пула.
			final String uniqueObjKeyName = getUniqueObjKeyName(parcel, cls);
			T object = null;
			if (uniqueObjKeyName != null) {
				object = (T) UNIQUE_OBJECTS_POOL.get(uniqueObjKeyName);
				final UniqueObject uniqueObject = (UniqueObject) object;
				if (object != null && uniqueObject.skipOnRead()) {
					// Объект уже есть в пуле и не требует перечитывания, пропускаем его данные.
					skipObject(parcel, cls);
					return object;
				}
			}
			// A pooled object that is not skipped is refreshed in place rather than replaced, so
			// references held elsewhere see the new values, and fields missing from the data keep
			// their old values.
			if (object == null) {
				object = create(cls);
			}
			read(parcel, object);
			if (uniqueObjKeyName != null) {
				// Each completed read of a keyed object stores the instance under its key, so
				// later reads with the same key receive the same instance.
				UNIQUE_OBJECTS_POOL.put(uniqueObjKeyName, object);
			}
			result = object;
		} else {
			result = create(cls);
			read(parcel, result);
		}
		return result;
	}

	@NonNull
	private static <T> String getUniqueObjKeyName(final Parcel parcel,
			final Class<T> cls) {
		// readKeys restores the parcel position before returning, so the body read that follows
		// starts again at the field count.
		final List<Object> keys = readKeys(parcel, cls);
		return getUniqueObjectKey(cls, keys);
	}

	/**
	 * Возвращает ключ уникального объекта по набору его ключевых полей.
	 * 
	 * @param cls
	 *            Класс.
	 * @param keys
	 *            Ключевые поля в виде «имя=значение».
	 * 
	 * @return Ключ для UniqueObject'а.
	 */
	public static <T> String getUniqueObjectKey(final Class<T> cls,
			final List<Object> keys) {
		// Builds the key by appending each sorted value followed by an underscore, then
		// cls.toString(). For example, keys ["id=7", "code=A"] for class x.Foo give
		// "code=A_id=7_class x.Foo". The list passed in is sorted in place. Null or empty keys
		// give null, which read treats as not poolable.
		final String uniqueObjKeyName;

		if (keys != null && keys.size() != 0) {
			// Сортируем, чтобы ключ в строке не зависел от порядка полей.
			Collections.sort(keys, OBJECT_COMPARATOR);

			final StringBuilder builder = new StringBuilder();
			for (final Object key : keys) {
				builder.append(key).append('_');
			}
			builder.append(cls);

			uniqueObjKeyName = builder.toString();
		} else {
			uniqueObjKeyName = null;
		}
		return uniqueObjKeyName;
	}

	/**
	 * Прочитать ключевые поля из Parcel'а.
	 * 
	 * @param parcel
	 *            Parcel из которого читаем поля.
	 * @param cls
	 *            Класс объекта из parcel'а.
	 * 
	 * @return Ключевые поля в виде «имя=значение».
	 */
	private static List<Object> readKeys(final Parcel parcel,
			final Class<?> cls) {
		// Reads ahead without consuming: the position before the field count is saved and then
		// restored in finally, even if reading a key throws.
		Assert.assertNotNull(parcel);

		final SparseArray<SerializableFieldInfo> hashes = getHashes(cls);

		final int position = parcel.dataPosition();
		final int n = parcel.readInt();
		try {
			// The key field set for each class is computed once and shared with write, which fills
			// it the same way from fields annotated with UniqueObjectField.
			Collection<SerializableFieldInfo> uniqueFields = UNIQUE_OBJECTS_UNIQUE_FIELDS
					.get(cls);
			if (uniqueFields == null) {
				uniqueFields = new HashSet<SerializableFieldInfo>();
                for (SerializableFieldInfo field : getFields(cls)) {
                    if (field != null && field.isAnnotationPresent(UniqueObjectField.class)) {
                        uniqueFields.add(field);
                    }
                }
				UNIQUE_OBJECTS_UNIQUE_FIELDS.put(cls, uniqueFields);
			}

			final int uniqueFieldsCount = uniqueFields != null ? uniqueFields
					.size() : -1;
			// A UniqueObject with no key fields returns null here and gets no pool key, so read
			// handles it like an ordinary object.
			if (uniqueFieldsCount == 0) {
				return null;
			}
			final List<Object> result = new ArrayList<Object>(
					Math.max(uniqueFieldsCount, 1));

			for (int i = 0; i < n; i++) {
				// write puts the key fields first, so once uniqueFieldsCount entries have been
				// examined every key has been seen. For example, with two key fields and n = 5,
				// only entries 0 and 1 are looked at.
				if (uniqueFieldsCount > 0 && i == uniqueFieldsCount) {
					// Мы уже прочитали значения всех ключевых полей объекта, достаточно.
					break;
				}
				final int hashCode = parcel.readInt();
				final int size = parcel.readInt();
				final SerializableFieldInfo field = hashes.get(hashCode);
				if (field != null
						&& field.isAnnotationPresent(UniqueObjectField.class)) {
					try {
						// The field name is added as a prefix so equal values in different key
						// fields produce different keys.
						result.add(field.Field.getName() + '=' + field.read(parcel));
					} catch (IllegalAccessException e) {
						throw new RuntimeException("Field "
								+ field.Field.getName()
								+ " is not visible", e);
					} catch (UnknownFieldTypeException e) {
						throw new RuntimeException("Unknown type of field "
								+ field.Field.getName() + " in class "
								+ cls.getSimpleName());
					}
				} else {
					// Пропускаем поле, без которого мы можем обойтись.
					parcel.setDataPosition(parcel.dataPosition() + size);
				}
			}

			return result;
		} finally {
			parcel.setDataPosition(position);
		}
	}

	/**
	 * Пропуск объекта, который не нужно читать.
	 * 
	 * @param parcel
	 *            Parcel из которого читаем.
	 * @param cls
	 *            Класс пропускаемого объекта.
	 */
	private static void skipObject(final Parcel parcel, final Class<?> cls) {
		Assert.assertNotNull(parcel);

		// Passes over a whole body without filling any instance: each field entry is skipped using
		// its recorded size. Custom data has no recorded length, so it is consumed by letting a
		// throwaway instance from create read it.
		final int n = parcel.readInt();
		for (int i = 0; i < n; i++) {
			final int hashCode = parcel.readInt();
			final int size = parcel.readInt();
			// Пропускаем поле, без которого мы можем обойтись.
			parcel.setDataPosition(parcel.dataPosition() + size);
		}
		// Дополнительные данные пропускаем, читая их во временный объект.
		if (CustomSerializable.class.isAssignableFrom(cls)) {
			final SerializableReader serializableReader = new SerializableReader(
					parcel);
			serializableReader.startRead();
			((CustomSerializable) create(cls)).read(serializableReader);
			serializableReader.endRead();
		}
	}

	/**
	 * Reads the field count, then each entry's hash and byte size. A known hash is read into its
	 * field, and a hash this class does not declare is skipped using the size. Fields absent from
	 * the data keep the values the instance already had.
	 */
	private static void read(final Parcel parcel, final Object object) {
		Assert.assertNotNull(parcel);
		Assert.assertNotNull(object);

		final Class<? extends Object> cls = object.getClass();
		final SparseArray<SerializableFieldInfo> hashes = getHashes(cls);

		final long start = System.currentTimeMillis();
		final int n = parcel.readInt();
		for (int i = 0; i < n; i++) {
			final int hashCode = parcel.readInt();
			final int size = parcel.readInt();
			final Serializer.SerializableFieldInfo field = hashes.get(hashCode);
			if (field != null) {
				try {
					// The field's read must consume exactly the bytes its write produced, because
					// the position is not realigned by size after a known field.
					field.read(parcel, object);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("Field "
							+ field.Field.getName()
							+ " is not visible", e);
				} catch (UnknownFieldTypeException e) {
					throw new RuntimeException("Unknown type of field "
							+ field.Field.getName() + " in class "
							+ cls.getSimpleName());
				}
			} else {
				// Пропускаем поле, которое нам неинтересно.
				parcel.setDataPosition(parcel.dataPosition() + size);
			}
		}

		// Дополнительное чтение данных 
		if (object instanceof CustomSerializable) {
			// Custom data follows the last field and has no length prefix, so
			// CustomSerializable.read must consume exactly what the matching write produced.
			final SerializableReader serializableReader = new SerializableReader(
					parcel);
			serializableReader.startRead();
			final CustomSerializable customSerializable = (CustomSerializable) object;
			customSerializable.read(serializableReader);
			serializableReader.endRead();
		}
	}

	/**
	 * Array form of read(byte[]), for data produced by toBytes(T[]) or writeArray.
	 */
	public static <T> T[] readArray(final byte[] buffer, final Class<T> cls) {
		return !ArrayUtils.isEmpty(buffer) ? readArray(buffer, 0,
				buffer.length, cls) : null;
	}

	/**
	 * Handles the buffer like read(byte[], int, int): it unmarshalls and rewinds, returns null if
	 * unmarshalling fails, and recycles the parcel in finally.
	 */
	public static <T> T[] readArray(final byte[] buffer, final int offset,
			final int length,
			final Class<T> cls) {
		T[] result = null;
		if (!ArrayUtils.isEmpty(buffer)) {
			final Parcel parcel = Parcel.obtain();
			try {
				try {
					parcel.unmarshall(buffer, offset, length);
					parcel.setDataPosition(0);
				} catch (final Exception ex) {
					L.e(ex);
					return null;
				}
				result = readArray(parcel, cls);
			} finally {
				parcel.recycle();
			}
		}
		return result;
	}

	/**
	 * Mirrors writeArray: an int count (negative when the array was null), then for each item a
	 * null flag and, for non-null items, a full read including the class name. The result array
	 * has component type cls, so toArray fails on an element of an incompatible class. A null
	 * parcel gives null.
	 */
	public static <T> T[] readArray(final Parcel parcel, final Class<T> cls) {
		Assert.assertNotNull(cls);

		final T[] result;
		if (parcel != null) {
			final int n = parcel.readInt();
			if (n < 0) {
				return null;
			}
			final Collection<T> collection = new ArrayList<T>(
					n);
			for (int i = 0; i < n; i++) {
				if (!readIsNull(parcel)) {
					collection.add(Serializer.<T>read(parcel));
				} else {
					collection.add(null);
				}
			}
			@SuppressWarnings("unchecked")
			final T[] array = collection.toArray((T[]) Array.newInstance(cls,
					collection.size()));
			result = array;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Writes the class name, the field count n, then n entries of (name hash, byte size, value),
	 * then custom data for CustomSerializable objects. For UniqueObject classes the key fields
	 * come first so readKeys can stop early. Every field still appears exactly once, so the count
	 * n stays correct.
	 */
	public static void write(final Parcel parcel, final Object object) {
		Assert.assertNotNull(parcel);
		Assert.assertNotNull(object);

		final Class<? extends Object> cls = object.getClass();
		final Collection<SerializableFieldInfo> fields = getFields(cls);

		final long start = System.currentTimeMillis();

		// Обязательно пишем имя класса, чтобы при десериализации можно было
        // создать объект нужного класса.
		parcel.writeString(cls.getName());

		// Количество полей. Записываем, чтобы пропускать не известные
		// поля при чтении.
		final int n = fields.size();
		parcel.writeInt(n);

		Collection<SerializableFieldInfo> uniqueFields = UNIQUE_OBJECTS_UNIQUE_FIELDS
				.get(cls);
		// Only classes implementing UniqueObject get the key-first ordering; all others write
		// their fields in list order.
		boolean isUnique = UniqueObject.class.isAssignableFrom(cls);
		if (isUnique) {
			if (uniqueFields != null) {
				if (uniqueFields.size() > 0) {
                    // Key fields come out in HashSet order, which readers do not rely on because
                    // readKeys sorts the collected keys.
                    for (SerializableFieldInfo field : uniqueFields) {
                        if (field != null) {
                            // Пишем ключевые поля. Перед каждым значением записываем хеш код названия поля и длину значения.
                            writeField(parcel, object, field);
                        }
                    }
				}
			} else {
				uniqueFields = new HashSet<SerializableFieldInfo>();
                for (SerializableFieldInfo field : fields) {
                    if (field != null && field.isAnnotationPresent(UniqueObjectField.class)) {
                        uniqueFields.add(field);
                    }
                }
				// On the first write of a unique class the key set is built and cached here and
				// written in the same pass, matching what readKeys would compute.
				UNIQUE_OBJECTS_UNIQUE_FIELDS.put(cls, uniqueFields);
				// Пишем ключевые поля первыми, как и при уже известном наборе ключевых полей.
				for (SerializableFieldInfo field : uniqueFields) {
					writeField(parcel, object, field);
				}
			}
		}

		// The key fields were already written above, so they are skipped here to keep exactly n
		// entries.
		if (isUnique && uniqueFields != null && uniqueFields.size() > 0) {
			// Пишем все поля, кроме ключевых (которые уже записали).
			for (SerializableFieldInfo field : fields) {
				if (!uniqueFields.contains(field)) {
					writeField(parcel, object, field);
				}
			}
		} else {
			// Пишем все поля. Перед каждым значением записываем хеш код названия
			// поля и длину значения.
            for (SerializableFieldInfo field : fields) {
                writeField(parcel, object, field);
            }
		}

		// Дополнительное сохранение данных 
		if (object instanceof CustomSerializable) {
			// Custom data is appended after every field entry, which is where read and skipObject
			// expect it.
			final SerializableWriter serializableWriter = new SerializableWriter(
					parcel);
			serializableWriter.startWrite();
			final CustomSerializable customSerialized = (CustomSerializable) object;
			customSerialized.write(serializableWriter);
			serializableWriter.endWrite();
		}

		final long elapsed = System.currentTimeMillis() - start;
	}

	/**
	 * Writes the name hash, reserves an int for the size, writes the value, then fills in the byte
	 * count p2 - p1. For example, an int field writes 4 bytes, giving the entry hash, 4, value. If
	 * writing throws, the size records only the bytes written before the failure, so readers can
	 * still skip the entry.
	 */
	private static void writeField(Parcel parcel, Object object, SerializableFieldInfo field) {
		// Перед значением поля записываем хеш код его названия и длину значения.
		parcel.writeInt(field.HashCode);
		final int p0 = parcel.dataPosition();
		parcel.writeInt(0);
		final int p1 = parcel.dataPosition();
		try {
			field.write(parcel, object);
		} catch (IllegalAccessException ignored) {
		} catch (UnknownFieldTypeException e) {
			L.e(e);
		}
		final int p2 = parcel.dataPosition();
		parcel.setDataPosition(p0);
		parcel.writeInt(p2 - p1);
		// The position must return to p2 after patching the size, or the next entry would
		// overwrite this value.
		parcel.setDataPosition(p2);
	}

	/**
	 * Returns a Parcel obtained from the pool holding the object, which the caller then owns and
	 * should recycle, as toBytes does. A null object gives null rather than an empty parcel.
	 */
	public static Parcel write(final Object object) {
		final Parcel result;
		if (object != null) {
			result = Parcel.obtain();
			write(result, object);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Writes the length (-1 for a null array), then for each item a null flag and, if present, the
	 * item with its own class name, so one array can hold items of different classes.
	 */
	public static void writeArray(final Parcel parcel, final Object[] array) {
		if (array != null) {
			parcel.writeInt(array.length);
            for (Object item : array) {
                writeIsNull(parcel, item);
                if (item != null) {
                    write(parcel, item);
                }
            }
		} else {
			parcel.writeInt(-1);
		}
	}

	/**
	 * Array counterpart of write(Object), returning a pooled Parcel or null for a null array.
	 */
	public static Parcel writeArray(final Object[] array) {
		final Parcel result;
		if (array != null) {
			result = Parcel.obtain();
			writeArray(result, array);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Marshalls the object to raw bytes for read(byte[]) and recycles the temporary parcel in
	 * finally. A null object gives null.
	 */
	public static <T> byte[] toBytes(final T object) {
		byte[] result = null;
		Parcel parcel = null;
		try {
			parcel = write(object);
			if (parcel != null) {
				result = parcel.marshall();
			}
		} finally {
			if (parcel != null) {
				parcel.recycle();
			}
		}
		return result;
	}

	/**
	 * Marshalls an array in the writeArray layout for readArray(byte[], Class), and recycles the
	 * parcel in finally.
	 */
	public static <T> byte[] toBytes(final T[] array) {
		byte[] result = null;
		Parcel parcel = null;
		try {
			parcel = writeArray(array);
			if (parcel != null) {
				result = parcel.marshall();
			}
		} finally {
			if (parcel != null) {
				parcel.recycle();
			}
		}
		return result;
	}
	
	/**
	 * Fills the caches lazily like getFields but returns the hash index, so the first read of a
	 * class also builds its field list.
	 */
	private static SparseArray<SerializableFieldInfo> getHashes(
			final Class<?> cls) {
		Assert.assertNotNull(cls);

		SparseArray<SerializableFieldInfo> result;

        synchronized (SERIALIZABLE_FIELDS_CACHE) {
            if (!SERIALIZABLE_FIELDS_CACHE.containsKey(cls)) {
                addFields(cls);
            }
            result = SERIALIZABLE_HASHES_CACHE.get(cls);
        }

		return result;
	}

	/**
	 * Binds a reflected field to the String.hashCode of its name, which is the field's only
	 * identifier in the stream. Reordering fields does not affect reading, but a field whose name
	 * changes no longer matches its stored hash and is skipped.
	 */
	private static final class SerializableFieldInfo extends FieldInfo {
		/** Хеш названия поля. Используется для сериализации. */
		public final int HashCode;

		public SerializableFieldInfo(Field field) {
			super(field);
			final String name = field.getName();
			HashCode = name.hashCode();
		}

		/**
		 * Reads one value according to the field's declared type and sets it on object, taking the
		 * same branch as write. Primitives and Strings are stored directly, enums by name, arrays
		 * as a length plus elements with -1 for null, and other types as a null flag plus a nested
		 * read including the class name. Returns false only for a null array.
		 */
		public boolean read(
				Parcel source,
				Object object)
				throws IllegalAccessException,
				UnknownFieldTypeException {
			final Class<?> type = Field.getType();
			final Object value;
			if (boolean.class == type) {
				Field.set(object, readBoolean(source));
			} else if (int.class == type) {
				Field.set(object, source.readInt());
			} else if (long.class == type) {
				Field.set(object, source.readLong());
			} else if (float.class == type) {
				Field.set(object, source.readFloat());
			} else if (double.class == type) {
				Field.set(object, source.readDouble());
			} else if (String.class == type) {
				Field.set(object, source.readString());
			} else if (type.isEnum()) {
				// Enums are stored by name, so reordering constants keeps data readable, while a
				// name the enum no longer has reads as null through getEnum.
				Field.set(
						object, // instance
						getEnum(source.readString(), (Class) type));
			} else if (type.isArray()) {
				// A negative length is the marker write uses for a null array.
				final int n = source.readInt();
				if (n < 0) {
					Field.set(object, null);
					return false;
				}
				final Class<?> subType = type.getComponentType();
				// Parcel's typed array writers store their own length as well, so the stream holds
				// the length twice. Here n sizes the array, and the typed read then checks it
				// against the stored length.
				if (boolean.class == subType) {
					final boolean[] array = new boolean[n];
					value = array;
					source.readBooleanArray(array);
				} else if (int.class == subType) {
					final int[] array = new int[n];
					value = array;
					source.readIntArray(array);
				} else if (long.class == subType) {
					final long[] array = new long[n];
					value = array;
					source.readLongArray(array);
				} else if (float.class == subType) {
					final float[] array = new float[n];
					value = array;
					source.readFloatArray(array);
				} else if (double.class == subType) {
					final double[] array = new double[n];
					value = array;
					source.readDoubleArray(array);
				} else if (String.class == subType) {
					final String[] array = new String[n];
					value = array;
					source.readStringArray(array);
				} else if (subType.isEnum()) {
					final String[] names = new String[n];
					source.readStringArray(names);
					final Enum<?>[] array = (Enum<?>[]) Array.newInstance(subType, n);
					value = array;
                    for (int i = 0; i < n; i++) {
                        array[i] = getEnum(names[i], (Class) subType);
                    }
				} else {
					// The array keeps the declared component type, and each element carries its
					// own class name, so elements of subclasses round-trip.
					final Object[] array = (Object[]) Array.newInstance(subType, n);
					value = array;
                    for (int i = 0; i < n; i++) {
                        if (!readIsNull(source)) {
                            array[i] = Serializer.read(source);
                        }
                    }
				}
				Field.set(object, value);
			} else {
				// Any other type is a nested object preceded by a null flag, read with its own
				// class name and field table.
				if (!readIsNull(source)) {
					Field.set(object, Serializer.read(source));
				} else {
					Field.set(object, null);
				}
			}
			return true;
		}

		/**
		 * Decodes the same format as read(Parcel, Object) but returns the value instead of setting
		 * it, with null for a null array. readKeys uses it to read key fields without an instance,
		 * so the two methods must stay in step.
		 */
		Object read(Parcel source) throws IllegalAccessException,
			UnknownFieldTypeException {
			final Class<?> type = Field.getType();
			final Object value;
			if (boolean.class == type) {
				value = readBoolean(source);
			} else if (int.class == type) {
				value = source.readInt();
			} else if (long.class == type) {
				value = source.readLong();
			} else if (float.class == type) {
				value = source.readFloat();
			} else if (double.class == type) {
				value = source.readDouble();
			} else if (String.class == type) {
				value = source.readString();
			} else if (type.isEnum()) {
				value = getEnum(source.readString(), (Class) type);
			} else if (type.isArray()) {
				final int n = source.readInt();
				if (n < 0) {
					return null;
				}
				final Class<?> subType = type.getComponentType();
				if (boolean.class == subType) {
					final boolean[] array = new boolean[n];
					value = array;
					source.readBooleanArray(array);
				} else if (int.class == subType) {
					final int[] array = new int[n];
					value = array;
					source.readIntArray(array);
				} else if (long.class == subType) {
					final long[] array = new long[n];
					value = array;
					source.readLongArray(array);
				} else if (float.class == subType) {
					final float[] array = new float[n];
					value = array;
					source.readFloatArray(array);
				} else if (double.class == subType) {
					final double[] array = new double[n];
					value = array;
					source.readDoubleArray(array);
				} else if (String.class == subType) {
					final String[] array = new String[n];
					value = array;
					source.readStringArray(array);
				} else if (subType.isEnum()) {
					final String[] names = new String[n];
					source.readStringArray(names);
					final Enum<?>[] array = (Enum<?>[]) Array.newInstance(subType, n);
					value = array;
                    for (int i = 0; i < n; i++) {
                        array[i] = getEnum(names[i], (Class) subType);
                    }
				} else {
					final Object[] array = (Object[]) Array.newInstance(subType, n);
					value = array;
                    for (int i = 0; i < n; i++) {
                        if (!readIsNull(source)) {
                            array[i] = Serializer.read(source);
                        }
                    }
				}
			} else {
				if (!readIsNull(source)) {
					value = Serializer.read(source);
				} else {
					value = null;
				}
			}
			return value;
		}

		/**
		 * Encodes the field of object in the format both read methods expect, with the same type
		 * checks in the same order so each type takes the matching branch on both sides.
		 */
		private void write(
                Parcel dest, Object object
            ) throws IllegalAccessException, UnknownFieldTypeException {
			final Class<?> type = Field.getType();
			final Object subObject;
			if (boolean.class == type) {
                writeBoolean(dest, Field.getBoolean(object));
			} else if (int.class == type) {
                dest.writeInt(Field.getInt(object));
			} else if (long.class == type) {
                dest.writeLong(Field.getLong(object));
			} else if (float.class == type) {
                dest.writeFloat(Field.getFloat(object));
			} else if (double.class == type) {
                dest.writeDouble(Field.getDouble(object));
			} else if (String.class == type) {
                dest.writeString((String) Field.get(object));
			} else if (type.isEnum()) {
                subObject = Field.get(object);
                // A null enum is written as a null string, which getEnum maps back to null.
                dest.writeString(subObject != null ? ((Enum<?>) subObject).name() : null);
			} else if (type.isArray()) {
                subObject = Field.get(object);
                if (subObject != null) {
                    final Class<?> subType = type.getComponentType();
                    if (boolean.class == subType) {
                        final boolean[] array = (boolean[]) subObject;
                        dest.writeInt(array.length);
                        dest.writeBooleanArray(array);
                    } else if (int.class == subType) {
                        final int[] array = (int[]) subObject;
                        dest.writeInt(array.length);
                        dest.writeIntArray(array);
                    } else if (long.class == subType) {
                        final long[] array = (long[]) subObject;
                        dest.writeInt(array.length);
                        dest.writeLongArray(array);
                    } else if (float.class == subType) {
                        final float[] array = (float[]) subObject;
                        dest.writeInt(array.length);
                        dest.writeFloatArray(array);
                    } else if (double.class == subType) {
                        final double[] array = (double[]) subObject;
                        dest.writeInt(array.length);
                        dest.writeDoubleArray(array);
                    } else if (String.class == subType) {
                        final String[] array = (String[]) subObject;
                        dest.writeInt(array.length);
                        dest.writeStringArray(array);
                    } else if (subType.isEnum()) {
                        final Enum<?>[] array = (Enum<?>[]) subObject;
                        final String[] names = new String[array.length];
                        for (int i = 0; i < array.length; i++) {
                            // Null elements become null names, which getEnum turns back into null.
                            names[i] = array[i] != null ? array[i].name() : null;
                        }
                        dest.writeInt(names.length);
                        dest.writeStringArray(names);
                    } else {
                        final Object[] array = (Object[]) subObject;
                        dest.writeInt(array.length);
                        for (Object item : array) {
                            writeIsNull(dest, item);
                            if (item != null) {
                                Serializer.write(dest, item);
                            }
                        }
                    }
                } else {
                    // Записываем отрицательную длину массива, чтобы при десериализации понять,
                    // что исходное значение было null.
                    dest.writeInt(-1);
                }
            } else {
                // The nested object is written with its own class name and field table, so only
                // its Value-annotated fields are stored.
                subObject = Field.get(object);
                writeIsNull(dest, subObject);
                if (subObject != null) {
                    Serializer.write(dest, subObject);
                }
			}
		}
	}
	
	/**
	 * Looks up an enum constant by name through a per-class map built once under double-checked
	 * locking on ENUM_CACHE. An unknown or null name gives null, where Enum.valueOf would throw.
	 */
	public static <E extends Enum<E>> E getEnum(final String name, final Class<E> cls) {
		Map<String, ? extends Enum<?>> valueMap = ENUM_CACHE.get(cls);
		if (valueMap == null) {
			synchronized (ENUM_CACHE) {
				valueMap = ENUM_CACHE.get(cls);
				if (valueMap == null) {
					final Map<String, E> values = new HashMap<String, E>();
					for (final E value : cls.getEnumConstants()) {
						values.put(value.name(), value);
					}
					ENUM_CACHE.put(cls, values);
					valueMap = values;
				}
			}
		}
		return name != null ? (E) valueMap.get(name) : null;
	}
}
