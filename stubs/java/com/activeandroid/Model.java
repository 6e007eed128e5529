/**
 * Stand-in for ActiveAndroid's Model (the ORM library isn't available here): a row of the table its
 * subclass's @Table names. save() inserts the row the first time and afterwards updates it by its
 * hidden Id, writing the @Column fields read by reflection; values go in as parameters.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
    private Long id;

    public Model() {
    }

    public final void save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = info.getDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.getFields()) {
                String column = TableInfo.getColumnName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id != null && db.update("\"" + info.getTableName() + "\"", values,
                "\"" + TableInfo.ID_COLUMN + "\" = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        if (id != null) {
            values.put(TableInfo.ID_COLUMN, id);
        }
        id = db.insertOrThrow("\"" + info.getTableName() + "\"", null, values);
    }

    /** Fills this object from the cursor's current row (used by Select). */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.get(getClass());
        try {
            for (Field field : info.getFields()) {
                int index = cursor.getColumnIndex(TableInfo.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                if (field.getType() == String.class) {
                    field.set(this, cursor.isNull(index) ? null : cursor.getString(index));
                } else if (field.getType() == int.class) {
                    field.setInt(this, cursor.isNull(index) ? 0 : cursor.getInt(index));
                } else {
                    field.set(this, cursor.isNull(index) ? null : cursor.getInt(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        int idIndex = cursor.getColumnIndex(TableInfo.ID_COLUMN);
        id = idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
    }
}
