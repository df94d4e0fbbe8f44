/*
 * Wraps a Comparable key with fixed false, true flags, then applies index through a(index).
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public class IndexedKeyItem extends a.a.b.b.j {
    public IndexedKeyItem(Comparable key, int index) {
        super(key, false, true);
        a(index);
    }
}
