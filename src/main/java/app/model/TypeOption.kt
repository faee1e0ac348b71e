/*
 * Condition whose isMet reports the selected flag, which is set from enabled and never changed
 * afterwards.
 */
package app.model

import ui.condition.Condition

class TypeOption(
    val type: String,
    val enabled: Boolean = false // 是否为选中，默认非选中
):Condition {

    private var selected: Boolean = enabled

    override fun isMet(): Boolean {
        return selected
    }
}
