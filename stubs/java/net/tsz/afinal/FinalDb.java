// Stand-in for the afinal library's FinalDb: maps plain objects to one SQLite table per class by reflection.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * debug is ignored here; afinal's FinalDb logs each SQL statement when it is true.
     */
    public static FinalDb create(Context context, String dbName, boolean debug) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) {
        long id = db.insert(table(entity.getClass()), null, values(entity));
        Field f = idField(entity.getClass());
        try {
            // Here save writes the new row id back into the object; in afinal only saveBindId does
            // that, and save leaves it unset.
            if (f != null && id != -1) f.setInt(entity, (int) id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(Object entity, String where) {
        db.update(table(entity.getClass()), values(entity), where, null);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz), where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        String sql = "SELECT * FROM " + table(clazz) + " WHERE " + where + (orderBy == null ? "" : " ORDER BY " + orderBy);
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                T obj = clazz.newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(obj, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(obj, c.getLong(i));
                    else f.set(obj, c.getString(i));
                }
                list.add(obj);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private String table(Class<?> clazz) {
        // Tables take the simple class name here; afinal uses a @Table name or the full class name
        // with dots turned into underscores.
        String name = clazz.getSimpleName();
        if (tables.add(clazz)) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            String sep = "";
            for (Field f : fields(clazz)) {
                sb.append(sep).append(f.getName());
                if (isId(f)) sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                else sb.append(isInteger(f.getType()) ? " INTEGER" : " TEXT");
                sep = ", ";
            }
            db.execSQL(sb.append(")").toString());
        }
        return name;
    }

    private static ContentValues values(Object entity) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                if (isId(f)) continue;
                Object v = f.get(entity);
                if (v == null) cv.putNull(f.getName());
                else if (v instanceof Integer) cv.put(f.getName(), (Integer) v);
                else if (v instanceof Long) cv.put(f.getName(), (Long) v);
                else cv.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : fields(clazz)) if (isId(f)) return f;
        return null;
    }

    private static boolean isId(Field f) {
        // Only an int field named id counts as the key here; afinal also takes an @Id field or one
        // named _id.
        return f.getName().equals("id") && f.getType() == int.class;
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }
}
