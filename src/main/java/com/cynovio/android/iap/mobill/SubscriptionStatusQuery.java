package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Checks;

/**
 * The type Subscription status query.
 */
public class SubscriptionStatusQuery {

    private final Map parameters;
    private final String userId;
    private final boolean includeExpiredSubscriptions;

    private SubscriptionStatusQuery(String userId, boolean includeExpiredSubscriptions, Map parameters) {
        this.userId = userId;
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
        this.parameters = parameters;
    }

    /**
     * Builder subscription status query builder.
     *
     * @return the subscription status query builder
     */
    public static SubscriptionStatusQueryBuilder builder() {
        return new SubscriptionStatusQueryBuilder();
    }

    /**
     * Gets parameters.
     *
     * @return the parameters
     */
    public Map getParameters() {
        return parameters;
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Is include expired subscriptions boolean.
     *
     * @return the boolean
     */
    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    /**
     * The type Subscription status query builder.
     */
    public static class SubscriptionStatusQueryBuilder {

        private String userId;
        private Boolean includeExpiredSubscriptions;
        private Map parameters;

        /**
         * Build subscription status query.
         *
         * @return the subscription status query
         */
        public SubscriptionStatusQuery build() {
            Checks.checkNotEmpty(userId, "User ID cannot be null.");
            Checks.checkNotNull(includeExpiredSubscriptions, "IncludeExpiredSubscriptions cannot be null");
            return new SubscriptionStatusQuery(userId, includeExpiredSubscriptions, parameters);
        }

        /**
         * Sets include expired subscriptions.
         *
         * @param includeExpiredSubscriptions the include expired subscriptions
         * @return this builder
         */
        public SubscriptionStatusQueryBuilder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            this.includeExpiredSubscriptions = includeExpiredSubscriptions;
            return this;
        }

        /**
         * Sets user id.
         *
         * @param userId the user id
         * @return this builder
         */
        public SubscriptionStatusQueryBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
