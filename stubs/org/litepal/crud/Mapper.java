// Part of the LitePal replacement: maps model classes to tables by reflection. Columns are the String, int, long, boolean, float and double fields; "id" is the row id; a List of another model is one-to-many, kept as the column <owner>_id in that model's table.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public final class Mapper {

    private Mapper() {
    }

    public static void createTables(SQLiteDatabase db, List<Class<?>> classes) {
        for (Class<?> modelClass : classes) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            for (Class<?> owner : classes) {
                for (Field link : links(owner)) {
                    if (linked(link) == modelClass) {
                        sql.append(", ").append(foreignKey(owner)).append(" INTEGER");
                    }
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    public static <T> List<T> find(SQLiteDatabase db, Class<T> modelClass, String where, String[] args) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table(modelClass), null, where, args, null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                ((LitePalSupport) model).baseObjId = id;
                setId(model, id);
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (!cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** The id of the first row matching conditions (a WHERE clause, then its values), or 0. */
    public static long findId(SQLiteDatabase db, Class<?> modelClass, String[] conditions) {
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        try (Cursor cursor = db.query(table(modelClass), new String[]{"id"}, conditions[0], args,
                null, null, "id", "1")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public static int delete(SQLiteDatabase db, Class<?> modelClass, long id) {
        String[] idArg = {String.valueOf(id)};
        int count = 0;
        for (Field link : links(modelClass)) {
            count += db.delete(table(linked(link)), foreignKey(modelClass) + " = ?", idArg);
        }
        return count + db.delete(table(modelClass), "id = ?", idArg);
    }

    /** A new row gets every field that is set; an update leaves null and zero fields as they are. Saved models in its lists are then linked to it. */
    static void save(SQLiteDatabase db, LitePalSupport model) throws ReflectiveOperationException {
        boolean update = model.baseObjId > 0;
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            Object value = field.get(model);
            if (value instanceof Boolean) {
                value = (Boolean) value ? 1 : 0;
            }
            if (value == null || (update && (value instanceof Number) && ((Number) value).doubleValue() == 0)) {
                continue;
            }
            values.put(field.getName(), value.toString());
        }
        db.beginTransaction();
        try {
            if (update) {
                if (values.size() > 0) {
                    db.update(table(model.getClass()), values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
                }
            } else {
                model.baseObjId = db.insertOrThrow(table(model.getClass()), null, values);
                setId(model, model.baseObjId);
            }
            for (Field link : links(model.getClass())) {
                List<?> items = (List<?>) link.get(model);
                if (items == null) {
                    continue;
                }
                ContentValues foreignKey = new ContentValues();
                foreignKey.put(foreignKey(model.getClass()), model.baseObjId);
                for (Object item : items) {
                    long itemId = ((LitePalSupport) item).baseObjId;
                    if (itemId > 0) {
                        db.update(table(item.getClass()), foreignKey, "id = ?", new String[]{String.valueOf(itemId)});
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String foreignKey(Class<?> owner) {
        return owner.getSimpleName().toLowerCase() + "_id";
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : fields(modelClass)) {
            if (!field.getName().equals("id") && sqlType(field.getType()) != null) {
                columns.add(field);
            }
        }
        return columns;
    }

    private static List<Field> links(Class<?> modelClass) {
        List<Field> links = new ArrayList<>();
        for (Field field : fields(modelClass)) {
            if (List.class.isAssignableFrom(field.getType()) && field.getGenericType() instanceof ParameterizedType
                    && LitePalSupport.class.isAssignableFrom(linked(field))) {
                links.add(field);
            }
        }
        return links;
    }

    private static Class<?> linked(Field listField) {
        Object type = ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static void setId(Object model, long id) throws IllegalAccessException {
        for (Field field : fields(model.getClass())) {
            if (field.getName().equals("id")) {
                if (field.getType() == int.class) {
                    field.set(model, (int) id);
                } else {
                    field.set(model, id);
                }
            }
        }
    }

    /**
     * Wrappers, short, char, Date and byte[] get no column here, though LitePal stores them.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class) {
            return cursor.getInt(index);
        }
        if (type == long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
