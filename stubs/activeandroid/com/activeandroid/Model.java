// Stand-in for ActiveAndroid's Model: a row with an "Id" key whose @Column fields map to SQLite columns.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    private Long mId;

    public Long getId() {
        return mId;
    }

    public Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableOf(getClass());
        // Unlike ActiveAndroid, which only updates once an id is set, this inserts when the update
        // matches no row, e.g. after a Delete, and throws where ActiveAndroid's insert gives -1.
        if (mId == null || ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()}) == 0) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        }
        return mId;
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = new Select().from(type).where("Id = ?", id).execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Quoted table name of the class; creates the table on first use. */
    public static String tableOf(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        String name = "\"" + (table != null ? table.name() : type.getSimpleName()) + "\"";
        if (!ActiveAndroid.sCreatedTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ")
                        .append(sqlType(field.getType()));
            }
            ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
            ActiveAndroid.sCreatedTables.add(type);
        }
        return name;
    }

    /** Builds a model from the cursor's current row. */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Each row becomes a new instance, whereas ActiveAndroid hands back its cached entity
            // when one with that id is already loaded.
            T model = constructor.newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(model, read(cursor, index, field.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        // Only String, int, long, their boxed types and Model references map here; ActiveAndroid
        // also maps types such as boolean and double.
        throw new IllegalArgumentException("Unsupported column type " + type);
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        return load((Class<? extends Model>) type, cursor.getLong(index));
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Model) {
            values.put(column, ((Model) value).getId());
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, value.toString());
        }
    }
}
