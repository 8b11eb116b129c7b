// Replacement for LitePal's LitePalSupport over android.database.sqlite: a model saved as a row of its class's table; only the members the app calls.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    /** The row this object was saved as or loaded from; 0 when it has none. */
    transient long baseObjId;

    /** Inserts a new row, or updates this object's row; false when the database refuses it, e.g. a duplicate of a unique column. */
    public boolean save() {
        try {
            Mapper.save(LitePal.getDatabase(), this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** conditions[0] is a WHERE clause, the rest its values: the first matching row is updated with this object, else a new row is saved. */
    public boolean saveOrUpdate(String... conditions) {
        // Only the first match is updated here; LitePal updates every row that matches.
        if (conditions.length > 0) {
            long id = Mapper.findId(LitePal.getDatabase(), getClass(), conditions);
            if (id > 0) {
                baseObjId = id;
            }
        }
        return save();
    }

    /** The next save inserts a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }
}
