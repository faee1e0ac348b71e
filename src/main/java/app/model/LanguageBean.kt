/*
 * Language choice with a display name and code, whose isSelect flag is changed through
 * setSelected.
 */
package app.model

data class LanguageBean(
    val name: String,
    var isSelect: Boolean,
    val code: String
) {
    fun isSelected() = isSelect

    fun setSelected(selected: Boolean) { isSelect = selected }

    @JvmName("code") fun getCode() = code
}
