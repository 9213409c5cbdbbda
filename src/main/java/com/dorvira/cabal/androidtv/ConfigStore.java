package com.dorvira.cabal.androidtv;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the game's settings read from its config file (a properties XML file in the app's files
 * folder). A missing or unreadable file leaves the settings as they were.
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    private final Properties settings = new Properties();

    public static ConfigStore getInstance() {
        return instance;
    }

    /**
     * The app's files folder. It is resolved without a Context, since onCreate asks for it before
     * the activity is set up.
     */
    public static File getConfigDir() {
        return new File(Environment.getDataDirectory(), "data/com.dorvira.cabal.androidtv/files");
    }

    public synchronized void load(File file) {
        if (!file.isFile()) {
            Log.d("CABAL", "ConfigStore: no config file " + file);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            settings.loadFromXML(in);
        } catch (IOException e) {
            Log.e("CABAL", "ConfigStore: cannot read " + file + " : " + e);
        }
    }
}
