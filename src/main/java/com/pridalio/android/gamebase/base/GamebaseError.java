/*
 * Builds GamebaseException values from numeric codes. Each code is looked up in a fixed message
 * table, can be extended with the caller's detail and a cause, and is wrapped together with the
 * caller's domain. Server result codes first pass through newClientErrorCode, which reduces them
 * to client codes that the same factories can then turn into exceptions. The message table and the
 * set of auth API ids are built once when the class loads and are only read afterwards, so no call
 * needs any setup first. isSuccess treats a missing exception the same as one that carries code 0.
 */
package com.pridalio.android.gamebase.base;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the SDK's errors: each code has a fixed base message, and a caller may append its own
 * detail and a cause.
 *
 * Server result codes (negative) are turned into client codes by newClientErrorCode:
 * -4010205 banned member (7), -4010204 invalid member (6), -4120401 already mapped to another
 * member (3302), -4120402 already has the same IdP (3303), -4120403 the logged-in IdP cannot be
 * removed (3403), -4000001 to -4000006 invalid parameter (3). Any other server code becomes 3999
 * for the auth APIs and 8999 for the rest.
 */
public final class GamebaseError {

    /**
     * Codes 0 to 7 are the general ones. A code without a named constant here is still valid and
     * is keyed by its literal in the table below.
     */
    public static final int SUCCESS = 0;
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_JSON_FORMAT = 4;
    public static final int USER_PERMISSION = 5;
    public static final int INVALID_MEMBER = 6;
    public static final int BANNED_MEMBER = 7;
    /**
     * Each constant from here to the end of the block is one of the results newClientErrorCode can
     * return.
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;
    public static final int AUTH_UNKNOWN_ERROR = 3999;
    public static final int SERVER_UNKNOWN_ERROR = 8999;

    /**
     * Filled only in the static block and only read afterwards. A code that is absent here still
     * gets a message through the fallback in newErrorMessage.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    /** The websocket APIs whose unlisted server codes count as auth errors. */
    private static final Set<String> AUTH_API_IDS = new HashSet<>(Arrays.asList(
            "tokenLogin", "idPLogin", "logout", "addMapping", "addMappingForcibly", "removeMapping",
            "withdraw", "getTransferAccount", "issueTransferAccount", "renewTransferAccount",
            "transferAccountWithIdPLogin", "temporaryWithdrawal", "cancelTemporaryWithdrawal",
            "issueShortTermTicket", "issueShortTermTicketWithoutLogin"));

    static {
        MESSAGES.put(SUCCESS, "Success.");
        MESSAGES.put(NOT_INITIALIZED, "Gamebase is not initialized.");
        MESSAGES.put(NOT_LOGGED_IN, "You are not logged in.");
        MESSAGES.put(INVALID_PARAMETER, "Invalid parameter.");
        MESSAGES.put(INVALID_JSON_FORMAT, "Invalid JSON format.");
        MESSAGES.put(USER_PERMISSION, "The user has not granted a required permission.");
        MESSAGES.put(INVALID_MEMBER, "Invalid member.");
        MESSAGES.put(BANNED_MEMBER, "Banned member.");
        // Going by their messages, codes group by their thousands: 3xxx auth, 4xxx purchase, 5xxx
        // push, 6xxx UI and 7xxx WebView, and each x999 is the unknown error of its group.
        MESSAGES.put(9, "The same request is already in progress.");
        MESSAGES.put(10, "Not supported.");
        MESSAGES.put(31, "The UI is not available.");
        MESSAGES.put(32, "Unexpected state.");
        MESSAGES.put(33, "Preference storage failed.");
        MESSAGES.put(101, "Socket error.");
        MESSAGES.put(110, "Socket response timeout.");
        MESSAGES.put(999, "Unknown error.");
        MESSAGES.put(2001, "Launching terms information is not available.");
        MESSAGES.put(3001, "The login was cancelled by the user.");
        MESSAGES.put(3002, "The authentication provider is not available.");
        MESSAGES.put(3006, "The authentication provider failed to initialize.");
        MESSAGES.put(3009, "Error in an external authentication library.");
        MESSAGES.put(3010, "The login is already in progress.");
        MESSAGES.put(3102, "The last logged in token is not available.");
        MESSAGES.put(3103, "There is no last logged in provider.");
        MESSAGES.put(3201, "You are already logged in.");
        MESSAGES.put(3202, "The IdP login failed.");
        MESSAGES.put(AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER, "The IdP account is already mapped to another member.");
        MESSAGES.put(AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP, "The member already has a mapping of the same IdP.");
        MESSAGES.put(AUTH_REMOVE_MAPPING_LOGGED_IN_IDP, "The IdP that is logged in cannot be removed.");
        MESSAGES.put(3701, "The launching status does not allow login.");
        MESSAGES.put(AUTH_UNKNOWN_ERROR, "Unknown authentication error.");
        MESSAGES.put(4001, "Purchase is not initialized.");
        MESSAGES.put(4002, "The purchase item is already owned or not consumed.");
        MESSAGES.put(4003, "A purchase is already in progress.");
        MESSAGES.put(4006, "The purchase item is not found.");
        MESSAGES.put(4201, "Error in an external purchase library.");
        MESSAGES.put(4999, "Unknown purchase error.");
        MESSAGES.put(5101, "Error in an external push library.");
        MESSAGES.put(5999, "Unknown push error.");
        MESSAGES.put(6048, "Logger error.");
        MESSAGES.put(6049, "Internal report error.");
        MESSAGES.put(6901, "The SolvaLix popup failed.");
        MESSAGES.put(6911, "The contact URL is invalid.");
        MESSAGES.put(6912, "Issuing the contact ticket failed.");
        MESSAGES.put(6913, "The contact view is already shown.");
        MESSAGES.put(6924, "The terms are not available.");
        MESSAGES.put(6925, "The terms view is already shown.");
        MESSAGES.put(6931, "The community URL is invalid.");
        MESSAGES.put(6932, "Opening the community failed.");
        MESSAGES.put(6933, "The community view is already shown.");
        MESSAGES.put(6941, "The game notice is not available.");
        MESSAGES.put(6942, "The game notice view is already shown.");
        MESSAGES.put(6999, "Unknown UI error.");
        MESSAGES.put(7001, "Opening the WebView failed.");
        MESSAGES.put(7002, "The WebView failed.");
        MESSAGES.put(7003, "The WebView page failed to load.");
        MESSAGES.put(7004, "The WebView was closed by a URL scheme.");
        MESSAGES.put(7999, "Unknown WebView error.");
        MESSAGES.put(8003, "Invalid SolvaLix state.");
        MESSAGES.put(8999, "Unknown server error.");
        // 9999 and 999 carry the same text, so the message alone cannot tell them apart and the
        // code must be compared instead.
        MESSAGES.put(9999, "Unknown error.");
    }

    /**
     * All members are static, so no instance is ever made.
     */
    private GamebaseError() {
    }

    /**
     * For example, isSuccess(null) and an exception with code 0 both give true, while an exception
     * with code 3 gives false.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null || exception.getCode() == SUCCESS;
    }

    /**
     * The base message of the code; a code without one gets "Error code <code>.".
     */
    public static String newErrorMessage(int code) {
        String message = MESSAGES.get(code);
        // A code with no entry still gets a message: code 42 gives "Error code 42.".
        return message != null ? message : "Error code " + code + ".";
    }

    /**
     * The message is the base text alone, and the domain is passed through unchanged.
     */
    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, newErrorMessage(code));
    }

    /**
     * A null cause is allowed here, because GamebaseException links a cause only when it is
     * non-null.
     */
    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code), cause);
    }

    /**
     * For example, code 3 with "userId is empty" gives "Invalid parameter. userId is empty".
     */
    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage) {
        return new GamebaseException(domain, code, appendMessage(code, appendMessage));
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage, Throwable cause) {
        return new GamebaseException(domain, code, appendMessage(code, appendMessage), cause);
    }

    /**
     * The client code for a server result code; apiId tells auth APIs from the others (see the
     * class comment).
     */
    public static int newClientErrorCode(int serverCode, String apiId) {
        // Only the listed negative codes and 0 map directly. Any other value, including positive
        // ones such as 6, falls to the default branch and becomes 3999 or 8999.
        switch (serverCode) {
            case SUCCESS:
                return SUCCESS;
            case -4010205:
                return BANNED_MEMBER;
            case -4010204:
                return INVALID_MEMBER;
            case -4120401:
                return AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
            case -4120402:
                return AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
            case -4120403:
                return AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
            // Six different server codes collapse into one client code, so the exact server code
            // cannot be recovered from the result.
            case -4000001:
            case -4000002:
            case -4000003:
            case -4000004:
            case -4000005:
            case -4000006:
                return INVALID_PARAMETER;
            default:
                // Membership is an exact, case-sensitive match, and a null apiId gives 8999. For
                // example, -9999 with "idPLogin" gives 3999, but with "IdPLogin" it gives 8999.
                return apiId != null && AUTH_API_IDS.contains(apiId) ? AUTH_UNKNOWN_ERROR : SERVER_UNKNOWN_ERROR;
        }
    }

    /**
     * Shared by both newErrorWithAppendMessage overloads, so detail text is always placed after
     * the base message of the code.
     */
    private static String appendMessage(int code, String appendMessage) {
        String base = newErrorMessage(code);
        // Null or empty detail returns the base message without a trailing space.
        if (appendMessage == null || appendMessage.isEmpty()) {
            return base;
        }
        return base + " " + appendMessage;
    }
}
