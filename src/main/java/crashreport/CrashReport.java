/*
 * Immutable value for one crash report, built through the nested Builder: each setter stores one
 * field and returns the same builder so calls chain, and build hands the builder to the private
 * constructor. Any field left unset stays null, and build checks nothing, so a report with no
 * message or no dump path can still be built.
 */
package crashreport;

/**
 * A crash to report: a message, the platform it happened on and, for native crashes, the dump
 * file and its format.
 */
public class CrashReport {
    private final String message;
    private final String platform;
    private final String dumpFormat;
    private final String dumpPath;

    /**
     * Values are copied at build time, so setter calls made on the same builder afterwards do not
     * change a report already built, and one builder can go on to build further reports.
     */
    private CrashReport(Builder builder) {
        this.message = builder.message;
        this.platform = builder.platform;
        this.dumpFormat = builder.dumpFormat;
        this.dumpPath = builder.dumpPath;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMessage() {
        return message;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDumpFormat() {
        return dumpFormat;
    }

    public String getDumpPath() {
        return dumpPath;
    }

    @Override
    public String toString() {
        return "CrashReport{message=" + message + ", platform=" + platform + ", dumpFormat="
                + dumpFormat + ", dumpPath=" + dumpPath + "}";
    }

    public static class Builder {
        private String message;
        private String platform;
        private String dumpFormat;
        private String dumpPath;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setDumpFormat(String dumpFormat) {
            this.dumpFormat = dumpFormat;
            return this;
        }

        public Builder setDumpPath(String dumpPath) {
            this.dumpPath = dumpPath;
            return this;
        }

        public CrashReport build() {
            return new CrashReport(this);
        }
    }
}
