package report.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import org.junit.Test;

/** The report schedule rules: when a repeated issue is reported and what history is kept. */
public class ReportRulesTest {

    private static final long B = 1000L;

    /** Records what a rule does with one call. */
    private static final class Run {
        final List<ReportedInfoContainer> saved = new ArrayList<>();
        int commands, resets, skips, dones;

        void tryExecute(ReportRule rule, long time, ReportedInfoContainer container) {
            ReportRule.DefaultImpls.tryExecute(rule, time, container,
                    c -> { saved.add(c); return Unit.INSTANCE; },
                    () -> { resets++; return Unit.INSTANCE; },
                    () -> { commands++; return Unit.INSTANCE; },
                    () -> { skips++; return Unit.INSTANCE; },
                    () -> { dones++; return Unit.INSTANCE; });
        }

        ReportedInfoContainer last() {
            return saved.isEmpty() ? null : saved.get(saved.size() - 1);
        }
    }

    private static Run run(ReportRule rule, long time, ReportedInfoContainer container) {
        Run r = new Run();
        r.tryExecute(rule, time, container);
        assertEquals("onDone is called once", 1, r.dones);
        return r;
    }

    @Test
    public void enabledRuleWithoutHistoryReportsAtOnceAndStartsHistory() {
        Run r = run(new BackoffRule(true, B, 2.0, 3), 5000L, null);
        assertEquals(1, r.commands);
        assertEquals(new ReportedInfoContainer(5000L, 5000L, false, 0), r.last());
    }

    @Test
    public void countLimitReportsOnlyWhenTheCountReachesMaxThenRestarts() {
        CountLimitRule rule = new CountLimitRule(3);
        // No history: the disabled rule counts this first call instead of reporting it.
        Run first = run(rule, 10L, null);
        assertEquals(0, first.commands);
        assertEquals(1, first.last().getIntervalStep());
        assertEquals(10L, first.last().getLastIssueTime());

        Run second = run(rule, 20L, first.last());
        assertEquals(0, second.commands);
        assertEquals(2, second.last().getIntervalStep());

        Run third = run(rule, 30L, second.last());
        assertEquals(1, third.commands);
        assertEquals(1, third.resets);
        assertTrue(third.saved.isEmpty());
    }

    @Test
    public void backoffInsideWindowOnlyMarksTheIssue() {
        ReportedInfoContainer history = new ReportedInfoContainer(0L, 0L, false, 1);
        // Step 1 with factor 2: the window is 2B long.
        Run r = run(new BackoffRule(true, B, 2.0, 3), 2 * B - 1, history);
        assertEquals(0, r.commands);
        assertEquals(history.copy(0L, 0L, true, 1), r.last());
    }

    @Test
    public void backoffAfterWindowWithEarlierIssueRaisesStepAndCarriesTheReportOver() {
        ReportedInfoContainer history = new ReportedInfoContainer(0L, 0L, true, 0);
        // Stated rule: at init + 1.5B after an earlier issue the step becomes 1 (before init + B + 2B).
        Run carry = run(new BackoffRule(true, B, 2.0, 3), B + B / 2, history);
        assertEquals(1, carry.commands);
        assertEquals(new ReportedInfoContainer(B + B / 2, 0L, false, 1), carry.last());

        // The daily rules do not carry over: the step rises but nothing is reported.
        for (BackoffRule daily : new BackoffRule[] {
                new DailyBackoffRule(B, 3), new DailyIntervalRule(B, 3), new DailyRetryRule(B, 3)}) {
            Run r = run(daily, B + B / 2, history);
            assertEquals(daily.getClass().getSimpleName(), 0, r.commands);
            assertEquals(1, r.last().getIntervalStep());
        }
    }

    @Test
    public void backoffResetsToStepZeroAndReportsAfterTheNextWindowOrWithoutIssue() {
        DailyBackoffRule rule = new DailyBackoffRule(B, 3);
        // Past init + B + 2B: step back to 0 and reported.
        Run late = run(rule, 3 * B, new ReportedInfoContainer(0L, 0L, true, 0));
        assertEquals(1, late.commands);
        assertEquals(0, late.last().getIntervalStep());
        // Inside the next window but no issue happened meanwhile: also a reset.
        Run quiet = run(rule, B + B / 2, new ReportedInfoContainer(0L, 0L, false, 0));
        assertEquals(1, quiet.commands);
        assertEquals(0, quiet.last().getIntervalStep());
    }

    @Test
    public void backoffStepStopsAtMaxStepAndPowerIsTruncated() {
        // At maxStep 2 the step stays 2: window 4B, next window another 4B.
        Run capped = run(new BackoffRule(true, B, 2.0, 2), 5 * B, new ReportedInfoContainer(0L, 0L, true, 2));
        assertEquals(2, capped.last().getIntervalStep());
        assertEquals(1, capped.commands);
        // factor 1.5 at step 1: 1.5 is truncated to 1, so the window ends at init + B.
        Run truncated = run(new BackoffRule(true, B, 1.5, 3), B + 1, new ReportedInfoContainer(0L, 0L, false, 1));
        assertFalse(truncated.last().getIssueOccurred());
        assertEquals(1, truncated.commands);
    }

    @Test
    public void throttleSkipsWithinMinIntervalReportsBetweenAndYieldsToBackoff() {
        BackoffRule next = new BackoffRule(true, B, 2.0, 3);
        ThrottleRule rule = new ThrottleRule(10L, 100L, B, 2.0, 3, next);

        Run skipped = run(rule, 59L, new ReportedInfoContainer(0L, 50L, false, 0));
        assertEquals(1, skipped.skips);
        assertEquals(0, skipped.commands);
        assertTrue(skipped.saved.isEmpty());

        Run reported = run(rule, 60L, new ReportedInfoContainer(0L, 50L, false, 0));
        assertEquals(1, reported.commands);
        assertEquals(new ReportedInfoContainer(0L, 60L, true, 0), reported.last());

        // After maxInterval from the first issue, backoff decides (inside its B window: only marks).
        Run afterMax = run(rule, 100L, new ReportedInfoContainer(0L, 50L, false, 0));
        assertEquals(0, afterMax.commands);
        assertEquals(0, afterMax.skips);
        assertTrue(afterMax.last().getIssueOccurred());

        // A raised step stays with backoff even within minInterval.
        Run stepped = run(rule, 51L, new ReportedInfoContainer(0L, 50L, false, 1));
        assertEquals(0, stepped.skips);
        assertTrue(stepped.last().getIssueOccurred());
    }
}
