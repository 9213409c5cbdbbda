package crashreport;

/**
 * Receives crash reports to send or store.
 */
public interface CrashReportSink {
    void send(CrashReport report);
}
