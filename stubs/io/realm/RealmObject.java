// Stand-in for Realm's RealmObject: a row of the in-memory store in Realm.java.
package io.realm;

public abstract class RealmObject {

    Realm realm;

    public final void deleteFromRealm() {
        synchronized (realm.objects) {
            realm.objects.remove(this);
        }
    }
}
