package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Preconditions;

/**
 * 빌 사용자 정보 클래스
 */
public class UserContext {
    /**
     * Immutable once built. Instances come only from UserContextBuilder.
     */
    private final String userId;
    private final Map extras;
    private final boolean enabled;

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
     * @return 유저의 식별자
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
     * Private, so the user ID check in build() cannot be bypassed.
     */
    private UserContext(String userId, boolean enabled, Map extras) {
        this.userId = userId;
        this.extras = extras;
        this.enabled = enabled;
    }

    public static class UserContextBuilder {
        private String userId;
        private Map extras;
        private boolean enabled;

        /**
         * Fails through Preconditions when no user ID was set. enabled defaults to false when it
         * is never set.
         */
        public UserContext build() {
            Preconditions.checkStringNotNull(userId, "User ID cannot be null.");
            return new UserContext(userId, enabled, extras);
        }

        /**
         * 사용자의 결제 시스템 활성화 여부를 설정한다.
         *
         * @param enabled 사용자의 결제 시스템 활성화 여부
         * @return {@link UserContextBuilder}
         */
        public UserContextBuilder setEnabled(boolean enabled) {
            // Optional. Leaving it unset builds a disabled context.
            this.enabled = enabled;
            return this;
        }

        /**
         * 유저의 식별자를 설정한다.
         *
         * @param userId 유저의 식별자
         * @return {@link UserContextBuilder}
         */
        public UserContextBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
