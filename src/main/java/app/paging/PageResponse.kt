/*
 * Pairs a LoadType with an untyped result value for paging responses.
 */
package app.paging

data class PageResponse(
    val type: LoadType,
    val result: Any?,
)
