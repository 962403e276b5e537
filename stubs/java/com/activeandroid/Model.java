// Stand-in for the ActiveAndroid library (not the library itself): base class of stored models.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    /** Row id ("Id" column); null until the model is saved or when read back from a query. */
    Long id;

    protected Model() {
    }

    /** Inserts the row, or updates it when this model already has an id. */
    public final void save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        String table = ModelInfo.tableName(getClass());
        if (id == null) {
            long rowId = db.insertOrThrow(table, null, ModelInfo.toValues(this));
            id = rowId;
        } else {
            db.update(table, ModelInfo.toValues(this), "\"" + ModelInfo.ID + "\" = ?",
                    new String[] {String.valueOf(id)});
        }
    }

    /** Deletes this model's row (nothing happens when it was never saved). */
    public final void delete() {
        if (id == null) {
            return;
        }
        ActiveAndroid.database(getClass()).delete(ModelInfo.tableName(getClass()),
                "\"" + ModelInfo.ID + "\" = ?", new String[] {String.valueOf(id)});
        id = null;
    }
}
