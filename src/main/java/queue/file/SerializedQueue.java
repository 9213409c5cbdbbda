/*
 * Wraps a FileQueue so callers store objects instead of byte arrays, converting each with the
 * supplied Serializer on the way in and out. The constructor opens the file queue, so a file that
 * cannot be opened fails construction with IOException. Size, capacity and head removal pass
 * straight through to the file queue.
 */
package queue.file;

import common.InternalLogger;

import java.io.IOException;
import java.util.Iterator;

public abstract class SerializedQueue implements Iterable {
    private static final String TAG = "nnckb";

    private final Serializer serializer;
    private final FileQueue fileQueue;

    public SerializedQueue(FileQueue fileQueue, Serializer serializer) throws IOException {
        this.fileQueue = fileQueue;
        this.serializer = serializer;
        fileQueue.open();
    }

    /**
     * Serializes the object only to measure it: its byte length plus the 4-byte length prefix.
     */
    public int requiredSize(Object object) throws IOException {
        return fileQueue.requiredSize(serializer.serialize(object));
    }

    /**
     * Returns false when serialization fails or the file queue rejects the bytes.
     */
    public boolean offer(Object object) {
        try {
            return fileQueue.offer(serializer.serialize(object));
        } catch (IOException e) {
            InternalLogger.error(TAG, "Failed to enqueue", e);
            return false;
        }
    }

    /**
     * Returns null for an empty queue, an empty entry, or bytes that cannot be deserialized,
     * logging the last case.
     */
    public Object peek() {
        Object object = null;
        try {
            byte[] bytes = fileQueue.peek();
            if (bytes != null && bytes.length > 0) {
                object = serializer.deserialize(bytes);
            }
        } catch (IOException e) {
            InternalLogger.error(TAG, "Failed to peek from queue file", e);
        } catch (ClassNotFoundException e) {
            InternalLogger.error(TAG, "Failed to convert object", e);
        }
        return object;
    }

    @Override
    public Iterator iterator() {
        return new DeserializingIterator(fileQueue.iterator());
    }

    public int remainingCapacity() {
        return fileQueue.remainingCapacity();
    }

    public void removeHead() throws IOException {
        fileQueue.removeHead();
    }

    public int size() {
        return fileQueue.size();
    }

    public interface Serializer {

        byte[] serialize(Object object) throws IOException;

        Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException;
    }

    /**
     * next() turns checked deserialization failures into unchecked throws through
     * FileQueue.asUnchecked, since Iterator.next cannot declare them.
     */
    private final class DeserializingIterator implements Iterator {
        final Iterator delegate;

        DeserializingIterator(Iterator delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Object next() {
            byte[] bytes = (byte[]) delegate.next();
            try {
                return serializer.deserialize(bytes);
            } catch (IOException e) {
                throw (Error) FileQueue.asUnchecked(e);
            } catch (ClassNotFoundException e) {
                throw (Error) FileQueue.asUnchecked(e);
            }
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }
}
