/*
 * Binds KeyValueRealmObject to the Realm table class_KeyValueRealmObject, which has a non-null,
 * indexed primary-key string column key and a nullable string column value. initTable creates that
 * schema, and validateTable checks an existing file against it and returns the column indices.
 * Each proxy keeps those indices in columnInfo so that its getters and setters read and write the
 * underlying row directly. The static create and copy methods turn JSON objects, JSON streams or
 * unmanaged objects into managed rows, reusing the row with a matching key when update is true.
 * Equality and hashing use the Realm path, table name and row index, not field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.bradalor.inspiration.model.realm.KeyValueRealmObject;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.TableOrView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueRealmObjectRealmProxy extends KeyValueRealmObject
    implements RealmObjectProxy {

    /**
     * Column indices are looked up by name, so they stay correct whatever order the columns have
     * in the file; the name-to-index map is registered with the ColumnInfo base.
     */
    static final class KeyValueRealmObjectColumnInfo extends ColumnInfo {

        public final long keyIndex;
        public final long valueIndex;

        KeyValueRealmObjectColumnInfo(String path, Table table) {
            Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.keyIndex = getValidColumnIndex(path, table, "KeyValueRealmObject", "key");
            indicesMap.put("key", this.keyIndex);
            this.valueIndex = getValidColumnIndex(path, table, "KeyValueRealmObject", "value");
            indicesMap.put("value", this.valueIndex);

            setIndicesMap(indicesMap);
        }
    }

    private final KeyValueRealmObjectColumnInfo columnInfo;
    /**
     * Field names in declaration order, made unmodifiable so callers of getFieldNames cannot
     * change this shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("key");
        fieldNames.add("value");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires the ColumnInfo built by validateTable for this class; any other ColumnInfo
     * subclass fails with ClassCastException.
     */
    KeyValueRealmObjectRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (KeyValueRealmObjectColumnInfo) columnInfo;
    }

    @Override
    public String getKey() {
        realm.checkIfValid();
        return row.getString(columnInfo.keyIndex);
    }

    @Override
    public void setKey(String value) {
        // key is the primary key and its column was created non-nullable, so null is rejected here
        // before it reaches the row.
        realm.checkIfValid();
        // Null values is not allowed for primary key
        if (value == null) {
           throw new IllegalArgumentException("Trying to set non-nullable field key to null.");
        }
        row.setString(columnInfo.keyIndex, value);
    }

    @Override
    public String getValue() {
        realm.checkIfValid();
        return row.getString(columnInfo.valueIndex);
    }

    @Override
    public void setValue(String value) {
        realm.checkIfValid();
        // value is nullable, so null is stored as a real null through setNull, not as an empty
        // string.
        if (value == null) {
            row.setNull(columnInfo.valueIndex);
            return;
        }
        row.setString(columnInfo.valueIndex, value);
    }

    /**
     * Builds the schema only when the table is absent, adding the search index and primary key
     * after the key column exists. An existing table is returned without checks; schema checking
     * is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if(!transaction.hasTable("class_KeyValueRealmObject")) {
            table = transaction.getTable("class_KeyValueRealmObject");
            table.addColumn(ColumnType.STRING, "key", false);
            table.addColumn(ColumnType.STRING, "value", true);
            table.addSearchIndex(table.getColumnIndex("key"));
            table.setPrimaryKey("key");

        } else {
            table = transaction.getTable("class_KeyValueRealmObject");
        }
        return table;
    }

    public static KeyValueRealmObjectColumnInfo validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_KeyValueRealmObject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The KeyValueRealmObject class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_KeyValueRealmObject");
        // The column count is checked first so that the loop below reads exactly indices 0 and 1.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final KeyValueRealmObjectColumnInfo columnInfo = new KeyValueRealmObjectColumnInfo(transaction.getPath(), table);

        // Each rule that fails throws RealmMigrationNeededException, in this order: key presence,
        // key type, key not nullable, primary key, search index, then value presence, value type
        // and value nullable.
        if (!columnTypes.containsKey("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'key' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("key") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'key' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.keyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'key' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'key' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (table.getPrimaryKey() != table.getColumnIndex("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'key' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("key"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'key' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("value")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'value' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("value") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'value' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.valueIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'value' is required. Either set @Required to field 'value' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_KeyValueRealmObject";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null key, an existing row with that key is wrapped in a new
     * proxy; otherwise a new row is created. Fields are written only for names present in the
     * JSON, so an absent value keeps the old value on update. An explicit null key reaches setKey
     * and throws IllegalArgumentException.
     */
    public static KeyValueRealmObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        KeyValueRealmObject obj = null;
        if (update) {
            Table table = realm.getTable(KeyValueRealmObject.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("key")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("key"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    obj = new KeyValueRealmObjectRealmProxy(realm.getColumnInfo(KeyValueRealmObject.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // The row is created without a primary-key value; the key is set just below from the
            // JSON.
            obj = realm.createObject(KeyValueRealmObject.class);
        }
        if (json.has("key")) {
            if (json.isNull("key")) {
                obj.setKey(null);
            } else {
                obj.setKey(json.getString("key"));
            }
        }
        if (json.has("value")) {
            if (json.isNull("value")) {
                obj.setValue(null);
            } else {
                obj.setValue(json.getString("value"));
            }
        }
        return obj;
    }

    public static KeyValueRealmObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Always creates a new row, with no primary-key lookup. Fields are applied in stream
        // order, and unknown names are consumed with skipValue so the reader stays aligned.
        KeyValueRealmObject obj = realm.createObject(KeyValueRealmObject.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("key")) {
                // The JSON null has to be consumed before setKey is called, because setKey then
                // throws for the non-nullable key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setKey(null);
                } else {
                    obj.setKey(reader.nextString());
                }
            } else if (name.equals("value")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setValue(null);
                } else {
                    obj.setValue(reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. Otherwise, when
     * update is true, the key is looked up: a match is recorded in cache and updated in place, and
     * no match falls back to copy. A null key throws only on this update path.
     */
    public static KeyValueRealmObject copyOrUpdate(Realm realm, KeyValueRealmObject object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        KeyValueRealmObject realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(KeyValueRealmObject.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getKey() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getKey());
            if (rowIndex != TableOrView.NO_MATCH) {
                realmObject = new KeyValueRealmObjectRealmProxy(realm.getColumnInfo(KeyValueRealmObject.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this key, so copy creates a new one instead.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with its primary-key value, records the source-to-managed mapping in cache,
     * then writes both fields; the setKey call writes the same key again.
     */
    public static KeyValueRealmObject copy(Realm realm, KeyValueRealmObject newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        KeyValueRealmObject realmObject = realm.createObject(KeyValueRealmObject.class, newObject.getKey());
        cache.put(newObject, (RealmObjectProxy) realmObject);

                realmObject.setKey(newObject.getKey());
                realmObject.setValue(newObject.getValue());
            return realmObject;
    }

    /**
     * Only value is written, because key is the primary key that was just matched. realm and cache
     * are not read here.
     */
    static KeyValueRealmObject update(Realm realm, KeyValueRealmObject realmObject, KeyValueRealmObject newObject, Map<RealmObject, RealmObjectProxy> cache) {
                realmObject.setValue(newObject.getValue());
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Invalid objects print a fixed text instead of reading the row. A valid object with key a
        // and a null value prints KeyValueRealmObject = [{key:a},{value:null}].
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KeyValueRealmObject = [");
            stringBuilder.append("{key:");
            stringBuilder.append(getKey());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{value:");
            stringBuilder.append(getValue() != null ? getValue() : "null");
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the Realm path, table name and row index with the usual 17/31 scheme. The long
     * index is folded to an int by XOR of its two halves, so index 5 contributes 5. This uses the
     * same three values that equals compares.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly this class can be equal, so an unmanaged KeyValueRealmObject
        // with the same fields never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        KeyValueRealmObjectRealmProxy aKeyValueRealmObject = (KeyValueRealmObjectRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aKeyValueRealmObject.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aKeyValueRealmObject.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two rows in the same path and table are different objects even when their fields match.
        if (row.getIndex() != aKeyValueRealmObject.row.getIndex()) return false;

        return true;
    }

}
