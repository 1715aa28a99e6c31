/*
 * Replacement for the maker's data library (not served anywhere), written from its callers. It
 * keeps objects in SQLite: one table per class, named by the full class name with '.' -> '_', and
 * one column per non-static field of the class and its superclasses. The @Id int field holds the
 * row id. A field holding another object is stored as that object's own row and id, and is added,
 * updated and deleted with its owner.
 */
package net.selrora.datamanagementefficient.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import net.selrora.datamanagementefficient.annotations.Id;

public class DataManager {

	private static DataManager instance;

	private final Context context;
	private final SQLHelper helper;
	private SQLiteDatabase db;

	private DataManager(Context context) {
		this.context = context;
		helper = new SQLHelper(context);
	}

	/**
	 * One shared instance for the application.
	 */
	public static DataManager getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new DataManager(application);
		}
		return instance;
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores the object as a new row and sets its @Id field to the row id.
	 */
	public void add(Object obj) {
		try {
			Class<?> cls = obj.getClass();
			createTable(cls);
			long id = db.insert(table(cls), null, values(obj));
			idField(cls).setInt(obj, (int) id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(Object obj) {
		try {
			Class<?> cls = obj.getClass();
			createTable(cls);
			db.update(table(cls), values(obj), idField(cls).getName() + " = ?",
					new String[] { String.valueOf(idField(cls).getInt(obj)) });
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the stored object with this id, or null when there is none.
	 */
	public <T> T get(Class<T> cls, int id) {
		createTable(cls);
		Cursor cursor = db.query(table(cls), null, idField(cls).getName() + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			return cursor.moveToFirst() ? read(cls, cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns every stored object of exactly this class, in the order they were added.
	 */
	public <T> ArrayList<T> getAll(Class<T> cls) {
		createTable(cls);
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = db.query(table(cls), null, null, null, null, null, idField(cls).getName());
		try {
			while (cursor.moveToNext()) {
				result.add(read(cls, cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes the object with this id and the objects it holds.
	 */
	public void delete(Class<?> cls, int id) {
		Object obj = get(cls, id);
		if (obj == null) {
			return;
		}
		try {
			for (Field field : fields(cls)) {
				Object child = field.get(obj);
				if (isObject(field) && child != null) {
					delete(child.getClass(), idField(child.getClass()).getInt(child));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.delete(table(cls), idField(cls).getName() + " = ?", new String[] { String.valueOf(id) });
	}

	private static String table(Class<?> cls) {
		return cls.getName().replace('.', '_');
	}

	private static ArrayList<Field> fields(Class<?> cls) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field idField(Class<?> cls) {
		for (Field field : fields(cls)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		throw new IllegalArgumentException(cls.getName() + " has no @Id field");
	}

	/**
	 * A field that holds another stored object rather than a value.
	 */
	private static boolean isObject(Field field) {
		return !field.getType().isPrimitive() && field.getType() != String.class;
	}

	private void createTable(Class<?> cls) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(cls) + " (");
		for (Field field : fields(cls)) {
			sql.append(field.getName()).append(field.isAnnotationPresent(Id.class)
					? " INTEGER PRIMARY KEY AUTOINCREMENT, "
					: field.getType() == String.class ? " TEXT, " : " INTEGER, ");
		}
		sql.setLength(sql.length() - 2);
		db.execSQL(sql.append(")").toString());
	}

	/**
	 * The object's columns; an object it holds is added or updated first and stored by its id.
	 */
	private ContentValues values(Object obj) throws ReflectiveOperationException {
		ContentValues values = new ContentValues();
		for (Field field : fields(obj.getClass())) {
			String name = field.getName();
			Object value = field.get(obj);
			if (field.isAnnotationPresent(Id.class)) {
				continue;
			} else if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				Field childId = idField(value.getClass());
				if (childId.getInt(value) == 0) {
					add(value);
				} else {
					update(value);
				}
				values.put(name, childId.getInt(value));
			}
		}
		return values;
	}

	private <T> T read(Class<T> cls, Cursor cursor) {
		try {
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			T obj = constructor.newInstance();
			for (Field field : fields(cls)) {
				int column = cursor.getColumnIndexOrThrow(field.getName());
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(obj, cursor.getInt(column));
				} else if (type == long.class) {
					field.setLong(obj, cursor.getLong(column));
				} else if (type == boolean.class) {
					field.setBoolean(obj, cursor.getInt(column) != 0);
				} else if (type == String.class) {
					field.set(obj, cursor.getString(column));
				} else {
					field.set(obj, cursor.isNull(column) ? null : get(type, cursor.getInt(column)));
				}
			}
			return obj;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
