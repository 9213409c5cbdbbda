/*
 * Checks that sanitizeKey trims keys, turns inner spaces into underscores and prefixes keys the
 * logger writes itself with "reserved_" whatever their case. Device keys get the prefix only when
 * the log type passed in is a session, crash or network kind.
 */
package app.logger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogKeySanitizerTest {

    @Test
    public void userKeysAreTrimmedAndSpacesBecomeUnderscores() {
        // " user id " is trimmed to "user id", and its space then becomes "_".
        assertEquals("user_id", LogKeySanitizer.sanitizeKey(" user id ", "NORMAL"));
        assertEquals("stage", LogKeySanitizer.sanitizeKey("stage", "NORMAL"));
    }

    @Test
    public void keysTheLoggerWritesItselfGetThePrefixWhateverTheirCase() {
        assertEquals("reserved_body", LogKeySanitizer.sanitizeKey("body", "NORMAL"));
        assertEquals("reserved_LOGTYPE", LogKeySanitizer.sanitizeKey("LOGTYPE", null));
        assertEquals("reserved_userid", LogKeySanitizer.sanitizeKey("userid", "NORMAL"));
    }

    @Test
    public void deviceKeysAreReservedOnlyForSessionCrashAndNetworkLogs() {
        assertEquals("reserved_Carrier", LogKeySanitizer.sanitizeKey("Carrier", "SESSION"));
        // The lower-case "handled" type still counts as a crash log.
        assertEquals("reserved_DeviceModel", LogKeySanitizer.sanitizeKey("DeviceModel", "handled"));
        assertEquals("Carrier", LogKeySanitizer.sanitizeKey("Carrier", "NORMAL"));
        // A null log type is treated like a normal log.
        assertEquals("NetworkType", LogKeySanitizer.sanitizeKey("NetworkType", null));
    }
}
