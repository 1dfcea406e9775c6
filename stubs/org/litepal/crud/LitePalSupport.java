// Stand-in for LitePal's org.litepal.crud.LitePalSupport (a row of the model's table).
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * A model whose fields are stored as one row of its class's table. baseObjId is the row id:
 * 0 until saved or loaded.
 */
public class LitePalSupport {
    protected transient long baseObjId;

    /** Inserts the row, or updates it when this object was saved or loaded before. */
    public boolean save() {
        try {
            baseObjId = LitePal.store(this, baseObjId);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Used by LitePal when loading a row. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
