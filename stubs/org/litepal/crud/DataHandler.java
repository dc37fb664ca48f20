// Stand-in for LitePal (org.litepal.guolindev:core): maps model classes to SQLite tables by reflection.
// One table per class (its simple name), an auto id, a column per non-static, non-transient field of type
// String/int/long/boolean/float/double; a field named "id" of type int/long mirrors the row id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataHandler {

    private static final Set<Class<?>> createdTables = new HashSet<>();

    private DataHandler() {
    }

    public static synchronized void forgetTables() {
        createdTables.clear();
    }

    static synchronized void save(SQLiteDatabase db, LitePalSupport model) {
        Class<?> cls = model.getClass();
        ensureTable(db, cls);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(cls)) {
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof String) {
                    values.put(f.getName(), (String) v);
                } else if (v instanceof Integer) {
                    values.put(f.getName(), (Integer) v);
                } else if (v instanceof Long) {
                    values.put(f.getName(), (Long) v);
                } else if (v instanceof Float) {
                    values.put(f.getName(), (Float) v);
                } else {
                    values.put(f.getName(), (Double) v);
                }
            }
            String table = cls.getSimpleName();
            if (model.baseObjId > 0
                    && db.update(table, values, "id = ?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
                return;
            }
            long id = db.insertOrThrow(table, null, values);
            setId(model, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized <T> List<T> findAll(SQLiteDatabase db, Class<T> cls) {
        ensureTable(db, cls);
        List<Field> fields = columns(cls);
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(cls.getSimpleName(), null, null, null, null, null, "id")) {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(model, c.isNull(i) ? null : c.getString(i));
                    } else if (t == int.class) {
                        f.setInt(model, c.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(model, c.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(model, c.getInt(i) != 0);
                    } else if (t == float.class) {
                        f.setFloat(model, c.getFloat(i));
                    } else {
                        f.setDouble(model, c.getDouble(i));
                    }
                }
                if (model instanceof LitePalSupport) {
                    setId((LitePalSupport) model, c.getLong(c.getColumnIndexOrThrow("id")));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot read " + cls.getName() + " rows", e);
        }
        return result;
    }

    private static void ensureTable(SQLiteDatabase db, Class<?> cls) {
        if (createdTables.contains(cls)) {
            return;
        }
        // CREATE TABLE IF NOT EXISTS never changes a table that is already there. A field added to
        // a model later gets no column, so findAll then throws at getColumnIndexOrThrow. Real
        // LitePal adds such columns when the version in litepal.xml is raised.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(cls.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(cls)) {
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT"
                    : (t == float.class || t == double.class) ? "REAL" : "INTEGER";
            sql.append(", ").append(f.getName()).append(' ').append(type);
        }
        db.execSQL(sql.append(')').toString());
        createdTables.add(cls);
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                Class<?> t = f.getType();
                boolean supported = t == String.class || t == int.class || t == long.class
                        || t == boolean.class || t == float.class || t == double.class;
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !supported
                        || isIdField(f)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean isIdField(Field f) {
        return "id".equalsIgnoreCase(f.getName()) && (f.getType() == int.class || f.getType() == long.class);
    }

    private static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (isIdField(f) && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        if (f.getType() == int.class) {
                            f.setInt(model, (int) id);
                        } else {
                            f.setLong(model, id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
