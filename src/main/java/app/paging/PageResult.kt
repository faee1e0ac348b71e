/*
 * Holds one page of items and a flag saying whether more pages remain.
 */
package app.paging

data class PageResult<out T : Any>(
    val hasMore: Boolean,
    val list: List<T>,
)
