/*
 * Maps an internal error code to another numeric code through a fixed switch table; several inputs
 * share one result, and any code not listed returns 6.
 */
package app.error;

public abstract class ErrorCodeMapper {
    public static int mapErrorCode(final int internalError) {
        switch (internalError) {
            case 1:
                return 12;
            case 5024:
                return 104;
            case 5025:
                return 105;
            case 1100:
            case 9:
                return 5;
            case 1106:
            case 1119:
                return 103;
            case 8:
                return 101;
            case 1103:
                return 106;
            case 0:
                return 0;

            // Covers negative and unknown codes as well.
            default:
                return 6;
        }
    }
}
