package storage;

import java.io.File;

/**
 * The directory under which an SDK part keeps its files.
 */
public interface AppStorage {
    File getBaseDirectory();
}
