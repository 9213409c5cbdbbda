/*
 * Checks SegmentPool's recycling rules for this thread's bucket. A recycled segment is reset and
 * taken back last in, first out. Shared segments are not kept, eight segments fill the bucket, and
 * a segment still linked to another is refused. It also checks that SocketAsyncTimeout closes its
 * socket when it times out.
 */
package io.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The segment pool reuses segments up to 64 KiB per bucket; a timed-out socket is closed. */
public class SegmentPoolTest {

    @Before
    public void drainThisThreadsBucket() {
        // Takes sixteen segments to empty this thread's bucket, so segments recycled in earlier
        // tests cannot change the last-in-first-out checks.
        for (int i = 0; i < 16; i++) {
            SegmentPool.take();
        }
    }

    @Test
    public void recycledSegmentComesBackClearedAndSharedOnesAreNotKept() {
        // pos and limit are set to non-zero values to show that recycle resets them along with
        // next.
        Segment s = new Segment();
        s.pos = 10;
        s.limit = 100;
        SegmentPool.recycle(s);
        Segment back = SegmentPool.take();
        assertSame(s, back);
        assertEquals(0, back.pos);
        assertEquals(0, back.limit);
        assertEquals(null, back.next);

        // A segment built with the shared flag set is not kept, so take hands out a different
        // segment.
        Segment shared = new Segment(new byte[Segment.SIZE], 0, 0, true, false);
        SegmentPool.recycle(shared);
        assertNotSame(shared, SegmentPool.take());
    }

    @Test
    public void poolKeepsEightSegmentsAndDropsTheNinth() {
        List<Segment> given = new ArrayList<>();
        // Nine segments are recycled. The first eight reach the 64 KiB bucket limit, so the ninth
        // is not kept.
        for (int i = 0; i < 9; i++) {
            Segment s = new Segment();
            given.add(s);
            SegmentPool.recycle(s);
        }
        // Last in, first out; the ninth went past 64 KiB and was dropped.
        for (int i = 7; i >= 0; i--) {
            assertSame(given.get(i), SegmentPool.take());
        }
        // With the bucket empty again, take builds a new segment that is none of the given ones.
        Segment fresh = SegmentPool.take();
        assertTrue(!given.contains(fresh));
    }

    @Test
    public void segmentStillLinkedIsRefused() {
        Segment s = new Segment();
        // A segment whose next is still set counts as linked, so recycle throws
        // IllegalArgumentException.
        s.next = new Segment();
        try {
            SegmentPool.recycle(s);
            fail("a linked segment was taken into the pool");
        } catch (IllegalArgumentException expected) {
            // require() refuses it
        }
    }

    @Test
    public void timeoutClosesTheSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // A real connected socket is used, so isClosed shows the effect of timedOut.
            // newTimeoutException(null) gives a SocketTimeoutException.
            Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(socket);
            timeout.timedOut();
            assertTrue(socket.isClosed());
            assertTrue(timeout.newTimeoutException(null) instanceof java.net.SocketTimeoutException);
        }
    }
}
