// Stand-in for Realm's Table (io.realm.internal, not served): an in-memory table that keeps its
// columns (name, type, nullability, link target, search index, primary key) and its rows, as the
// generated proxies create, check and search it.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps columns, search indexes, the primary key and row values in plain Java lists and a set in
 * memory, unlike Realm, whose Table wraps a native table stored in the Realm file, so nothing here
 * reaches disk.
 */
public class Table implements TableOrView {

    public static final boolean NULLABLE = true;
    public static final boolean NOT_NULLABLE = false;

    private static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final Set<Long> searchIndices = new HashSet<Long>();
    private final List<List<Object>> rows = new ArrayList<List<Object>>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName, boolean isNullable) {
        return addColumn(type, columnName, isNullable, null);
    }

    public long addColumnLink(ColumnType type, String columnName, Table table) {
        return addColumn(type, columnName, false, table);
    }

    private long addColumn(ColumnType type, String columnName, boolean isNullable, Table linkTarget) {
        if (getColumnIndex(columnName) != -1) {
            throw new IllegalArgumentException("Column '" + columnName + "' already exists in " + name);
        }
        columnNames.add(columnName);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        linkTargets.add(linkTarget);
        for (List<Object> row : rows) {
            row.add(defaultValue(columnNames.size() - 1));
        }
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    /**
     * True when both tables have the same column names and types in the same order, and link
     * columns point at tables of the same name.
     */
    public boolean hasSameSchema(Table table) {
        if (table == this) {
            return true;
        }
        if (!columnNames.equals(table.columnNames) || !columnTypes.equals(table.columnTypes)) {
            return false;
        }
        for (int i = 0; i < linkTargets.size(); i++) {
            Table target = linkTargets.get(i);
            Table otherTarget = table.linkTargets.get(i);
            if (target != null && (otherTarget == null || !target.getName().equals(otherTarget.getName()))) {
                return false;
            }
        }
        return true;
    }

    public void addSearchIndex(long columnIndex) {
        checkColumn(columnIndex);
        searchIndices.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndices.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        long columnIndex = getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Field '" + columnName + "' does not exist in " + name);
        }
        primaryKey = columnIndex;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public long findFirstLong(long columnIndex, long value) {
        checkColumn(columnIndex);
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i).get((int) columnIndex);
            if (cell instanceof Long && (Long) cell == value) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstString(long columnIndex, String value) {
        checkColumn(columnIndex);
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i).get((int) columnIndex))) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public Row getUncheckedRow(long rowIndex) {
        return new Row(this, rowIndex);
    }

    Object get(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex).get((int) columnIndex);
    }

    void set(long columnIndex, long rowIndex, Object value) {
        checkColumn(columnIndex);
        if (value == null && !isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Column '" + getColumnName(columnIndex) + "' is not nullable.");
        }
        rows.get((int) rowIndex).set((int) columnIndex, value);
    }

    private Object defaultValue(long columnIndex) {
        if (isColumnNullable(columnIndex)) {
            return null;
        }
        switch (getColumnType(columnIndex)) {
            case INTEGER:
                return 0L;
            case STRING:
                return "";
            default:
                return new LinkView();
        }
    }

    private void checkColumn(long columnIndex) {
        if (columnIndex < 0 || columnIndex >= columnNames.size()) {
            throw new ArrayIndexOutOfBoundsException("Column index " + columnIndex + " is out of range in " + name);
        }
    }
}
