// Stand-in for LitePal's org.litepal.LitePal, over android.database.sqlite.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores LitePalSupport models in the database "litepal.db": one table per class (its simple
 * name) with an "id" key and a column per non-static, non-transient field of a supported type
 * (numbers, boolean, char, String; a field named id is not stored). Conditions are a where clause followed by its values, which
 * are bound as parameters; an empty clause means every row.
 */
public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();

    /**
     * Unlike LitePal, which takes the database name, version and mapped classes from litepal.xml,
     * this stub ignores that file. It always uses litepal.db, opened on first use, and creates a
     * class's table the first time that class is touched.
     */
    public static synchronized void initialize(Context appContext) {
        if (database != null) database.close();
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        database = null;
        tables.clear();
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = table(modelClass);
        return db.delete(quote(modelClass.getSimpleName()), clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) return query(modelClass, new String[0]);
        String[] conditions = new String[ids.length + 1];
        StringBuilder clause = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            clause.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = clause.append(')').toString();
        return query(modelClass, conditions);
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        if (models == null || models.isEmpty()) return true;
        SQLiteDatabase db = table(models.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T model : models) {
                if (!model.save()) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        SQLiteDatabase db = table(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(quote(modelClass.getSimpleName()), null, clause(conditions), args(conditions),
                null, null, "id")) {
            List<Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) read(cursor, index, field, model);
                }
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).assignBaseObjId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        }
        return result;
    }

    /** Writes the model's row (an update when id > 0 and the row exists); returns its id. */
    public static long store(LitePalSupport model, long id) {
        SQLiteDatabase db = table(model.getClass());
        List<Field> fields = columns(model.getClass());
        String table = quote(model.getClass().getSimpleName());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        for (Field field : fields) {
            String sep = names.length() == 0 ? "" : ", ";
            names.append(sep).append(quote(field.getName()));
            marks.append(sep).append('?');
            sets.append(sep).append(quote(field.getName())).append(" = ?");
        }
        if (id > 0 && !fields.isEmpty()) {
            try (SQLiteStatement update = db.compileStatement("update " + table + " set " + sets + " where id = ?")) {
                bind(update, model, fields);
                update.bindLong(fields.size() + 1, id);
                if (update.executeUpdateDelete() > 0) return id;
            }
        }
        try (SQLiteStatement insert = db.compileStatement(fields.isEmpty() ? "insert into " + table + " default values"
                : "insert into " + table + " (" + names + ") values (" + marks + ")")) {
            bind(insert, model, fields);
            return insert.executeInsert();
        }
    }

    private static void bind(SQLiteStatement statement, Object model, List<Field> fields) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object value = fields.get(i).get(model);
                if (value == null) statement.bindNull(i + 1);
                else if (value instanceof Boolean) statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
                else if (value instanceof Float || value instanceof Double) statement.bindDouble(i + 1, ((Number) value).doubleValue());
                else if (value instanceof Number) statement.bindLong(i + 1, ((Number) value).longValue());
                else statement.bindString(i + 1, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /**
     * Tables are only created, never altered. A field added to a model after its table exists gets
     * no column here, unlike LitePal, which upgrades the schema when the version in litepal.xml
     * rises.
     */
    private static synchronized SQLiteDatabase table(Class<?> modelClass) {
        if (context == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        if (database == null) database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        String name = modelClass.getSimpleName();
        if (tables.add(name)) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(quote(name))
                    .append(" (id integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id") || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Only numbers, boolean, char and String map to columns. A field of another type, such as
     * java.util.Date, which LitePal stores, is skipped here without any error.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "text";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "real";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "integer";
        return null;
    }

    private static void read(Cursor cursor, int index, Field field, Object model) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) field.set(model, null);
        } else if (type == String.class) field.set(model, cursor.getString(index));
        else if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            if (!text.isEmpty()) field.set(model, text.charAt(0));
        } else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getLong(index) != 0);
        else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(index));
        else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(index));
        else if (type == short.class || type == Short.class) field.set(model, cursor.getShort(index));
        else if (type == byte.class || type == Byte.class) field.set(model, (byte) cursor.getInt(index));
        else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(index));
        else if (type == double.class || type == Double.class) field.set(model, cursor.getDouble(index));
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()
                ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return clause(conditions) == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
