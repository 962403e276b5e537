// Stand-in for the ActiveAndroid library (not the library itself): a small query builder,
// new Select().from(Type.class).where("column = ?", value).execute() / executeSingle().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type);
    }
}
