/*
 * Adds a HashMap index from key to list node on top of SafeIterableMap, so lookups skip the
 * linked-list walk while insertion order and iterator notifications stay with the parent.
 */
package util.collections;

import java.util.HashMap;
import java.util.Map;

public class SafeHashMap extends SafeIterableMap {
    private final HashMap cache = new HashMap();

    @Override
    protected Node findNode(Object obj) {
        return (Node) cache.get(obj);
    }

    @Override
    public Object putIfAbsent(Object obj, Object obj2) {
        Node findNode = findNode(obj);
        if (findNode != null) {
            return findNode.value;
        }
        cache.put(obj, addNode(obj, obj2));
        return null;
    }

    @Override
    public Object remove(Object obj) {
        // The parent's remove locates the node through findNode, which reads cache here, so the
        // key must stay indexed until after this call; clearing cache first would make it find
        // nothing and leave the node linked.
        Object remove = super.remove(obj);
        cache.remove(obj);
        return remove;
    }

    public boolean contains(Object obj) {
        return cache.containsKey(obj);
    }

    // Returns the entry that was added just before the given key.
    public Map.Entry getEntry(Object obj) {
        if (contains(obj)) {
            return ((Node) cache.get(obj)).prev;
        }
        return null;
    }
}
