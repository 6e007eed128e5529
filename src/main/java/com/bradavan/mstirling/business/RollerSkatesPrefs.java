/*
 * Declares the user name and password kept by AndroidAnnotations as unique-scoped shared
 * preferences, each defaulting to an empty string.
 */
package com.bradavan.mstirling.business;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface RollerSkatesPrefs {
    @DefaultString("")
    String userName();

    @DefaultString("")
    String password();

}
