/*
 * Base class for per-process text files. The constructor reads the whole file eagerly, so
 * getContent returns a fixed snapshot. A read failure surfaces as an IOException from the subclass
 * constructor.
 */
package com.cynovio.android.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

abstract class ProcFile extends File {

   private final String mContent;

    ProcFile(String fileName) throws IOException {
        super(fileName);
        mContent = readContent(fileName);
    }

    private String readContent(String path) throws IOException {
        BufferedReader reader = null;

        try {
            StringBuilder content = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));

            // Lines are rejoined with a single newline between them and none at the end; for
            // example, lines a and b give "a\nb", and an empty file gives an empty string.
            String myLine = reader.readLine();
            String separator = "";

            while (myLine != null) {
                content.append(separator);
                content.append(myLine);

                separator = "\n";
                myLine = reader.readLine();
            }

            return content.toString();

        } finally {
            // Close errors are swallowed so they cannot replace a read exception or the content
            // already being returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String getContent() {
        return mContent;
    }

}
