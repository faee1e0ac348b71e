/*
 * Insertion-ordered map stored as a doubly linked list of immutable Node entries, found by walking
 * from head with equals. Each iterator is registered in a WeakHashMap on creation, and remove
 * notifies all registered iterators before unlinking, so entries can be removed mid-iteration
 * without breaking traversal. putIfAbsent never replaces a value and setValue throws.
 */
package util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap implements Iterable {
    /**
     * First node in insertion order, null when empty.
     */
    Node head;
    // Live iterators; each is told about removals so it can step past the removed node.
    private final WeakHashMap iterators = new WeakHashMap();
    private Node tail;
    private int count = 0;

    /**
     * Runs from tail to head and never reaches entries added later, since it starts at the current
     * tail.
     */
    public Iterator descendingIterator() {
        DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
        this.iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) obj;
        if (size() != safeIterableMap.size()) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = safeIterableMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object next = it2.next();
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        return (it.hasNext() || it2.hasNext()) ? false : true;
    }

    @Override
    public int hashCode() {
        // Summed, so order is ignored and maps equal under equals hash alike.
        int i = 0;
        for (Map.Entry entry : (Iterable<Map.Entry>) this) {
            i += entry.hashCode();
        }
        return i;
    }

    @Override
    public Iterator iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public Map.Entry eldest() {
        return this.head;
    }

    /**
     * Linear scan; keys must be non-null because each node's key receives the equals call.
     */
    protected Node findNode(Object obj) {
        Node node = this.head;
        while (node != null && !node.key.equals(obj)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Unlike iterator(), follows live next links, so it also sees entries appended after creation.
     */
    public ForwardIterator newListIterator() {
        ForwardIterator forwardIterator = new ForwardIterator();
        this.iterators.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public Map.Entry newest() {
        return this.tail;
    }

    /**
     * Appends without checking for the key; callers run findNode first.
     */
    Node addNode(Object obj, Object obj2) {
        Node node = new Node(obj, obj2);
        this.count++;
        Node node2 = this.tail;
        if (node2 == null) {
            this.head = node;
            this.tail = node;
        } else {
            node2.next = node;
            node.prev = node2;
            this.tail = node;
        }
        return node;
    }

    /**
     * E.g. putIfAbsent(k, 2) with k=1 present returns 1 and keeps 1; a new key returns null.
     */
    public Object putIfAbsent(Object obj, Object obj2) {
        Node findNode = findNode(obj);
        if (findNode != null) {
            return findNode.value;
        }
        addNode(obj, obj2);
        return null;
    }

    public Object remove(Object obj) {
        Node findNode = findNode(obj);
        if (findNode == null) {
            return null;
        }
        this.count--;
        // Iterators are told first because onRemoved steps past the node through its prev and next
        // links, which are cleared below.
        if (!this.iterators.isEmpty()) {
            Iterator it = this.iterators.keySet().iterator();
            while (it.hasNext()) {
                ((SupportRemove) it.next()).onRemoved(findNode);
            }
        }
        // Removing b from a, b, c sets a.next to c and c.prev to a; a removed head or tail moves
        // that end pointer inward.
        Node node = findNode.prev;
        if (node != null) {
            node.next = findNode.next;
        } else {
            this.head = findNode.next;
        }
        Node node2 = findNode.next;
        if (node2 != null) {
            node2.prev = node;
        } else {
            this.tail = node;
        }
        findNode.next = null;
        findNode.prev = null;
        return findNode.value;
    }

    /**
     * atStart marks the position before head, so head is re-read until the first next().
     */
    public class ForwardIterator extends SupportRemove implements Iterator {
        private Node current;
        private boolean atStart = true;

        ForwardIterator() {
        }

        @Override
        public boolean hasNext() {
            if (this.atStart) {
                return SafeIterableMap.this.head != null;
            }
            Node node = this.current;
            return node != null && node.next != null;
        }

        @Override
        void onRemoved(Node node) {
            // On removal of its current node it steps back to prev, whose next is already
            // relinked: over a, b, c at b, removing b makes next() return c. With no prev it
            // returns to atStart.
            Node node2 = this.current;
            if (node == node2) {
                this.atStart = (this.current = node2.prev) == null;
            }
        }

        @Override
        public Map.Entry next() {
            if (this.atStart) {
                this.atStart = false;
                this.current = SafeIterableMap.this.head;
            } else {
                Node node = this.current;
                // Past the tail this yields null rather than throwing.
                this.current = node != null ? node.next : null;
            }
            return this.current;
        }
    }

    /**
     * equals and hashCode call methods on key and value, so both must be non-null.
     */
    static class Node implements Map.Entry {
        Node next;
        Node prev;
        final Object key;
        final Object value;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        Node(Object obj, Object obj2) {
            this.key = obj;
            this.value = obj2;
        }

        @Override
        public Object setValue(Object obj) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * Walks along next, and pulls a removed end bound back along prev.
     */
    static class AscendingIterator extends BaseIterator {
        AscendingIterator(Node node, Node node2) {
            super(node, node2);
        }

        @Override
        Node prevNode(Node node) {
            return node.prev;
        }

        @Override
        Node nextNode(Node node) {
            return node.next;
        }
    }

    /**
     * Built with tail as start and head as end bound, it swaps the two link directions.
     */
    private static class DescendingIterator extends BaseIterator {
        DescendingIterator(Node node, Node node2) {
            super(node, node2);
        }

        @Override
        Node prevNode(Node node) {
            return node.next;
        }

        @Override
        Node nextNode(Node node) {
            return node.prev;
        }
    }

    /**
     * next is the node returned next; last is the inclusive end bound, both null for an empty map.
     */
    private abstract static class BaseIterator extends SupportRemove implements Iterator {
        Node last;
        Node next;

        abstract Node nextNode(Node node);

        abstract Node prevNode(Node node);

        BaseIterator(Node node, Node node2) {
            this.last = node2;
            this.next = node;
        }

        private Node advance() {
            Node node = this.next;
            Node node2 = this.last;
            if (node == node2 || node2 == null) {
                return null;
            }
            return nextNode(node);
        }

        @Override
        public boolean hasNext() {
            return this.next != null;
        }

        @Override
        public void onRemoved(Node node) {
            // A removed bound moves one step toward the start, or iteration ends if it was also
            // pending: over a, b, c with next b, removing c makes b the bound, so b is returned
            // last.
            Node node2 = this.last;
            if (node2 == node) {
                Node node3 = this.next;
                if (node == node3) {
                    this.next = null;
                    this.last = null;
                } else {
                    this.last = prevNode(node2);
                }
            }
            // advance can still follow the removed pending node's links because remove notifies
            // before unlinking.
            if (this.next == node) {
                this.next = advance();
            }
        }

        @Override
        public Map.Entry next() {
            Node node = this.next;
            this.next = advance();
            return node;
        }
    }

    /**
     * Lets remove notify any iterator kind through one method.
     */
    public static abstract class SupportRemove {
        abstract void onRemoved(Node node);
    }
}
