/*
 * Serves as a startup hook rather than a data source: onCreate passes the provider's context to
 * SdkInitializer, and every query, insert, update, delete and type lookup returns null or zero.
 * Android creates manifest-declared providers before the application's onCreate, so initialization
 * runs without any call from app code.
 */
package com.cynovio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import core.SdkInitializer;

public class CynoVioInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // getContext is null until the provider is attached, and in that case initialization is
        // skipped.
        if (context == null) {
            return false;
        }
        SdkInitializer.initialize(context);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }
}
