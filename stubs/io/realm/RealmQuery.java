// Stand-in for Realm's RealmQuery over the in-memory store in Realm.java: field equality only.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * An unknown field name fails only when the query runs, through RealmResults.value; Realm
     * itself throws IllegalArgumentException as soon as equalTo is called.
     */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public long count() {
        return matches().size();
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    /** The matching objects as the store holds them now. */
    List<E> matches() {
        List<E> found = new ArrayList<>();
        synchronized (realm.objects) {
            for (RealmObject object : realm.objects) {
                if (clazz.isInstance(object) && matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (Object[] condition : conditions) {
            if (!Objects.equals(RealmResults.value(object, (String) condition[0]), condition[1])) {
                return false;
            }
        }
        return true;
    }
}
