/*
 * Reads a process's command-line file for a pid once, at construction, and returns it trimmed of
 * leading and trailing whitespace and control characters.
 */
package com.cynovio.android.process;

import java.io.IOException;

class ProcCmdLine extends ProcFile {

    private ProcCmdLine(String path) throws IOException {
        super(path);
    }

    public static ProcCmdLine forPid(int pid) throws IOException {
        return new ProcCmdLine("proc" + "/" + pid + "/cmdline");
    }

    String readCommandLine() {
        String content = getContent();

        return content != null
                ? content.trim()
                : null;
    }

}
