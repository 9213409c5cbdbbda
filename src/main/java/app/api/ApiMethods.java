/*
 * Holds the method-name strings of the authentication and mapping API as public static constants,
 * so every caller refers to one shared spelling of each name. Each value is its field name without
 * the trailing Method suffix. For example, tokenLoginMethod holds tokenLogin.
 */
package app.api;

/**
 * 인증 및 매핑 API 에 대한 메서드명을 정의하는 클래스
 */
public class ApiMethods {
    /**
     * These are compile-time constants, so Java copies each value into the classes that read it;
     * changing a value only takes effect once those classes are recompiled.
     */
    public static final String tokenLoginMethod = "tokenLogin";

    public static final String idPLoginMethod = "idPLogin";

    public static final String logoutMethod = "logout";

    public static final String addMappingMethod = "addMapping";

    public static final String addMappingForciblyMethod = "addMappingForcibly";

    public static final String removeMappingMethod = "removeMapping";

    public static final String withdrawMethod = "withdraw";

    public static final String getTransferAccountMethod = "getTransferAccount";

    public static final String issueTransferAccountMethod = "issueTransferAccount";

    public static final String renewTransferAccountMethod = "renewTransferAccount";

    public static final String transferAccountWithIdPLoginMethod = "transferAccountWithIdPLogin";

    public static final String temporaryWithdrawalMethod = "temporaryWithdrawal";

    public static final String cancelTemporaryWithdrawalMethod = "cancelTemporaryWithdrawal";

    public static final String issueShortTermTicketMethod = "issueShortTermTicket";

    public static final String issueShortTermTicketWithoutLoginMethod = "issueShortTermTicketWithoutLogin";
}
