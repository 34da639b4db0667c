// Stand-in for Realm (io.realm), whose real library holds only Android native code and cannot run on
// the JVM: an in-memory store per Realm file (files folder + configuration name) that lasts as long
// as the process. Only the members that the app calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Realm> stores = new HashMap<>();
    private static String filesDir;
    private static RealmConfiguration defaultConfiguration;

    final List<RealmObject> objects = new ArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    public static void init(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Every instance of one Realm file shares one store, so the store itself is handed out. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        return stores.computeIfAbsent(filesDir + "/" + defaultConfiguration.name, key -> new Realm());
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** Runs the transaction later, on a thread of its own. */
    public void executeTransactionAsync(Transaction transaction) {
        new Thread(() -> executeTransaction(transaction)).start();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    if (where(clazz).equalTo(field.getName(), primaryKey).count() > 0) {
                        throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
                    }
                    field.setAccessible(true);
                    field.set(object, primaryKey);
                }
            }
            object.realm = this;
            synchronized (objects) {
                objects.add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The store lasts as long as the process, so closing an instance releases nothing. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }
}
