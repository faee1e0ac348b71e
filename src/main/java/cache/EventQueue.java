/*
 * Abstract raw-typed ConcurrentLinkedQueue subclass that adds no members of its own.
 */
package cache;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class EventQueue extends ConcurrentLinkedQueue {
}
