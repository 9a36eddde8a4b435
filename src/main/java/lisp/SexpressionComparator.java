/*
 * Orders s-expressions for sorted collections. Nulls come first, then values sort by type name.
 * Within one type, a Comparable value uses its own compareTo, and other values use their identity
 * hash code. When two distinct objects share an identity hash, a sequence number assigned on first
 * use breaks the tie.
 */
package lisp;

import java.util.Comparator;
import java.util.IdentityHashMap;

final class SexpressionComparator implements Comparator<Sexpression> {

    /**
     * Maps each tied object, by identity, to the artificial key it got first; entries stay for the
     * comparator's life, so a key never changes once given.
     */
    private final IdentityHashMap<Object, Integer> keys = new IdentityHashMap<>();

    private int sequencenumber;

    @Override
    public int compare(Sexpression sexpression1, Sexpression sexpression2) {

        if (sexpression1 == null) {
            if (sexpression2 == null) {
                return 0;
            }
            return -1;
        }
        if (sexpression2 == null) {
            return 1;
        }

        final String type1 = sexpression1.getType();
        final String type2 = sexpression2.getType();
        if (type1.equals(type2)) {

            // With equal type names, a Comparable first value compares itself directly with the
            // second; two symbols, for example, order by name.
            if (sexpression1 instanceof Comparable) {
                Comparable comparable1 = (Comparable)sexpression1;
                return comparable1.compareTo(sexpression2);
            }

            int value1 = System.identityHashCode(sexpression1);
            int value2 = System.identityHashCode(sexpression2);
            int result = value1 - value2;
            if (result != 0) {
                return result;
            }
            // Two distinct objects may share an identity hash; the first one seen here gets key 0
            // and the next key 1, so their order stays stable, while one object compared with
            // itself gets 0.
            value1 = getArtificialKey(sexpression1);
            value2 = getArtificialKey(sexpression2);
            return value1 - value2;
        }

        return type1.compareTo(type2);
    }

    private int getArtificialKey(Object object) {
        Integer key = this.keys.get(object);
        if (key == null) {
            key = this.sequencenumber++;
            this.keys.put(object, key);
        }
        return key;
    }
}
