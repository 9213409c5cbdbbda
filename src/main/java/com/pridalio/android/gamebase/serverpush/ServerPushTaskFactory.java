package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.NonNull;

/**
 * Makes the task that carries out a server push.
 */
public class ServerPushTaskFactory {
    public ServerPushTask create(@NonNull ServerPushData data) {
        return new ServerPushTask(data);
    }
}
