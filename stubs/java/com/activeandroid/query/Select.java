/**
 * Stand-in for ActiveAndroid's Select (the ORM library isn't available here): the start of a
 * "select all columns" query, new Select().from(Model class).where(...).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
