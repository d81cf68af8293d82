/*
 * Binds the RealmActivityObject model to one row of a Realm table. Each accessor checks that the
 * Realm is still valid, then reads or writes a column of the bound row, using column indices that
 * the nested column-info class resolves once. Static helpers create the table with userActivityId
 * as an indexed primary key, check that an existing file's schema matches, and build or merge
 * managed objects from JSON or from detached instances. Photos are a link list to RealmPhotoObject
 * rows. The copy, update and JSON paths hand each photo to RealmPhotoObjectRealmProxy and share a
 * cache map, so a detached object that has already been copied is reused. Every accessor
 * dereferences the realm and row fields, so both must be set before any getter or setter runs.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of RealmActivityObject: it keeps no field values of its own and forwards every
 * getter and setter to the bound row, using the indices held in columnInfo.
 */
public class RealmActivityObjectRealmProxy extends RealmActivityObject
    implements RealmObjectProxy {

    /**
     * Holds the column index of each persisted field, looked up by name in one table, so accessors
     * can use a precomputed long index instead of searching by name on each call.
     */
    static final class RealmActivityObjectColumnInfo extends ColumnInfo {

        public final long userActivityIdIndex;
        public final long errorCountIndex;
        public final long successCountIndex;
        public final long totalCountIndex;
        public final long uploadStateIndex;
        public final long photosIndex;

        /**
         * Resolves the six indices in declaration order through getValidColumnIndex against the
         * given table and path. The same values are also recorded in a name-to-index map for
         * lookups that go by field name.
         */
        RealmActivityObjectColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.userActivityIdIndex = getValidColumnIndex(path, table, "RealmActivityObject", "userActivityId");
            indicesMap.put("userActivityId", this.userActivityIdIndex);
            this.errorCountIndex = getValidColumnIndex(path, table, "RealmActivityObject", "errorCount");
            indicesMap.put("errorCount", this.errorCountIndex);
            this.successCountIndex = getValidColumnIndex(path, table, "RealmActivityObject", "successCount");
            indicesMap.put("successCount", this.successCountIndex);
            this.totalCountIndex = getValidColumnIndex(path, table, "RealmActivityObject", "totalCount");
            indicesMap.put("totalCount", this.totalCountIndex);
            this.uploadStateIndex = getValidColumnIndex(path, table, "RealmActivityObject", "uploadState");
            indicesMap.put("uploadState", this.uploadStateIndex);
            this.photosIndex = getValidColumnIndex(path, table, "RealmActivityObject", "photos");
            indicesMap.put("photos", this.photosIndex);

            // Hands the completed map to the ColumnInfo base; the map holds all six entries only
            // once every lookup above has returned.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Names of the persisted fields in table column order. getFieldNames returns this list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("userActivityId");
        fieldNames.add("errorCount");
        fieldNames.add("successCount");
        fieldNames.add("totalCount");
        fieldNames.add("uploadState");
        fieldNames.add("photos");
        // Wrapped as unmodifiable so callers of getFieldNames cannot change the shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Supplies the column indices for every row access; it is set once in the constructor and
     * never reassigned.
     */
    private final RealmActivityObjectColumnInfo columnInfo;
    /**
     * Lazily built wrapper around the row's photo link list, reused by later getPhotos calls on
     * this proxy.
     */
    private RealmList<RealmPhotoObject> photosRealmList;
    /**
     * Returned by getPhotos when the row yields no link view. The field is static, so every proxy
     * hands back this same instance in that case.
     */
    private static RealmList<RealmPhotoObject> EMPTY_REALM_LIST_PHOTOS = new RealmList<RealmPhotoObject>();

    /**
     * The argument must be a RealmActivityObjectColumnInfo; any other ColumnInfo subtype fails the
     * cast with ClassCastException.
     */
    RealmActivityObjectRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RealmActivityObjectColumnInfo) columnInfo;
    }

    @Override
    public long getUserActivityId() {
        // Throws if the Realm is closed or used from an unsuitable thread, before the row is
        // touched; every accessor below starts with the same check.
        realm.checkIfValid();
        return row.getLong(columnInfo.userActivityIdIndex);
    }

    @Override
    public void setUserActivityId(long value) {
        realm.checkIfValid();
        // Writes straight to the primary-key column; the table's primary key setting governs
        // whether this value may duplicate another row's.
        row.setLong(columnInfo.userActivityIdIndex, value);
    }

    @Override
    public long getErrorCount() {
        realm.checkIfValid();
        return row.getLong(columnInfo.errorCountIndex);
    }

    @Override
    public void setErrorCount(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.errorCountIndex, value);
    }

    @Override
    public long getSuccessCount() {
        realm.checkIfValid();
        return row.getLong(columnInfo.successCountIndex);
    }

    @Override
    public void setSuccessCount(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.successCountIndex, value);
    }

    @Override
    public long getTotalCount() {
        realm.checkIfValid();
        return row.getLong(columnInfo.totalCountIndex);
    }

    @Override
    public void setTotalCount(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.totalCountIndex, value);
    }

    @Override
    public int getUploadState() {
        realm.checkIfValid();
        // The column holds a long. Values written through setUploadState come from an int, so this
        // narrowing cast returns them unchanged.
        return (int) row.getLong(columnInfo.uploadStateIndex);
    }

    @Override
    public void setUploadState(int value) {
        realm.checkIfValid();
        // The int widens to long for storage, so a negative state such as -1 is kept as -1.
        row.setLong(columnInfo.uploadStateIndex, value);
    }

    @Override
    public RealmList<RealmPhotoObject> getPhotos() {
        realm.checkIfValid();
        // use the cached value if available
        if (photosRealmList != null) {
            // Repeated calls return the same RealmList object, so changes through it are seen by
            // every holder of the list.
            return photosRealmList;
        } else {
            // Fetches the native link view for the photos column; the wrapper built from it reads
            // and writes the link list directly.
            LinkView linkView = row.getLinkList(columnInfo.photosIndex);
            if (linkView == null) {
                // No list is cached on this path, so a later call tries the row again.
                return EMPTY_REALM_LIST_PHOTOS;
            }
            // The RealmList is tied to this proxy's Realm so added photos are checked against it
            // and stored as links.
            photosRealmList = new RealmList<RealmPhotoObject>(RealmPhotoObject.class, linkView, realm);
            return photosRealmList;
        }
    }

    @Override
    public void setPhotos(RealmList<RealmPhotoObject> value) {
        realm.checkIfValid();
        // Replaces the whole link list. Existing links are removed first, so passing null leaves
        // the row with no photos rather than keeping the old ones.
        LinkView links = row.getLinkList(columnInfo.photosIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Each element must be a managed, valid object of this same Realm. Only the element's row
        // index is stored as the link. If an element fails a check, links added before it stay in
        // place.
        for (RealmObject linkedObject : value) {
            if (!linkedObject.isValid()) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != this.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Creates the table only when it is absent and otherwise returns the existing table without
     * inspecting it; validateTable is the step that checks an existing schema.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmActivityObject")) {
            Table table = transaction.getTable("class_RealmActivityObject");
            // Columns are added in the order listed in FIELD_NAMES, which gives six columns, the
            // count validateTable expects. All five scalars are created non-nullable.
            table.addColumn(ColumnType.INTEGER, "userActivityId", false);
            table.addColumn(ColumnType.INTEGER, "errorCount", false);
            table.addColumn(ColumnType.INTEGER, "successCount", false);
            table.addColumn(ColumnType.INTEGER, "totalCount", false);
            table.addColumn(ColumnType.INTEGER, "uploadState", false);
            // The link column needs its target table to exist, so the photo table is created first
            // when it is missing.
            if (!transaction.hasTable("class_RealmPhotoObject")) {
                RealmPhotoObjectRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "photos", transaction.getTable("class_RealmPhotoObject"));
            // userActivityId gets a search index and becomes the primary key. The findFirstLong
            // lookups in the update paths search on this column.
            table.addSearchIndex(table.getColumnIndex("userActivityId"));
            table.setPrimaryKey("userActivityId");
            return table;
        }
        return transaction.getTable("class_RealmActivityObject");
    }

    /**
     * Checks an existing table against this model and returns fresh column info. The first
     * mismatch stops the check with a RealmMigrationNeededException that carries the file path.
     */
    public static RealmActivityObjectColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmActivityObject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmActivityObject class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmActivityObject");
        // A count mismatch fails before any name is checked. For example, a table with seven
        // columns is rejected here even if all six expected names are present.
        final long columnCount = 6;
        if (table.getColumnCount() != columnCount) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + columnCount + " but was " + table.getColumnCount());
        }
        // Maps each column name to its type so the checks below can test presence and type by
        // name, whatever the column order.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved by name here before the per-field checks run; the checks below then
        // use them for nullability and link-target tests.
        final RealmActivityObjectColumnInfo columnInfo = new RealmActivityObjectColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("userActivityId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userActivityId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userActivityId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'userActivityId' in existing Realm file.");
        }
        // Non-nullable long fields require a non-nullable column; a nullable one needs migration.
        if (table.isColumnNullable(columnInfo.userActivityIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'userActivityId' does support null values in the existing Realm file. Use corresponding boxed type for field 'userActivityId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key must be exactly the userActivityId column, matching what initTable sets
        // up.
        if (table.getPrimaryKey() != table.getColumnIndex("userActivityId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'userActivityId' in existing Realm file. Add @PrimaryKey.");
        }
        // The index that initTable adds on userActivityId must also be present in an existing
        // file.
        if (!table.hasSearchIndex(table.getColumnIndex("userActivityId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'userActivityId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        if (!columnTypes.containsKey("errorCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'errorCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("errorCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'errorCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.errorCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'errorCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'errorCount' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("successCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'successCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("successCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'successCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.successCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'successCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'successCount' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("totalCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'totalCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("totalCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'totalCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.totalCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'totalCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'totalCount' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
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

        // The photos field must be a link list whose target table exists and has the same schema
        // as the current RealmPhotoObject table.
        if (!columnTypes.containsKey("photos")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photos'");
        }
        if (columnTypes.get("photos") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmPhotoObject' for field 'photos'");
        }
        if (!transaction.hasTable("class_RealmPhotoObject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmPhotoObject' for field 'photos'");
        }
        Table photoTable = transaction.getTable("class_RealmPhotoObject");
        if (!table.getLinkTarget(columnInfo.photosIndex).hasSameSchema(photoTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'photos': '" + table.getLinkTarget(columnInfo.photosIndex).getName() + "' expected - was '" + photoTable.getName() + "'");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RealmActivityObject";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or merges an object from a JSONObject. With update set and a non-null userActivityId,
     * an existing row with that key is bound and changed; otherwise a new row is created. Only
     * keys present in the JSON are written, so absent keys keep their current or default values.
     */
    public static RealmActivityObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmActivityObject obj = null;
        if (update) {
            Table table = realm.getTable(RealmActivityObject.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("userActivityId")) {
                // findFirstLong returns -1 when no row holds the key, which leaves obj null and
                // falls through to creating a new object.
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("userActivityId"));
                if (rowIndex != -1L) {
                    // Builds a proxy over the found row directly; realm and row are assigned
                    // before any setter is called.
                    obj = new RealmActivityObjectRealmProxy(realm.getColumnInfo(RealmActivityObject.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // The object is created without a key value; userActivityId is written from the JSON
            // just below if present.
            obj = realm.createObject(RealmActivityObject.class);
        }
        if (json.has("userActivityId")) {
            if (json.isNull("userActivityId")) {
                // An explicit JSON null for a primitive field is rejected. The object created or
                // found above is not removed when this throws.
                throw new IllegalArgumentException("Trying to set non-nullable field userActivityId to null.");
            } else {
                obj.setUserActivityId(json.getLong("userActivityId"));
            }
        }
        if (json.has("errorCount")) {
            if (json.isNull("errorCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field errorCount to null.");
            } else {
                obj.setErrorCount(json.getLong("errorCount"));
            }
        }
        if (json.has("successCount")) {
            if (json.isNull("successCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field successCount to null.");
            } else {
                obj.setSuccessCount(json.getLong("successCount"));
            }
        }
        if (json.has("totalCount")) {
            if (json.isNull("totalCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field totalCount to null.");
            } else {
                obj.setTotalCount(json.getLong("totalCount"));
            }
        }
        if (json.has("uploadState")) {
            if (json.isNull("uploadState")) {
                throw new IllegalArgumentException("Trying to set non-nullable field uploadState to null.");
            } else {
                // getInt reads the value as an int, matching the int field. For example,
                // {"uploadState": 2} stores 2.
                obj.setUploadState(json.getInt("uploadState"));
            }
        }
        if (json.has("photos")) {
            if (json.isNull("photos")) {
                // A JSON null for photos clears the link list through setPhotos.
                obj.setPhotos(null);
            } else {
                // Existing links are dropped first, so the JSON array replaces the list. For
                // example, [{..},{..}] leaves exactly two links in JSON order.
                obj.getPhotos().clear();
                JSONArray array = json.getJSONArray("photos");
                for (int i = 0; i < array.length(); i++) {
                    // Each photo is created or merged with the same update flag as this object,
                    // then appended as a link.
                    RealmPhotoObject item = RealmPhotoObjectRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getPhotos().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Streaming variant that always creates a new object and never looks up an existing row by
     * primary key. Fields are applied in the order they appear in the stream.
     */
    public static RealmActivityObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RealmActivityObject obj = realm.createObject(RealmActivityObject.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("userActivityId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // skipValue consumes the null token before the exception is raised, so the
                    // reader is past this value.
                    throw new IllegalArgumentException("Trying to set non-nullable field userActivityId to null.");
                } else {
                    obj.setUserActivityId(reader.nextLong());
                }
            } else if (name.equals("errorCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field errorCount to null.");
                } else {
                    obj.setErrorCount(reader.nextLong());
                }
            } else if (name.equals("successCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field successCount to null.");
                } else {
                    obj.setSuccessCount(reader.nextLong());
                }
            } else if (name.equals("totalCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field totalCount to null.");
                } else {
                    obj.setTotalCount(reader.nextLong());
                }
            } else if (name.equals("uploadState")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field uploadState to null.");
                } else {
                    obj.setUploadState(reader.nextInt());
                }
            } else if (name.equals("photos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // Null photos clears the link list, as in the JSONObject path.
                    obj.setPhotos(null);
                } else {
                    // Array elements are parsed one at a time from the shared reader and appended
                    // in stream order; the stream path does not clear the list before appending.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmPhotoObject item = RealmPhotoObjectRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getPhotos().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Names not matching a field are consumed and ignored, so unknown keys do not stop
                // parsing.
                reader.skipValue();
            }
        }
        // Closes the object opened above; the reader must be positioned at the end of this object
        // by now.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed copy of the object in the given Realm. An object that already belongs to a
     * Realm with the same file path is returned unchanged. With update set, a row with the same
     * userActivityId is overwritten; otherwise a new row is made.
     */
    public static RealmActivityObject copyOrUpdate(Realm realm, RealmActivityObject object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmActivityObject realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmActivityObject.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The key comes from the source object. If no row has it, canUpdate turns false and
            // the object is copied as a new row even though update was requested.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getUserActivityId());
            if (rowIndex != -1L) {
                realmObject = new RealmActivityObjectRealmProxy(realm.getColumnInfo(RealmActivityObject.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Recorded before merging so that nested references to this same source object
                // resolve to the existing row instead of being copied again.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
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
     * Creates a new row keyed by the source's userActivityId and copies every field.
     */
    public static RealmActivityObject copy(Realm realm, RealmActivityObject newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        RealmActivityObject realmObject = realm.createObject(RealmActivityObject.class, Long.valueOf(newObject.getUserActivityId()));
        // Cached before photos are copied, so a photo path that leads back to this object reuses
        // this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setUserActivityId(newObject.getUserActivityId());
        realmObject.setErrorCount(newObject.getErrorCount());
        realmObject.setSuccessCount(newObject.getSuccessCount());
        realmObject.setTotalCount(newObject.getTotalCount());
        realmObject.setUploadState(newObject.getUploadState());

        // Each source photo that is already in the cache is linked as is; otherwise it is copied
        // or merged with the same update flag and then linked. Source order is kept.
        RealmList<RealmPhotoObject> photosList = newObject.getPhotos();
        if (photosList != null) {
            RealmList<RealmPhotoObject> photosRealmList = realmObject.getPhotos();
            for (int i = 0; i < photosList.size(); i++) {
                RealmPhotoObject photosItem = photosList.get(i);
                RealmPhotoObject cachephotos = (RealmPhotoObject) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    photosRealmList.add(RealmPhotoObjectRealmProxy.copyOrUpdate(realm, photosList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Overwrites every field of an existing row from newObject except userActivityId, since the
     * row was found by that key and the value is already equal.
     */
    static RealmActivityObject update(Realm realm, RealmActivityObject realmObject, RealmActivityObject newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setErrorCount(newObject.getErrorCount());
        realmObject.setSuccessCount(newObject.getSuccessCount());
        realmObject.setTotalCount(newObject.getTotalCount());
        realmObject.setUploadState(newObject.getUploadState());
        RealmList<RealmPhotoObject> photosList = newObject.getPhotos();
        RealmList<RealmPhotoObject> photosRealmList = realmObject.getPhotos();
        // The link list is cleared before refilling, so after the call the row's photos mirror the
        // source list exactly.
        photosRealmList.clear();
        if (photosList != null) {
            for (int i = 0; i < photosList.size(); i++) {
                RealmPhotoObject photosItem = photosList.get(i);
                RealmPhotoObject cachephotos = (RealmPhotoObject) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    // Nested photos are always merged with update set to true here, whatever flag
                    // the caller used.
                    photosRealmList.add(RealmPhotoObjectRealmProxy.copyOrUpdate(realm, photosList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Renders the field values, with photos shown only as a count. For example, a row with key 5,
     * counts 1, 2 and 3, state 0 and two photos prints "RealmActivityObject =
     * [{userActivityId:5},{errorCount:1},{successCount:2},{totalCount:3},{uploadState:0},{photos:RealmList<RealmPhotoObject>[2]}]".
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmActivityObject = [");
        stringBuilder.append("{userActivityId:");
        stringBuilder.append(getUserActivityId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{errorCount:");
        stringBuilder.append(getErrorCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{successCount:");
        stringBuilder.append(getSuccessCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalCount:");
        stringBuilder.append(getTotalCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uploadState:");
        stringBuilder.append(getUploadState());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photos:");
        stringBuilder.append("RealmList<RealmPhotoObject>[").append(getPhotos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash comes from where the row lives (Realm path, table name, row index), not from field
     * values, so it agrees with equals below.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves, the usual
        // long-hash pattern.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and point at the same row index of the
     * same table in the same Realm file; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmActivityObjectRealmProxy aRealmActivityObject = (RealmActivityObjectRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmActivityObject.realm.getPath();
        // Null-aware comparison: two null paths count as equal, while one null path makes the
        // objects unequal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmActivityObject.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aRealmActivityObject.row.getIndex()) return false;

        return true;
    }

}
