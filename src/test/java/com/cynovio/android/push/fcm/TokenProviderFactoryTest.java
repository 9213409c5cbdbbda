/*
 * These tests check that TokenProviderFactory.getProvider hands out one shared
 * MessagingTokenProvider, and that its fetchToken delivers a successful result with a token on the
 * thread of the executor passed in. They also check that ReflectiveTokenProvider returns the same
 * token. Callbacks pass their results back through blocking queues, which the test thread polls
 * with a five-second limit.
 */
package com.cynovio.android.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The messaging token is fetched through the provider chosen for the Firebase messaging client
 * present, and its result reaches the caller on the caller's executor.
 */
public class TokenProviderFactoryTest {
    @Test
    public void tokenArrivesOnTheGivenExecutor() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "token-fetch"));
        LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        try {
            TokenProvider provider = TokenProviderFactory.getProvider();
            // A second call must return the very same instance, not an equal one.
            assertSame("chosen once", provider, TokenProviderFactory.getProvider());
            assertTrue(provider instanceof MessagingTokenProvider);

            provider.fetchToken(executor, result ->
                    results.add(new Object[]{result, Thread.currentThread().getName()}));

            // poll gives null after five seconds, so a callback that never runs fails the
            // assertion below instead of hanging the test.
            Object[] got = results.poll(5, TimeUnit.SECONDS);
            assertNotNull("no token result", got);
            TokenProvider.TokenResult result = (TokenProvider.TokenResult) got[0];
            assertTrue(result.isSuccessful());
            assertNull(result.getException());
            assertNotNull(result.getToken());
            assertEquals("token-fetch", got[1]);
        } finally {
            // This runs in finally, so the executor's thread is stopped even when an assertion
            // fails.
            executor.shutdownNow();
        }
    }

    @Test
    public void olderFirebaseApiGivesTheSameTokenThroughReflection() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        LinkedBlockingQueue<TokenProvider.TokenResult> results = new LinkedBlockingQueue<>();
        try {
            new MessagingTokenProvider().fetchToken(executor, results::add);
            new ReflectiveTokenProvider().fetchToken(executor, results::add);

            // The first result in the queue is read as the current provider's and the second as
            // the older one's.
            TokenProvider.TokenResult current = results.poll(5, TimeUnit.SECONDS);
            TokenProvider.TokenResult older = results.poll(5, TimeUnit.SECONDS);
            assertNotNull(older);
            // The exception's text, or "null", becomes the failure message.
            assertTrue(String.valueOf(older.getException()), older.isSuccessful());
            assertEquals(current.getToken(), older.getToken());
        } finally {
            executor.shutdownNow();
        }
    }
}
