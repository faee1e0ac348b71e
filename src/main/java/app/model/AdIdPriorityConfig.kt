/*
 * Pairs an ad unit ID with its priority number in AdIdConfig lists.
 */
package app.model

data class AdIdPriorityConfig(
    val priority: Int,
    val id: String
)
