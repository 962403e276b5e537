// Stand-in for the ActiveAndroid library (not the library itself): the query after
// Select.from(Class); arguments are bound as parameters, never put into the SQL text.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.ModelInfo;

import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private String mWhere;
    private String[] mArgs;

    From(Class<T> type) {
        mType = type;
    }

    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args == null ? 0 : args.length];
        for (int i = 0; i < mArgs.length; i++) {
            mArgs[i] = args[i] == null ? null : args[i].toString();
        }
        return this;
    }

    public List<T> execute() {
        return ModelInfo.query(mType, mWhere, mArgs, null);
    }

    /** The first matching row, or null when none matches. */
    public T executeSingle() {
        List<T> rows = ModelInfo.query(mType, mWhere, mArgs, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
