/**
 * Stand-in for ActiveAndroid's From: a query on one Model table with optional where clauses (joined
 * with AND). Their values are bound as parameters, never put into the SQL text; execute() returns
 * the matching rows as objects of the Model class.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT over one Model table from the where clauses, then turns each result row into a
 * Model object.
 */
public final class From {
    private final Class<? extends Model> table;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    From(Class<? extends Model> table) {
        this.table = table;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append("(").append(clause).append(")");
        if (args != null) {
            for (Object arg : args) {
                this.args.add(arg);
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.get(table);
        SQLiteDatabase db = info.getDatabase();
        String sql = "SELECT * FROM \"" + info.getTableName() + "\""
                + (where.length() > 0 ? " WHERE " + where : "");
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.size(); i++) {
                    bind(query, i + 1, args.get(i));
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance, whereas ActiveAndroid first looks in its entity
                // cache by Id and reuses any object already loaded for that row.
                T row = (T) table.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + table.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static void bind(SQLiteQuery query, int index, Object value) {
        if (value == null) {
            query.bindNull(index);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            query.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            query.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            query.bindLong(index, (Boolean) value ? 1 : 0);
        } else {
            query.bindString(index, value.toString());
        }
    }
}
