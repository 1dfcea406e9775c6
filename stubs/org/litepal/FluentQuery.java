// Stand-in for LitePal's org.litepal.FluentQuery.
package org.litepal;

import java.util.List;

/** A query with a where clause ("column like ?" plus its values). */
public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Only find is offered; LitePal's FluentQuery also has select, order, limit and offset.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, conditions);
    }
}
