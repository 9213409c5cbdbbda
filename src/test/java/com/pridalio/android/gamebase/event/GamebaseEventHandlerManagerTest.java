/*
 * GamebaseEventHandlerManager keeps its handlers in static state, and notifyAllHandlers passes
 * each message to them in the order they were added. A handler that throws does not stop the later
 * ones, and a removed handler is not called.
 */
package com.pridalio.android.gamebase.event;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseEventHandlerManagerTest {

    /**
     * The handlers are static, so clearing them after each test keeps one test's handlers from
     * receiving the next test's events.
     */
    @After
    public void tearDown() {
        GamebaseEventHandlerManager.removeAllEventHandler();
    }

    @Test
    public void everyHandlerGetsTheEventInOrderEvenAfterOneThrows() {
        List<String> seen = new ArrayList<>();
        GamebaseEventHandlerManager.addEventHandler(m -> seen.add("first:" + m.category));
        GamebaseEventHandlerManager.addEventHandler(m -> {
            seen.add("thrower");
            throw new IllegalStateException("handler failed");
        });
        GamebaseEventHandlerManager.addEventHandler(m -> seen.add("third:" + m.data));

        // The second handler's exception is caught inside the manager; if it escaped, this call
        // would throw and the test would fail.
        GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage("loggedOut", "{}"));

        assertEquals(Arrays.asList("first:loggedOut", "thrower", "third:{}"), seen);
    }

    @Test
    public void removedHandlerGetsNothing() {
        List<String> seen = new ArrayList<>();
        GamebaseEventHandler kept = m -> seen.add("kept");
        GamebaseEventHandler removed = m -> seen.add("removed");
        GamebaseEventHandlerManager.addEventHandler(kept);
        GamebaseEventHandlerManager.addEventHandler(removed);
        GamebaseEventHandlerManager.removeEventHandler(removed);

        // A null data field is allowed in the message.
        GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage("purchaseUpdated", null));

        assertEquals(Arrays.asList("kept"), seen);
    }
}
