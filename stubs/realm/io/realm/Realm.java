/*
 * Stand-in for Realm Java (io.realm): the served library needs a native library built for Android
 * devices, which does not load under Robolectric. Only the members that this project calls.
 * Objects are kept in memory for the life of the process, one store a Realm file (the
 * configuration's name under the files folder of the context given to init), so every instance of
 * one configuration sees what another wrote. Stored objects are copies of what is handed in; a
 * query returns the stored objects themselves, so changing them in a transaction changes the
 * store. A transaction holds the store's write lock; changes are not rolled back.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm implements Closeable {
    private static Context applicationContext;
    private static final Map<String, Store> STORES = new ConcurrentHashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = STORES.computeIfAbsent(configuration.getPath(), path -> new Store());
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static synchronized Context context() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public static Realm getDefaultInstance() {
        return new Realm(new RealmConfiguration.Builder().build());
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public void beginTransaction() {
        store.lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction.");
        inTransaction = false;
        store.lock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            if (inTransaction) commitTransaction();
        }
    }

    /** Runs the transaction on a background thread, on its own instance of this configuration. */
    public void executeTransactionAsync(Transaction transaction) {
        ASYNC.execute(() -> {
            try (Realm realm = getInstance(configuration)) {
                realm.executeTransaction(transaction);
            }
        });
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, store.table(clazz));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return store.add(newObject(clazz), false);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = newObject(clazz);
        set(primaryKey(clazz), object, primaryKeyValue);
        return store.add(object, false);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.add(copy(object, store), false);
    }

    public void insertOrUpdate(RealmModel object) {
        store.add(copy(object, store), true);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        if (realmObject == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        return copy(realmObject, null);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) copies.add(copyFromRealm(object));
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.table(clazz).clear();
    }

    /** Ends an open transaction without undoing its changes. */
    @Override
    public void close() {
        if (inTransaction) commitTransaction();
    }

    /** The objects of one Realm file, a list a class. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final Map<Class<?>, List<RealmModel>> tables = new ConcurrentHashMap<>();

        List<RealmModel> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
        }

        /** Adds a managed object; one with the primary key of a stored object replaces it on update, else fails. */
        synchronized <E extends RealmModel> E add(E object, boolean update) {
            if (object instanceof RealmObject) ((RealmObject) object).store = this;
            List<RealmModel> table = table(object.getClass());
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object value = get(key, object);
                for (int i = 0; i < table.size(); i++) {
                    if (Objects.equals(get(key, table.get(i)), value)) {
                        if (!update) throw new IllegalArgumentException("Primary key value already exists: " + value);
                        table.set(i, object);
                        return object;
                    }
                }
            }
            table.add(object);
            return object;
        }

        void remove(RealmModel object) {
            table(object.getClass()).removeIf(stored -> stored == object);
        }
    }

    /** A copy of the object and the Realm objects it holds, managed by the store if one is given. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E source, Store owner) {
        if (!(source instanceof RealmModel)) return source;
        E target = (E) newObject(source.getClass());
        for (Field field : fields(source.getClass())) {
            Object value = get(field, source);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) list.add(copy(item, owner));
                value = list;
            }
            set(field, target, copy(value, owner));
        }
        if (target instanceof RealmObject) ((RealmObject) target).store = owner;
        return target;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newObject(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }
}
