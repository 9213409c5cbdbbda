/*
 * Entry point that calls Preconditions.check and then migrates the given service's legacy log
 * files on the calling thread.
 */
package app.log.migration;

import android.content.Context;

import util.Preconditions;

public abstract class LogMigrationRunner {

    public static void runMigration(Context context, String serviceName) {
        Preconditions.check();

        LogFileMigrator migrator = new LogFileMigrator(context, serviceName);
        migrator.migrate();
    }

}
