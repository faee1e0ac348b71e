/*
 * Orders DiscoverData by ascending priority; a null item throws NullPointerException at the !!
 * checks.
 */
package app.discover

import app.model.DiscoverData

/** 按照 priority 字段升序排序，小的在前，大的在后 */
class ValueComparator : Comparator<DiscoverData> {
    override fun compare(o1: DiscoverData?, o2: DiscoverData?): Int {
        return compareValues(o1!!.priority, o2!!.priority)
    }
}
