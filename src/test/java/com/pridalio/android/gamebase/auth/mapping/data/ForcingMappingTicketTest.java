/*
 * ForcingMappingTicket.from reads a JSON ticket stored under EXTRA_KEY, either on the error itself
 * or on its cause. It returns null when the error, the extra or its JSON is missing or unreadable.
 * The tests cover a ticket on the cause, a ticket that passes through toJsonString and
 * GamebaseException.from, and the null cases.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForcingMappingTicketTest {

    /**
     * Both success tests use this one ticket. Each field read back below is set here, including a
     * nested extraParams object.
     */
    private static final String TICKET = "{\"forcingMappingKey\":\"fk-1\",\"mappedUserId\":\"user-9\","
            + "\"idPCode\":\"google\",\"accessToken\":\"tok\",\"extraParams\":{\"a\":\"b\"}}";

    @Test
    public void addMappingFailureCarriesTheTicketInItsCause() {
        // The gateway's error is the cause; the client error 3302 wraps it.
        GamebaseException server = new GamebaseException("gateway", -4120401, "already mapped");
        server.putExtra(ForcingMappingTicket.EXTRA_KEY, TICKET);
        // The ticket sits on the cause, not on the 3302 error, so from must look down the cause
        // chain to find it.
        GamebaseException error = GamebaseError.newError("auth", 3302, server);

        ForcingMappingTicket ticket = ForcingMappingTicket.from(error);

        assertEquals("fk-1", ticket.getForcingMappingKey());
        assertEquals("user-9", ticket.getMappedUserId());
        assertEquals("google", ticket.getIdPCode());
        assertEquals("tok", ticket.getAccessToken());
        assertEquals("b", ticket.getExtraParams().get("a"));
    }

    @Test
    public void ticketSurvivesTheErrorsJsonForm() {
        GamebaseException error = GamebaseError.newError("auth", 3302);
        error.putExtra(ForcingMappingTicket.EXTRA_KEY, TICKET);
        // The extra is written into the error's JSON text and read back by GamebaseException.from
        // before the ticket is parsed.
        GamebaseException back = GamebaseException.from(error.toJsonString());
        assertEquals("fk-1", ForcingMappingTicket.from(back).getForcingMappingKey());
    }

    @Test
    public void noOrBrokenTicketGivesNull() {
        assertNull(ForcingMappingTicket.from(null));
        assertNull(ForcingMappingTicket.from(GamebaseError.newError("auth", 3302)));

        GamebaseException broken = GamebaseError.newError("auth", 3302);
        // Text that is not valid JSON gives null rather than an exception.
        broken.putExtra(ForcingMappingTicket.EXTRA_KEY, "{not json");
        assertNull(ForcingMappingTicket.from(broken));
    }
}
