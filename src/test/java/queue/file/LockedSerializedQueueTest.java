/*
 * Exercises LockedSerializedQueue over a FileQueue that stores strings through a UTF-8 serializer.
 * The FileQueue size is the whole file length, and its own comments split that into a 16-byte
 * header followed by the data area. Each entry takes a 4-byte length plus its payload. The tests
 * cover persistence across reopening, take versus removeHead, eviction of the oldest entry and
 * wrap-around when overwriting is on, refusal when it is off, and reset when the configured size
 * changes.
 */
package queue.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file-backed queue the push analytics events wait in until they are sent. */
@RunWith(RobolectricTestRunner.class)
public class LockedSerializedQueueTest {
    /**
     * Each test gets a fresh directory, and the rule deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Strings become UTF-8 bytes and back. Every value here is ASCII, so its byte length equals
     * its character count, which the capacity arithmetic below relies on.
     */
    private static final SerializedQueue.Serializer TEXT = new SerializedQueue.Serializer() {
        @Override
        public byte[] serialize(Object object) {
            return ((String) object).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Object deserialize(byte[] bytes) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    };

    /**
     * Iterates from head to tail without removing anything.
     */
    private static List<Object> contents(SerializedQueue queue) {
        List<Object> out = new ArrayList<>();
        for (Object o : queue) {
            out.add(o);
        }
        return out;
    }

    @Test
    public void eventsSurviveReopeningAndLeaveOnlyWhenRemoved() throws Exception {
        File file = new File(tmp.getRoot(), "analytics/queue");
        LockedSerializedQueue queue = new LockedSerializedQueue(new FileQueue(file, 1024, true), TEXT);
        queue.put("e1");
        queue.put("e2");
        queue.put("e3");

        // A second FileQueue on the same file reads back the three entries written by the first.
        LockedSerializedQueue reopened = new LockedSerializedQueue(new FileQueue(file, 1024, true), TEXT);
        assertEquals(3, reopened.size());
        assertEquals("e1", reopened.take());
        assertEquals("e1", reopened.take()); // take leaves the head until it was sent
        // Drops e1, so the next take returns e2.
        reopened.removeHead();
        assertEquals("e2", reopened.take());
        assertEquals(List.of("e2", "e3"), contents(reopened));
    }

    @Test(timeout = 10000)
    public void overwritingEmptiesTheQueueForAnEntryThatFillsItAndRefusesOneThatCanNeverFit() throws Exception {
        // 48 bytes leaves a 32-byte data area.
        LockedSerializedQueue queue = new LockedSerializedQueue(new FileQueue(new File(tmp.getRoot(), "q"), 16 + 32, true), TEXT);
        // "event1" takes 4 + 6 = 10 bytes.
        queue.offer("event1");
        // This entry needs the whole 32 bytes, so event1 is evicted and the new entry stays as the
        // only one.
        assertTrue(queue.offer("abcdefghijklmnopqrstuvwxyz12")); // 4 + 28 bytes: the whole data area
        assertEquals(List.of("abcdefghijklmnopqrstuvwxyz12"), contents(queue));
        // 4 + 29 = 33 bytes exceeds the 32-byte data area, so even overwriting refuses it and
        // leaves the queue unchanged.
        assertFalse(queue.offer("abcdefghijklmnopqrstuvwxyz123"));
        assertEquals(1, queue.size());
    }

    @Test
    public void fullQueueDropsTheOldestWhenOverwriting() throws Exception {
        // 16-byte header + three entries of 4 + 6 bytes + 2 spare bytes
        FileQueue fileQueue = new FileQueue(new File(tmp.getRoot(), "q"), 16 + 32, true);
        LockedSerializedQueue queue = new LockedSerializedQueue(fileQueue, TEXT);
        queue.offer("event1");
        queue.offer("event2");
        queue.offer("event3");
        // Three entries use 30 of the 32 bytes.
        assertEquals(2, queue.remainingCapacity());

        // event4 starts in the spare bytes and wraps to the start of the data area
        assertTrue(queue.offer("event4"));
        assertEquals(List.of("event2", "event3", "event4"), contents(queue));

        // event4 used the 2 spare bytes plus 8 of event1's 10, leaving 2 free. Removing event2
        // frees 10 more, so the 10-byte "wrap!!" fits without evicting anything.
        queue.removeHead();
        assertTrue(queue.offer("wrap!!"));
        assertEquals(List.of("event3", "event4", "wrap!!"), contents(queue));
    }

    @Test
    public void fullQueueRefusesWithoutOverwriting() throws Exception {
        // A 20-byte data area holds exactly two 10-byte entries.
        FileQueue fileQueue = new FileQueue(new File(tmp.getRoot(), "q"), 16 + 20, false);
        LockedSerializedQueue queue = new LockedSerializedQueue(fileQueue, TEXT);
        assertTrue(queue.offer("event1"));
        assertTrue(queue.offer("event2"));
        // There is no room and overwriting is off, so the offer returns false and nothing is
        // dropped.
        assertFalse(queue.offer("event3"));
        assertEquals(List.of("event1", "event2"), contents(queue));
    }

    @Test
    public void changedSizeClearsTheStoredEvents() throws Exception {
        File file = new File(tmp.getRoot(), "q");
        // The file is written with a 512-byte size and then reopened with 1024, which discards the
        // stored entry.
        new LockedSerializedQueue(new FileQueue(file, 512, true), TEXT).put("old");
        LockedSerializedQueue resized = new LockedSerializedQueue(new FileQueue(file, 1024, true), TEXT);
        assertEquals(0, resized.size());
        // peek on the empty queue returns null.
        assertNull(resized.peek());
    }
}
