// Stand-in for ActiveAndroid's From: where clauses (ANDed, values as bind args) and execute.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {

    private final Class<T> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        for (Object arg : args) {
            if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            }
            mArgs.add(arg == null ? null : arg.toString());
        }
        return this;
    }

    /** Rows of a Select; a Delete removes the matching rows and returns an empty list. */
    public List<T> execute() {
        String table = Model.tableOf(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String where = mWhere.length() > 0 ? mWhere.toString() : null;
        String[] args = mArgs.toArray(new String[0]);
        List<T> rows = new ArrayList<>();
        if (mDelete) {
            db.delete(table, where, args);
            // A delete returns an empty list and sends no change notification here;
            // ActiveAndroid's execute notifies its content URI and returns null.
            return rows;
        }
        Cursor cursor = db.query(table, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(Model.fromCursor(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
