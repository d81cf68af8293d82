// Stand-in for Realm's Row (io.realm.internal, not served): one row of a Table, read and written
// cell by cell by the generated proxies.
package io.realm.internal;

public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public long getLong(long columnIndex) {
        return (Long) table.get(columnIndex, index);
    }

    public void setLong(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public String getString(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    public void setString(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    public void setNull(long columnIndex) {
        table.set(columnIndex, index, null);
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) table.get(columnIndex, index);
    }
}
