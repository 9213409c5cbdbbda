/*
 * Adds blocking producer-consumer access to a SerializedQueue by guarding its operations with one
 * ReentrantLock. put() waits on notFull until the serialized object fits and then signals
 * notEmpty; take() waits on notEmpty and returns the head without removing it, so a consumer calls
 * removeHead() afterwards, which signals notFull. Iterator steps and removals take the same lock.
 */
package queue.file;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class LockedSerializedQueue extends SerializedQueue {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notFull = lock.newCondition();
    private final Condition notEmpty = lock.newCondition();
    private static final String TAG2 = "nncka";

    public LockedSerializedQueue(FileQueue fileQueue, Serializer serializer) throws IOException {
        super(fileQueue, serializer);
    }

    /**
     * Called only from put() with the lock held, which Condition.signal requires.
     */
    private boolean offerAndSignal(Object object) {
        boolean ret = super.offer(object);
        notEmpty.signal();
        return ret;
    }

    @Override
    public Iterator iterator() {
        return new LockedIterator(super.iterator());
    }

    @Override
    public int remainingCapacity() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.remainingCapacity();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeHead() throws IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            super.removeHead();
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The object is serialized once here to measure it and again by offer. await releases the lock
     * while waiting, so removeHead can run. An IOException while sizing is logged and the object
     * is dropped.
     */
    public void put(Object object) throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            int size = requiredSize(object);
            while (remainingCapacity() < size) {
                notFull.await();
            }
            offerAndSignal(object);
        } catch (IOException e) {
            Log.e(TAG2, "Failed to put", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the head while leaving it queued; the result is null if its bytes cannot be
     * deserialized. The size is read from the superclass directly because the lock is already
     * held.
     */
    public Object take() throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (super.size() == 0) {
                notEmpty.await();
            }
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    private final class LockedIterator implements Iterator {
        final Iterator delegate;

        LockedIterator(Iterator delegate) {
            this.delegate = delegate;
        }

        /**
         * hasNext takes no lock, so its answer can be stale by the time next() runs.
         */
        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Object next() {
            final ReentrantLock lock = LockedSerializedQueue.this.lock;
            lock.lock();
            try {
                return delegate.next();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void remove() {
            final ReentrantLock lock = LockedSerializedQueue.this.lock;
            lock.lock();
            try {
                delegate.remove();
                // A removal frees space, so the waiting put() calls are woken.
                notFull.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }
}
