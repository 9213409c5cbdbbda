package objectio;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream for appending to a file that already starts with a stream header: it
 * writes no second header, so the file reads back as one stream.
 */
public class AppendableObjectOutputStream extends ObjectOutputStream {
    public AppendableObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // The header is already at the start of the file; only reset the handle table.
        reset();
    }
}
