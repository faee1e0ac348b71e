/*
 * Raw-typed ConcurrentLinkedQueue subclass, abstract and without additional members.
 */
package cache;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class TaskQueue extends ConcurrentLinkedQueue {
}
