package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Preconditions;

/**
 * 빌 사용자 정보 클래스
 */
public class UserInfo {
    /**
     * Immutable once built. Instances come only from UserInfoBuilder.
     */
    private final String userId;
    private final boolean enabled;
    private final Map extras;

    /**
     * 확장 필드를 반환한다.
     *
     * @return 확장 필드
     */
    public Map getExtras() {
        return extras;
    }

    /**
     * 개발사가 설정한 유저의 식별자를 반환한다.
     *
     * @return 유저 식별자
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 사용자의 결제 시스템 활성화 여부를 반환한다.
     *
     * @return 사용자의 결제 시스템 활성화 여부
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Private, so build() and its user ID check cannot be bypassed.
     */
    private UserInfo(String userId, boolean isEnabled, Map extras) {
        this.userId = userId;
        this.enabled = isEnabled;
        this.extras = extras;
    }

    public static class UserInfoBuilder {
        private String userId;
        private boolean enabled;
        private Map extras;

        /**
         * Fails through Preconditions when no user ID was set. enabled defaults to false.
         */
        public UserInfo build() {
            Preconditions.checkStringNotNull(userId, "User ID cannot be null.");
            return new UserInfo(userId, enabled, extras);
        }

        /**
         * 결제 시스템 활성화 여부를 설정한다.
         *
         * @param enabled 결제 시스템 활성화 여부
         * @return {@link UserInfoBuilder}
         */
        public UserInfoBuilder setEnabled(boolean enabled) {
            // Optional. When this is never called, the user is built as disabled.
            this.enabled = enabled;
            return this;
        }

        /**
         * 유저의 식별자를 설정한다.
         *
         * @param userId 유저의 식별자
         * @return {@link UserInfoBuilder}
         */
        public UserInfoBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
