// Stand-in for Realm's RealmResults: a live list that reads its query's matches anew on every call.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    /**
     * The field is looked up only on reading, and a null value throws NullPointerException; Realm
     * checks the name here and sorts nulls.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    @SuppressWarnings("unchecked")
    private List<E> current() {
        List<E> found = query.matches();
        if (sortField != null) {
            Comparator<E> order = Comparator.comparing(object -> (Comparable<Object>) value(object, sortField));
            found.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        }
        return found;
    }

    static Object value(RealmObject object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
    }
}
