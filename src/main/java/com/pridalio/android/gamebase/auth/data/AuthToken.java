package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a login, as the gateway sends it: the Gamebase token and the member it belongs
 * to, with the IdP accounts mapped to that member.
 *
 * JSON: {"token": {"sourceIdPCode", "accessToken", "subCode"},
 *        "member": {"userId", "appId", "valid", "regDate", "lastLoginDate",
 *                   "authList": [{"idPCode", "authKey", "authSystem", "regDate"}],
 *                   "temporaryWithdrawal": {"gracePeriodDate"}}}
 */
public class AuthToken extends ValueObject {

    public static class Token extends ValueObject {
        public String sourceIdPCode;
        public String accessToken;
        public String subCode;
    }

    public static class Member extends ValueObject {
        public String userId;
        public String appId;
        public String valid;
        public long regDate;
        public long lastLoginDate;
        public List<AuthMappingInfo> authList;
        public TemporaryWithdrawalInfo temporaryWithdrawal;
    }

    /**
     * One IdP account mapped to the member.
     */
    public static class AuthMappingInfo extends ValueObject {
        public String idPCode;
        public String authKey;
        public String authSystem;
        public long regDate;
    }

    private Token token;
    private Member member;

    public AuthToken() {
    }

    public String getAccessToken() {
        return token != null ? token.accessToken : null;
    }

    public String getUserId() {
        return member != null ? member.userId : null;
    }

    /**
     * The IdP the token was issued through.
     */
    public String getSourceIdPCode() {
        return token != null ? token.sourceIdPCode : null;
    }

    public TemporaryWithdrawalInfo getTemporaryWithdrawalInfo() {
        return member != null ? member.temporaryWithdrawal : null;
    }

    /**
     * The part that is kept between runs: access token and user ID.
     */
    public AuthGamebaseToken getGamebaseToken() {
        return new AuthGamebaseToken(getAccessToken(), getUserId());
    }

    public List<AuthMappingInfo> getAuthMappingList() {
        return member != null ? member.authList : null;
    }

    /**
     * Replaces the member's mapping list; a token without a member gets one that holds only the
     * list.
     */
    public void setAuthMappingList(List<AuthMappingInfo> authList) {
        if (member == null) {
            member = new Member();
        }
        member.authList = authList;
    }

    /**
     * The IdP codes of the mapped accounts, or null when there is no mapping list.
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<AuthMappingInfo> authList = getAuthMappingList();
        if (authList == null) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (AuthMappingInfo info : authList) {
            if (info != null && info.idPCode != null) {
                keys.add(info.idPCode);
            }
        }
        return keys;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
