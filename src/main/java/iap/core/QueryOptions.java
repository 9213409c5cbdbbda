/*
 * Holds one query flag in a final field, made through its Builder; allStores is false unless
 * setAllStores(true) is called before build.
 */
package iap.core;

/**
 * Options of a purchase query: whether purchases made in every store are included.
 */
public class QueryOptions {
    private final boolean allStores;

    private QueryOptions(boolean allStores) {
        // Set once here. build passes the builder's current value, so later changes to the builder
        // do not affect this object.
        this.allStores = allStores;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAllStores() {
        return allStores;
    }

    @Override
    public String toString() {
        return "QueryOptions{allStores=" + allStores + "}";
    }

    public static class Builder {
        private boolean allStores;

        private Builder() {}

        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        public QueryOptions build() {
            return new QueryOptions(allStores);
        }
    }
}
