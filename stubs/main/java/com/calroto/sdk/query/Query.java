// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.query;

/**
 * Which objects of a class to fetch: those matching the predicate, sorted, at most limit of them.
 */
public class Query {

    /**
     * Only OBJECTS exists here; the library can also return IDENTIFIERS or a COUNT.
     */
    public enum ResultType {
        OBJECTS
    }

    public static class Builder {
        private final Class queryClass;
        private Predicate predicate;
        private SortDescriptor sortDescriptor;
        private long limit = -1;

        private Builder(Class queryClass) {
            this.queryClass = queryClass;
        }

        public Builder predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder sortDescriptor(SortDescriptor sortDescriptor) {
            this.sortDescriptor = sortDescriptor;
            return this;
        }

        public Builder limit(long limit) {
            this.limit = limit;
            return this;
        }

        public Query build() {
            return new Query(this);
        }
    }

    private final Class queryClass;
    private final Predicate predicate;
    private final SortDescriptor sortDescriptor;
    private final long limit;

    private Query(Builder builder) {
        queryClass = builder.queryClass;
        predicate = builder.predicate;
        sortDescriptor = builder.sortDescriptor;
        limit = builder.limit;
    }

    public static Builder builder(Class queryClass) {
        return new Builder(queryClass);
    }

    public Class getQueryClass() {
        return queryClass;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    public SortDescriptor getSortDescriptor() {
        return sortDescriptor;
    }

    /**
     * -1 when there is no limit.
     */
    public long getLimit() {
        return limit;
    }
}
