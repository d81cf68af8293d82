// Stand-in for Realm's ColumnInfo (io.realm.internal, not served): the base of the generated
// proxies' column-index holders; looks column indices up in a Table by field name.
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Map;

public abstract class ColumnInfo {

    /**
     * Returns the index of the named column, or throws RealmMigrationNeededException when the
     * table has no such column.
     */
    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long columnIndex = table.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return columnIndex;
    }

    /** The stand-in looks indices up by name in the Table, so the proxies' map is not kept. */
    protected final void setIndicesMap(Map<String, Long> indicesMap) {
    }
}
