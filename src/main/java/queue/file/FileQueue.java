/*
 * Stores byte-array entries in a fixed-size file used as a circular buffer. The first 16 bytes
 * hold the header, and entries follow from offset 16, each a 4-byte big-endian length and then its
 * data; reads and writes that pass the end of the file continue at offset 16. The in-memory head,
 * tail and elementCount mirror the header and are written back after each add or removal, so
 * open() can rebuild the queue from the file. open() must come before offer, peek, poll and
 * iteration, and modCount lets the iterator detect changes.
 */
package queue.file;

import common.InternalLogger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FileQueue implements Closeable, Iterable {
    private static final String TAG = "nnckc";

    /**
     * When true, add() drops head entries until the new one fits instead of failing.
     */
    private final boolean overwriteOnFull;
    private RandomAccessFile randomAccessFile;

    /**
     * Scratch buffer reused by header writes, header reads and length prefixes, so its contents
     * change on most file operations.
     */
    private final byte[] headerBuffer = new byte[16];
    private final File file;
    /**
     * Total file size in bytes, header included; positions wrap back to 16 once they reach it.
     */
    private int fileLength;
    private Slot head;
    private Slot tail;
    private int elementCount;

    private int modCount = 0;

    private boolean opened = false;

    /**
     * Only records the settings; the file is neither created nor read until open().
     */
    public FileQueue(File path, int sizeInBytes, boolean overwriteOnFull) {
        this.overwriteOnFull = overwriteOnFull;
        file = path;
        fileLength = sizeInBytes;
        tail = head = Slot.EMPTY;
    }

    /**
     * Position 0 is how the header marks an empty queue, so it maps to Slot.EMPTY without touching
     * the file.
     */
    private synchronized Slot readSlot(int position) throws IOException {
        if (position <= 0) {
            return Slot.EMPTY;
        }
        // entry: 4-byte length followed by the data
        readWrapped(headerBuffer, position, 0, 4);
        int len = readInt(headerBuffer, 0);
        return new Slot(position, len);
    }

    /**
     * Maps a position at or past the end back to just after the header: with fileLength 20480,
     * 20480 becomes 16 and 20482 becomes 18. Only one wrap is applied.
     */
    private int wrapPosition(int position) {
        return position < fileLength ? position : position + 16 - fileLength;
    }

    /**
     * Big-endian decode, the counterpart of writeInt.
     */
    private int readInt(byte[] buf, int position) {
        return ((buf[position] & 0xff) << 24)
                + ((buf[position + 1] & 0xff) << 16)
                + ((buf[position + 2] & 0xff) << 8)
                + ((buf[position + 3] & 0xff));
    }

    // Throws the given exception without declaring it.
    static Throwable asUnchecked(final Throwable e) {
        // Java does not check the erased cast to T, and T is Error at the call, so the compiler
        // lets a checked exception be thrown without a throws clause.
        class SneakyThrower<T extends Throwable> {
            private void sneakyThrow(Throwable exception) throws T {
                throw (T) exception;
            }
        }

        new SneakyThrower<Error>().sneakyThrow(e);
        // Never reached; callers write throw (Error) asUnchecked(e) only so the compiler sees the
        // branch end.
        return e;
    }

    // Header: file length, element count, head position, tail position.
    private synchronized void writeHeader(int fileLength, int count, int headPosition, int tailPosition) throws IOException {
        writeInt(headerBuffer, 0, fileLength);
        writeInt(headerBuffer, 4, count);
        writeInt(headerBuffer, 8, headPosition);
        writeInt(headerBuffer, 12, tailPosition);

        randomAccessFile.seek(0);
        randomAccessFile.write(headerBuffer, 0, 16);
    }

    /**
     * The length prefix and the data are written separately, and either may wrap past the end of
     * the file.
     */
    private synchronized void writeEntry(Slot slot, byte[] data) throws IOException {
        writeInt(headerBuffer, 0, slot.length);
        writeWrapped(headerBuffer, slot.position, 0, 4);
        writeWrapped(data, slot.position + 4, 0, slot.length);
    }

    private void writeInt(byte[] buf, int position, int value) {
        buf[position] = (byte) (value >> 24);
        buf[position + 1] = (byte) (value >> 16);
        buf[position + 2] = (byte) (value >> 8);
        buf[position + 3] = (byte) value;
    }

    /**
     * Splits a read that crosses the end of the file: the first count1 bytes come from the end,
     * the rest from offset 16. With fileLength 100, position 98 and count 4, two bytes come from
     * 98 and two from 16.
     */
    private void readWrapped(byte[] buffer, int position, int bufferOffset, int count) throws IOException {
        position = wrapPosition(position);
        if (position + count <= fileLength) {
            randomAccessFile.seek(position);
            randomAccessFile.readFully(buffer, bufferOffset, count);
        } else {
            int count1 = fileLength - position;

            randomAccessFile.seek(position);
            randomAccessFile.readFully(buffer, bufferOffset, count1);

            randomAccessFile.seek(16);
            randomAccessFile.readFully(buffer, bufferOffset + count1, count - count1);
        }
    }

    private synchronized byte[] readElement(int index) throws IOException {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }
        if (isEmpty()) {
            throw new IndexOutOfBoundsException();
        }

        if (index < 0 || index >= elementCount) {
            throw new IndexOutOfBoundsException();
        }

        Slot slot = slotAt(index);
        byte[] data = new byte[slot.length];
        readWrapped(data, slot.position + 4, 0, slot.length);
        return data;
    }

    /**
     * Walks from the head, reading each length prefix to find the next entry, so reaching index i
     * costs i + 1 reads.
     */
    private Slot slotAt(int index) throws IOException {
        if (index < 0 || index >= elementCount) {
            throw new IndexOutOfBoundsException();
        }

        Slot slot = Slot.EMPTY;
        int position = head.position;
        for (int i = 0; i <= index; i++) {
            slot = readSlot(position);
            position = wrapPosition(slot.position + 4 + slot.length);
        }
        return slot;
    }

    /**
     * Appends after the tail, or at offset 16 when the queue is empty.
     */
    private synchronized void add(byte[] data) throws IOException {
        if (data == null) {
            throw new NullPointerException("Data cannot be null.");
        }
        int len = data.length;
        if (len <= 0) {
            throw new IllegalArgumentException("Data length is zero.");
        }
        boolean wasEmpty = isEmpty();

        // find space to write slot data
        int position = wasEmpty ? 16 : wrapPosition(tail.position + 4 + tail.length);
        // remainingCapacity subtracts the header too, so requiredSize is compared with the free
        // bytes in the data area.
        int availableSpace = remainingCapacity();
        int requiredSize = requiredSize(data);
        if (requiredSize > availableSpace) {
            if (overwriteOnFull) {
                // An entry larger than the whole data area could never fit, so it fails even
                // though overwriting is allowed.
                if (requiredSize > fileLength - 16) {
                    throw new IOException("File overflow.");
                }
                // Each removeHead frees the oldest entry; the position computed above stays valid
                // because the tail does not move unless the queue empties.
                while (requiredSize > availableSpace) {
                    removeHead();
                    availableSpace = remainingCapacity();
                }
                // If every entry was removed, the old tail position no longer applies and writing
                // restarts at 16 as the new head.
                if (isEmpty()) {
                    wasEmpty = true;
                    position = 16;
                }
            } else {
                throw new IOException("File overflow.");
            }
        }

        // write slot data
        Slot slot = new Slot(position, len);
        writeEntry(slot, data);

        // Only the first entry in an empty queue becomes the head; later adds move just the tail.
        if (wasEmpty) {
            this.head = slot;
        }
        this.tail = slot;

        modCount++;
        elementCount++;

        // update header
        writeHeader(fileLength, elementCount, this.head.position, this.tail.position);
    }

    /**
     * Write counterpart of readWrapped, splitting at the file end the same way.
     */
    private void writeWrapped(byte[] buffer, int position, int bufferOffset, int count) throws IOException {
        position = wrapPosition(position);
        if (position + count <= fileLength) {
            randomAccessFile.seek(position);
            randomAccessFile.write(buffer, bufferOffset, count);
        } else {
            int count1 = fileLength - position;

            randomAccessFile.seek(position);
            randomAccessFile.write(buffer, bufferOffset, count1);

            randomAccessFile.seek(16);
            randomAccessFile.write(buffer, bufferOffset + count1, count - count1);
        }
    }

    protected int requiredSize(byte[] data) {
        // 4-byte length followed by the data
        return data.length + 4;
    }

    public File getFile() {
        return file;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns false, after logging, when add() throws IOException, such as for an entry too large
     * to fit; a null or empty array still throws.
     */
    public boolean offer(byte[] data) {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }
        try {
            add(data);
            return true;
        } catch (IOException e) {
            InternalLogger.error(TAG, "Failed to offer", e);
            return false;
        }
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * Repeat calls are ignored. A length of 16 or less would leave no data area, so it is
     * rejected.
     */
    public void open() throws IOException {
        if (opened) {
            return;
        }
        if (fileLength <= 16) {
            throw new IOException("File length(" + fileLength + ") is too small.");
        }

        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        }

        // Mode rwd writes each change to the file's content synchronously to storage, so the
        // header on disk follows memory after every update.
        randomAccessFile = new RandomAccessFile(file, "rwd");
        boolean success = false;
        try {
            // A new or empty file is sized to fileLength and given an empty header.
            if (randomAccessFile.length() == 0) {
                // init header
                randomAccessFile.setLength(fileLength);
                writeHeader(fileLength, 0, 0, 0);
            }
            randomAccessFile.seek(0);
            randomAccessFile.readFully(headerBuffer);

            int cfgFileLen = fileLength;
            // A stored length different from the configured one means the old layout cannot be
            // used, so the queue is emptied and the file resized; clear() also rewrites
            // headerBuffer, so the reads below see a count and positions of 0.
            if (cfgFileLen != readInt(headerBuffer, 0)) {
                InternalLogger.info(TAG, "File length is changed. previously stored data is cleared.");
                clear();
                randomAccessFile.setLength(cfgFileLen);
            }

            // readSlot overwrites only bytes 0 to 3 of headerBuffer, so the tail position at
            // offset 12 is still intact when read after the head.
            elementCount = readInt(headerBuffer, 4);
            head = readSlot(readInt(headerBuffer, 8));
            tail = readSlot(readInt(headerBuffer, 12));
            success = true;
        } finally {
            // On failure the file is closed and opened stays false, so open() can be tried again.
            if (!success) {
                randomAccessFile.close();
            }
        }

        opened = true;
    }

    /**
     * Returns null for an empty queue or a read error instead of throwing; a queue that is not
     * open still throws IllegalStateException.
     */
    public byte[] peek() {
        try {
            return readElement(0);
        } catch (IOException e) {
            InternalLogger.error(TAG, "Failed to peek", e);
        } catch (IndexOutOfBoundsException e) {
            InternalLogger.error(TAG, "Failed to peek", e);
        }
        return null;
    }

    /**
     * Removes the head only when peek returned data, so an empty queue returns null and is left
     * unchanged.
     */
    public synchronized byte[] poll() {
        if (!isOpen()) {
            throw new IllegalStateException("File not opened.");
        }
        byte[] data = null;
        try {
            data = peek();
            if (data != null) {
                removeHead();
            }
        } catch (IOException e) {
            InternalLogger.error(TAG, "Failed to poll", e);
        }
        return data;
    }

    public int remainingCapacity() {
        return fileLength - usedBytes();
    }

    /**
     * Removing the last entry calls clear() so the next add starts at 16. Otherwise the header is
     * written with the next entry as head before that entry's length is read into memory.
     */
    public synchronized void removeHead() throws IOException {
        if (isEmpty()) {
            return;
        }

        elementCount--;
        if (elementCount == 0) {
            clear();
            return;
        }

        int position = wrapPosition(head.position + 4 + head.length);

        writeHeader(fileLength, elementCount, position, tail.position);

        modCount++;

        // reading new head slot
        readWrapped(headerBuffer, position, 0, 4);
        int len = readInt(headerBuffer, 0);
        head = new Slot(position, len);
    }

    public synchronized int size() {
        return elementCount;
    }

    /**
     * Counts the 16 header bytes plus the span from head start to tail end. With fileLength 100,
     * head at 80 and a 10-byte tail wrapped to 20, this gives 34 + 20 = 54: 20 bytes at the end,
     * 18 after the header, and the header itself, since tail positions already include it.
     */
    public synchronized int usedBytes() {
        if (elementCount == 0) {
            return 16;
        } else if (tail.position >= head.position) {
            return (tail.position - head.position) + 4 + tail.length + 16;
        } else {
            return (tail.position + 4 + tail.length) + (fileLength - head.position);
        }
    }

    /**
     * Leaves head, tail and count in memory as they were; a later open() reloads them from the
     * header.
     */
    @Override
    public void close() throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
        opened = false;

    }

    @Override
    public Iterator iterator() {
        return new FileQueueIterator();
    }

    /**
     * Writes an empty header before resetting the fields in memory; removeHead calls
     * this with elementCount already 0, so the stored count becomes 0.
     */
    public synchronized void clear() throws IOException {
        if (randomAccessFile == null) {
            throw new IllegalStateException("File not opened.");
        }
        writeHeader(fileLength, 0, 0, 0);
        elementCount = 0;
        head = Slot.EMPTY;
        tail = Slot.EMPTY;
        modCount++;
    }

    /**
     * An entry's file offset and data length; the 4-byte prefix is not counted in length.
     */
    private static class Slot {
        static final Slot EMPTY = new Slot(0, 0);
        private final int position;
        private final int length;

        public Slot(int position, int length) {
            this.position = position;
            this.length = length;
        }
    }

    /**
     * Captures the head position and modCount when created; any add, removal or clear on the queue
     * afterwards makes next, hasNext and remove throw ConcurrentModificationException.
     */
    private final class FileQueueIterator implements Iterator {
        int readCount = 0;
        private int nextPosition = head.position;
        int expectedModCount = modCount;

        private void checkForModification() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }

        @Override
        public byte[] next() {
            if (!isOpen()) {
                throw new IllegalStateException("File not opened.");
            }
            checkForModification();
            if (isEmpty()) {
                throw new NoSuchElementException();
            }
            if (readCount >= elementCount) {
                throw new NoSuchElementException();
            }
            try {
                Slot slot = readSlot(nextPosition);
                byte[] data = new byte[slot.length];
                int dataPosition = wrapPosition(slot.position + 4);

                nextPosition = dataPosition;
                readWrapped(data, nextPosition, 0, slot.length);
                nextPosition = wrapPosition(slot.position + 4 + slot.length);

                readCount++;

                return data;

            } catch (IOException e) {
                throw (Error) FileQueue.asUnchecked(e);
            }
        }

        @Override
        public boolean hasNext() {
            if (!isOpen()) {
                throw new IllegalStateException("File not opened.");
            }
            checkForModification();
            return readCount != elementCount;
        }

        /**
         * Only the entry returned by the first next() can be removed, since it is the head;
         * readCount drops back to 0 and nextPosition already points at the new head, so iteration
         * carries on.
         */
        @Override
        public void remove() {
            checkForModification();
            if (isEmpty()) {
                throw new NoSuchElementException();
            }
            if (readCount != 1) {
                throw new UnsupportedOperationException("Removal is only permitted from the head.");
            }
            try {
                removeHead();
            } catch (IOException e) {
                throw (Error) FileQueue.asUnchecked(e);
            }
            expectedModCount = modCount;
            readCount--;
        }
    }
}
