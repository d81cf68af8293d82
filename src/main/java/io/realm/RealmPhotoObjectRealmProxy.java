/*
 * Maps a photo record's six stored fields onto the "class_RealmPhotoObject" table of a Realm file.
 * Every getter and setter first checks that the owning Realm is still valid, then reads or writes
 * the row bound to the object. initTable creates the table, with a search index and primary key on
 * photoId, and validateTable checks an existing table against that same schema and returns a
 * RealmPhotoObjectColumnInfo holding the column indices the proxy constructor needs. The static
 * JSON and copy helpers use photoId as the key that decides between rebinding to an existing row
 * and creating a new one. Equality and hashing follow the Realm path, table name and row index,
 * never the field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.bradalor.inspiration.model.realm.RealmPhotoObject;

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

/**
 * Instances work only after their inherited realm and row fields are assigned, as the helpers
 * below do right after construction; every accessor dereferences both.
 */
public class RealmPhotoObjectRealmProxy extends RealmPhotoObject
    implements RealmObjectProxy {

    /**
     * Resolves each field's column position in the table once, so accessors index columns by
     * number instead of looking them up by name on each call.
     */
    static final class RealmPhotoObjectColumnInfo extends ColumnInfo
            {
        public final long photoIdIndex;
        public final long userActivityIdIndex;
        public final long savedPathIndex;
        public final long imageWidthIndex;
        public final long imageHeightIndex;
        public final long uploadStateIndex;

        /**
         * Indices are resolved in field order and each one is also stored under its field name, so
         * lookups by name and by the public fields give the same numbers.
         */
        RealmPhotoObjectColumnInfo(String path, Table table)
                {
            // Initial capacity of six matches the six persisted fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.photoIdIndex = getValidColumnIndex(path, table, "RealmPhotoObject", "photoId");
            indicesMap.put("photoId", this.photoIdIndex);
            this.userActivityIdIndex = getValidColumnIndex(path, table, "RealmPhotoObject", "userActivityId");
            indicesMap.put("userActivityId", this.userActivityIdIndex);
            this.savedPathIndex = getValidColumnIndex(path, table, "RealmPhotoObject", "savedPath");
            indicesMap.put("savedPath", this.savedPathIndex);
            this.imageWidthIndex = getValidColumnIndex(path, table, "RealmPhotoObject", "imageWidth");
            indicesMap.put("imageWidth", this.imageWidthIndex);
            this.imageHeightIndex = getValidColumnIndex(path, table, "RealmPhotoObject", "imageHeight");
            indicesMap.put("imageHeight", this.imageHeightIndex);
            this.uploadStateIndex = getValidColumnIndex(path, table, "RealmPhotoObject", "uploadState");
            indicesMap.put("uploadState", this.uploadStateIndex);
            
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Holds the resolved column positions that all accessors index into; it is cast once in the
     * constructor.
     */
    private final RealmPhotoObjectColumnInfo columnInfo;
    /**
     * Field names in the same order as the columns initTable adds; wrapped unmodifiable so callers
     * of getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("photoId");
        fieldNames.add("userActivityId");
        fieldNames.add("savedPath");
        fieldNames.add("imageWidth");
        fieldNames.add("imageHeight");
        fieldNames.add("uploadState");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Passing column info built for another class fails here with a ClassCastException. The
     * constructor leaves realm and row unset, so callers must bind them before any accessor runs.
     */
    RealmPhotoObjectRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RealmPhotoObjectColumnInfo) columnInfo;
    }

    @Override
    public long getPhotoId() {
        realm.checkIfValid();
        return row.getLong(columnInfo.photoIdIndex);
    }

    @Override
    public void setPhotoId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.photoIdIndex, value);
    }

    @Override
    public long getUserActivityId() {
        realm.checkIfValid();
        return row.getLong(columnInfo.userActivityIdIndex);
    }

    @Override
    public void setUserActivityId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.userActivityIdIndex, value);
    }

    @Override
    public String getSavedPath() {
        realm.checkIfValid();
        return row.getString(columnInfo.savedPathIndex);
    }

    @Override
    public void setSavedPath(String value) {
        realm.checkIfValid();
        // savedPath is the only nullable column, so null is written as an explicit null cell
        // instead of being handed to setString.
        if (value == null) {
            row.setNull(columnInfo.savedPathIndex);
            return;
        }
        row.setString(columnInfo.savedPathIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getImageWidth() {
        realm.checkIfValid();
        // The column holds a 64-bit long and the cast keeps only the low 32 bits; a stored
        // 4294967297 (2^32 + 1) reads back as 1.
        return (int) row.getLong(columnInfo.imageWidthIndex);
    }

    @Override
    public void setImageWidth(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so any value written through this setter reads back
        // unchanged.
        row.setLong(columnInfo.imageWidthIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getImageHeight() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.imageHeightIndex);
    }

    @Override
    public void setImageHeight(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.imageHeightIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getUploadState() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.uploadStateIndex);
    }

    @Override
    public void setUploadState(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.uploadStateIndex, value);
    }

    /**
     * When the table exists it is returned as found, with no schema check; validateTable is what
     * compares an existing table to the expected layout.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmPhotoObject")) {
            // For an absent table this returns a new empty table, which the following lines fill
            // with columns in FIELD_NAMES order.
            Table table = transaction.getTable("class_RealmPhotoObject");
            table.addColumn(ColumnType.INTEGER, "photoId", Table.NOT_NULLABLE);
            table.addColumn(ColumnType.INTEGER, "userActivityId", Table.NOT_NULLABLE);
            table.addColumn(ColumnType.STRING, "savedPath", Table.NULLABLE);
            table.addColumn(ColumnType.INTEGER, "imageWidth", Table.NOT_NULLABLE);
            table.addColumn(ColumnType.INTEGER, "imageHeight", Table.NOT_NULLABLE);
            table.addColumn(ColumnType.INTEGER, "uploadState", Table.NOT_NULLABLE);
            // The search index is added before the primary key is set; validateTable later
            // requires both on photoId.
            table.addSearchIndex(table.getColumnIndex("photoId"));
            table.setPrimaryKey("photoId");
            return table;
        }
        return transaction.getTable("class_RealmPhotoObject");
    }

    /**
     * Checks run in a fixed order: table present, exact column count, then for each field its
     * presence, type and nullability. The first mismatch throws RealmMigrationNeededException
     * carrying the file path.
     */
    public static RealmPhotoObjectColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmPhotoObject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmPhotoObject class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmPhotoObject");
        // The count must match exactly, so an extra column fails validation just as a missing one
        // does.
        final int expectedColumnCount = 6;
        if (table.getColumnCount() != expectedColumnCount) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + expectedColumnCount + " but was " + table.getColumnCount());
        }

        // Collect field names and their column types
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Names and types are gathered by position into a map, so the per-field checks below do
        // not depend on the order of the columns in the file.
        for (long i = 0; i < expectedColumnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks use its resolved
        // indices.
        final RealmPhotoObjectColumnInfo columnInfo = new RealmPhotoObjectColumnInfo(transaction.getPath(), table);

        // photoId must be an integer, not nullable, the table's primary key and search-indexed;
        // each failing rule raises its own message.
        if (!columnTypes.containsKey("photoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photoId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("photoId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'photoId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.photoIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'photoId' does support null values in the existing Realm file. Use corresponding boxed type for field 'photoId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares the table's primary-key column position with photoId's position, so a primary
        // key set on any other column fails.
        if (table.getPrimaryKey() != table.getColumnIndex("photoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'photoId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("photoId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'photoId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("userActivityId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userActivityId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userActivityId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'userActivityId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.userActivityIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'userActivityId' does support null values in the existing Realm file. Use corresponding boxed type for field 'userActivityId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("savedPath")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'savedPath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("savedPath") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'savedPath' in existing Realm file.");
        }
        // The reverse of the other fields: savedPath must allow null, matching the NULLABLE flag
        // initTable gives it.
        if (!table.isColumnNullable(columnInfo.savedPathIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'savedPath' is required. Either set @Required to field 'savedPath' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("imageWidth")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'imageWidth' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("imageWidth") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'imageWidth' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.imageWidthIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'imageWidth' does support null values in the existing Realm file. Use corresponding boxed type for field 'imageWidth' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("imageHeight")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'imageHeight' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("imageHeight") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'imageHeight' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.imageHeightIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'imageHeight' does support null values in the existing Realm file. Use corresponding boxed type for field 'imageHeight' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("uploadState")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uploadState' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("uploadState") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'uploadState' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.uploadStateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'uploadState' does support null values in the existing Realm file. Use corresponding boxed type for field 'uploadState' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        // Reached only when all six fields pass, so the returned indices match a table of the
        // expected shape.
        return columnInfo;
    }

    /**
     * Must stay identical to the table name literal used in initTable and validateTable.
     */
    public static String getTableName() {
        return "class_RealmPhotoObject";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * In update mode a non-null photoId is looked up in the primary-key column; a hit binds a new
     * proxy to that row, otherwise a fresh object is created. Keys absent from the JSON leave
     * their columns untouched. A null for a non-nullable field throws only after the object
     * already exists or is bound: with {"photoId":5,"imageWidth":null} and row 5 present, photoId
     * is written, then the exception is raised.
     */
    public static RealmPhotoObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmPhotoObject obj = null;
        if (update) {
            Table table = realm.getTable(RealmPhotoObject.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("photoId")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("photoId"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    obj = new RealmPhotoObjectRealmProxy(realm.getColumnInfo(RealmPhotoObject.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Unlike copy, this call passes no primary-key value, so the key comes only from the
            // photoId written below.
            obj = realm.createObject(RealmPhotoObject.class);
        }
        if (json.has("photoId")) {
            if (json.isNull("photoId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field photoId to null.");
            }
            // In update mode this writes the same key the row was found by, so the row keeps its
            // identity.
            obj.setPhotoId(json.getLong("photoId"));
        }
        if (json.has("userActivityId")) {
            if (json.isNull("userActivityId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field userActivityId to null.");
            }
            obj.setUserActivityId(json.getLong("userActivityId"));
        }
        if (json.has("savedPath")) {
            if (json.isNull("savedPath")) {
                obj.setSavedPath(null);
            } else {
                obj.setSavedPath(json.getString("savedPath"));
            }
        }
        if (json.has("imageWidth")) {
            if (json.isNull("imageWidth")) {
                throw new IllegalArgumentException("Trying to set non-nullable field imageWidth to null.");
            }
            obj.setImageWidth(json.getInt("imageWidth"));
        }
        if (json.has("imageHeight")) {
            if (json.isNull("imageHeight")) {
                throw new IllegalArgumentException("Trying to set non-nullable field imageHeight to null.");
            }
            obj.setImageHeight(json.getInt("imageHeight"));
        }
        if (json.has("uploadState")) {
            if (json.isNull("uploadState")) {
                throw new IllegalArgumentException("Trying to set non-nullable field uploadState to null.");
            }
            obj.setUploadState(json.getInt("uploadState"));
        }
        return obj;
    }

    /**
     * Always creates a new object and never looks up an existing row by photoId. Fields are
     * applied in the order they appear in the stream.
     */
    public static RealmPhotoObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RealmPhotoObject obj = realm.createObject(RealmPhotoObject.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("photoId")) {
                // The null token is consumed before throwing, so the reader has already moved past
                // that value when the exception reaches the caller.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field photoId to null.");
                } else {
                    obj.setPhotoId(reader.nextLong());
                }
            } else if (name.equals("userActivityId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field userActivityId to null.");
                } else {
                    obj.setUserActivityId(reader.nextLong());
                }
            } else if (name.equals("savedPath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSavedPath(null);
                } else {
                    obj.setSavedPath(reader.nextString());
                }
            } else if (name.equals("imageWidth")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field imageWidth to null.");
                } else {
                    obj.setImageWidth(reader.nextInt());
                }
            } else if (name.equals("imageHeight")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field imageHeight to null.");
                } else {
                    obj.setImageHeight(reader.nextInt());
                }
            } else if (name.equals("uploadState")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field uploadState to null.");
                } else {
                    obj.setUploadState(reader.nextInt());
                }
            } else {
                // Unknown names are skipped together with their whole value, including nested
                // objects or arrays.
                reader.skipValue();
            }
        }
        // Only reached after every name in the object has been consumed by the loop above.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. Otherwise, in
     * update mode, a row with the same photoId is rebound and overwritten, and a missing match
     * falls back to copy.
     */
    public static RealmPhotoObject copyOrUpdate(Realm realm, RealmPhotoObject object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmPhotoObject realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmPhotoObject.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getPhotoId());
            if (rowIndex != TableOrView.NO_MATCH) {
                realmObject = new RealmPhotoObjectRealmProxy(realm.getColumnInfo(RealmPhotoObject.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Records the source-to-managed mapping so the same source object resolves to this
                // proxy elsewhere in the same copy operation.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // With no matching row there is nothing to update, so the flag drops and the
                // object is copied as new.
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
     * The object is created with its photoId as key and cached before its fields are set. Every
     * field is then copied, photoId included.
     */
    public static RealmPhotoObject copy(Realm realm, RealmPhotoObject newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        RealmPhotoObject realmObject = realm.createObject(RealmPhotoObject.class, newObject.getPhotoId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setPhotoId(newObject.getPhotoId());
        realmObject.setUserActivityId(newObject.getUserActivityId());
        realmObject.setSavedPath(newObject.getSavedPath());
        realmObject.setImageWidth(newObject.getImageWidth());
        realmObject.setImageHeight(newObject.getImageHeight());
        realmObject.setUploadState(newObject.getUploadState());
        return realmObject;
    }

    /**
     * photoId is not rewritten because the target row was chosen by that same key; the other five
     * fields are overwritten from newObject.
     */
    static RealmPhotoObject update(Realm realm, RealmPhotoObject realmObject, RealmPhotoObject newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setUserActivityId(newObject.getUserActivityId());
        realmObject.setSavedPath(newObject.getSavedPath());
        realmObject.setImageWidth(newObject.getImageWidth());
        realmObject.setImageHeight(newObject.getImageHeight());
        realmObject.setUploadState(newObject.getUploadState());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first because the getters below would fail on a row that is no longer valid.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmPhotoObject = [");
        stringBuilder.append("{photoId:");
        stringBuilder.append(getPhotoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userActivityId:");
        stringBuilder.append(getUserActivityId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{savedPath:");
        // A null savedPath is printed as the literal text null.
        stringBuilder.append(getSavedPath() != null ? getSavedPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imageWidth:");
        stringBuilder.append(getImageWidth());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imageHeight:");
        stringBuilder.append(getImageHeight());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uploadState:");
        stringBuilder.append(getUploadState());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash is built from where the row lives, not from its data, so two proxies bound to the
     * same row hash alike even as field values change.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the high and low 32 bits of the row index together; row index 3 gives 3 ^ 0 = 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmPhotoObjectRealmProxy aRealmPhotoObject = (RealmPhotoObjectRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmPhotoObject.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, while a null path against a
        // non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmPhotoObject.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Reached only when path and table name already match, so the row index alone decides the
        // result.
        if (row.getIndex() != aRealmPhotoObject.row.getIndex()) return false;

        return true;
    }

}
