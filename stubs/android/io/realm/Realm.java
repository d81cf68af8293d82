// Stand-in for Realm (io.realm, not served; its JNI core cannot load on a desktop JVM): an
// in-memory Realm per file path that stores the model instances themselves, with write
// transactions (one writer at a time, no nesting), createObject, copyToRealmOrUpdate by
// @PrimaryKey and queries by field name; results re-read the store after every change.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm {

    private static final String DEFAULT_REALM_NAME = "default.realm";
    private static final Map<String, Realm> INSTANCES = new HashMap<String, Realm>();

    private final String path;
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<Runnable> changeListeners = new ArrayList<Runnable>();
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();
    private ImplicitTransaction transaction;
    private long version;

    private Realm(String path) {
        this.path = path;
    }

    /**
     * Returns the Realm of the file "default.realm" in the app's files directory; every call with
     * the same app gets the same instance and so the same data.
     */
    public static Realm getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("A non-null Context must be provided");
        }
        String path = new File(context.getFilesDir(), DEFAULT_REALM_NAME).getAbsolutePath();
        synchronized (INSTANCES) {
            Realm realm = INSTANCES.get(path);
            if (realm == null) {
                realm = new Realm(path);
                INSTANCES.put(path, realm);
            }
            return realm;
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Instances here are never closed, so there is no state in which an object's Realm becomes
     * unusable; the check passes.
     */
    void checkIfValid() {
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        writeLock.lock();
    }

    /**
     * Ends the write; results see the changes on their next read and change listeners run (on
     * the thread that added them).
     */
    public void commitTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a transaction.");
        }
        synchronized (this) {
            version++;
        }
        writeLock.unlock();
        List<Runnable> listeners;
        synchronized (changeListeners) {
            listeners = new ArrayList<Runnable>(changeListeners);
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = newInstance(clazz);
        Field primaryKey = primaryKeyField(clazz);
        if (primaryKey != null) {
            checkPrimaryKeyFree(clazz, read(primaryKey, object));
        }
        add(object);
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field primaryKey = primaryKeyField(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key.");
        }
        checkPrimaryKeyFree(clazz, primaryKeyValue);
        E object = newInstance(clazz);
        write(primaryKey, object, primaryKeyValue);
        add(object);
        return object;
    }

    /**
     * Stores a copy of the object (and of the objects it links to): an object whose primary key
     * is already stored has its stored copy overwritten field by field, otherwise a new one is
     * added. Returns the stored object; an object already in this Realm is returned as it is.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (primaryKeyField(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copyOrUpdate(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOrUpdate(E object, Map<RealmObject, RealmObject> cache) {
        if (object.realm == this) {
            return object;
        }
        E copied = (E) cache.get(object);
        if (copied != null) {
            return copied;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = primaryKeyField(clazz);
        E stored = primaryKey == null ? null : findByPrimaryKey(clazz, read(primaryKey, object));
        if (stored == null) {
            stored = newInstance(clazz);
            add(stored);
        }
        cache.put(object, stored);
        for (Field field : persistedFields(clazz)) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = copyOrUpdate((RealmObject) value, cache);
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<RealmObject> list = new RealmList<RealmObject>();
                if (value != null) {
                    for (RealmObject item : (RealmList<RealmObject>) value) {
                        list.add(copyOrUpdate(item, cache));
                    }
                }
                value = list;
            }
            write(field, stored, value);
        }
        return stored;
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction().getTable("class_" + clazz.getSimpleName());
    }

    /**
     * Builds (once per class) the table of the class's generated proxy and the proxy's column
     * indices for it, as the proxy's initTable and validateTable give them.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        synchronized (columnInfos) {
            ColumnInfo columnInfo = columnInfos.get(clazz);
            if (columnInfo == null) {
                try {
                    Class<?> proxy = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
                    proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction());
                    columnInfo = (ColumnInfo) proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction());
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Could not build the table of " + clazz.getSimpleName(), e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(clazz.getSimpleName() + " has no generated proxy", e);
                }
                columnInfos.put(clazz, columnInfo);
            }
            return columnInfo;
        }
    }

    private synchronized ImplicitTransaction transaction() {
        if (transaction == null) {
            transaction = new ImplicitTransaction(path);
        }
        return transaction;
    }

    /**
     * Adds a listener run after each commit. A listener added on a Looper thread runs on that
     * thread.
     */
    void addChangeListener(final Runnable listener) {
        Looper looper = Looper.myLooper();
        final Handler handler = looper == null ? null : new Handler(looper);
        synchronized (changeListeners) {
            changeListeners.add(new Runnable() {
                @Override
                public void run() {
                    if (handler == null || handler.getLooper() == Looper.myLooper()) {
                        listener.run();
                    } else {
                        handler.post(listener);
                    }
                }
            });
        }
    }

    synchronized long getVersion() {
        return version;
    }

    /**
     * The stored objects of the class that the query matches, in the order they were stored.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> find(Class<E> clazz, RealmQuery<E> query) {
        List<E> result = new ArrayList<E>();
        List<RealmObject> stored = objects.get(clazz);
        if (stored != null) {
            for (RealmObject object : stored) {
                if (query.matches((E) object)) {
                    result.add((E) object);
                }
            }
        }
        return result;
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> stored = objects.get(object.getClass());
        if (stored != null) {
            for (Iterator<RealmObject> it = stored.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    break;
                }
            }
        }
        object.realm = null;
        version++;
    }

    private synchronized void add(RealmObject object) {
        List<RealmObject> stored = objects.get(object.getClass());
        if (stored == null) {
            stored = new ArrayList<RealmObject>();
            objects.put(object.getClass(), stored);
        }
        stored.add(object);
        object.realm = this;
        version++;
    }

    @SuppressWarnings("unchecked")
    private synchronized <E extends RealmObject> E findByPrimaryKey(Class<E> clazz, Object value) {
        List<RealmObject> stored = objects.get(clazz);
        if (stored != null) {
            Field primaryKey = primaryKeyField(clazz);
            for (RealmObject object : stored) {
                if (valuesEqual(read(primaryKey, object), value)) {
                    return (E) object;
                }
            }
        }
        return null;
    }

    private void checkPrimaryKeyFree(Class<? extends RealmObject> clazz, Object value) {
        if (findByPrimaryKey(clazz, value) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + value + " .");
        }
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * A new object of the model class; its RealmList fields start as empty lists, as those of a
     * stored object never are null.
     */
    private static <E extends RealmObject> E newInstance(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a public no-argument constructor", e);
        }
        for (Field field : persistedFields(clazz)) {
            if (RealmList.class.isAssignableFrom(field.getType())) {
                write(field, object, new RealmList<RealmObject>());
            }
        }
        return object;
    }

    /**
     * The fields Realm keeps for a model class: its own and its superclasses' fields below
     * RealmObject, leaving out static and transient ones.
     */
    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Equal strings, or numbers of equal value whatever their boxed types (an int column matches
     * a Long key).
     */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
