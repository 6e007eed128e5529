package com.bradavan.mstirling.business;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Generated helper over the private preferences file "RollerSkatesPrefs". The keys are the
 * interface method names.
 */
public final class RollerSkatesPrefs_
        extends SharedPreferencesHelper {

    public RollerSkatesPrefs_(Context context) {
        // Every instance opens the same named file, so values are shared across the app.
        super(context.getSharedPreferences("RollerSkatesPrefs", Context.MODE_PRIVATE));

    }

    /**
     * Each call returns a new editor, and changes are written only when that editor is applied.
     */
    public RollerSkatesPrefsEditor_ edit() {
        return new RollerSkatesPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField userName() {
        // A missing key reads as an empty string, the same as a stored empty value.
        return stringField("userName", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public static final class RollerSkatesPrefsEditor_
            extends EditorHelper<RollerSkatesPrefsEditor_> {

        RollerSkatesPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<RollerSkatesPrefsEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<RollerSkatesPrefsEditor_> password() {
            return stringField("password");
        }

    }

}
