/*
 * Supplies the app's private files directory as the base directory. It keeps only the application
 * context, not the context it was given.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * The application's private files directory.
 */
public class ContextStorage implements AppStorage {
    private final Context context;

    public ContextStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public File getBaseDirectory() {
        return context.getFilesDir();
    }
}
