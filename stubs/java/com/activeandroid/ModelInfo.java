// Stand-in for the ActiveAndroid library (not the library itself): reads the @Table/@Column
// annotations of a model class, moves values between fields, ContentValues and cursors, and runs
// the queries built by com.activeandroid.query.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ModelInfo {
    static final String ID = "Id";

    private ModelInfo() {
    }

    /** Rows of the model's table matching the where clause (null for all), read into new instances. */
    public static <T extends Model> List<T> query(Class<T> type, String where, String[] args, String limit) {
        SQLiteDatabase db = ActiveAndroid.database(type);
        Cursor cursor = db.query("\"" + tableName(type) + "\"", null, where, args, null, null, null, limit);
        try {
            List<T> rows = new ArrayList<T>();
            while (cursor.moveToNext()) {
                rows.add(fromCursor(type, cursor));
            }
            return rows;
        } finally {
            cursor.close();
        }
    }

    static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /** The @Column fields of the class and of its superclasses below Model. */
    static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(type)).append("\" (\"").append(ID)
                .append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columnFields(type)) {
            sql.append(", \"").append(f.getAnnotation(Column.class).name()).append("\" ")
                    .append(sqlType(f.getType()));
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> t) {
        // Only Integer and int fields get INTEGER columns and every other type becomes TEXT,
        // unlike ActiveAndroid, which stores Long, Boolean, Double and similar types in numeric
        // columns.
        return t == Integer.class || t == int.class ? "INTEGER" : "TEXT";
    }

    static ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(model.getClass())) {
                String column = f.getAnnotation(Column.class).name();
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof Integer) {
                    values.put(column, (Integer) v);
                } else {
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new instance (no-arg constructor) filled from the cursor's current row. */
    static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            model.id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            for (Field f : columnFields(type)) {
                int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                if (i < 0 || cursor.isNull(i)) {
                    if (!f.getType().isPrimitive()) {
                        f.set(model, null);
                    }
                    continue;
                }
                Class<?> t = f.getType();
                // Every field that is not an Integer or int is read back as a string here, while
                // ActiveAndroid converts each column to the field's own type.
                Object v = t == Integer.class || t == int.class ? (Object) cursor.getInt(i) : cursor.getString(i);
                f.set(model, v);
            }
            return model;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("Cannot read a " + type.getName() + " row", e);
        }
    }
}
