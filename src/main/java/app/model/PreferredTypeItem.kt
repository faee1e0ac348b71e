/*
 * Selectable preference entry with an ID and text, unselected by default.
 */
package app.model

data class PreferredTypeItem(
    val id: Long,
    val data: String,
    var isSelected: Boolean = false
)
