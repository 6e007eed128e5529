/**
 * Part of the ActiveAndroid stand-in: the table of a Model subclass, read from its @Table and
 * @Column annotations, and the hidden "Id" key column every table has.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> infos = new HashMap<>();

    private final String tableName;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    Class<?> t = field.getType();
                    if (t != String.class && t != int.class && t != Integer.class) {
                        throw new IllegalArgumentException("unsupported column type " + t + " of " + field);
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo info = infos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            infos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    List<Field> getFields() {
        return fields;
    }

    static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName)
                .append("\" (\"").append(ID_COLUMN).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", \"").append(getColumnName(field)).append("\" ")
                    .append(field.getType() == String.class ? "TEXT" : "INTEGER");
        }
        return sql.append(")").toString();
    }

    /** The database, with this table created if this is its first use. */
    public SQLiteDatabase getDatabase() {
        return ActiveAndroid.getDatabase(this);
    }
}
