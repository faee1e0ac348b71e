/*
 * Groups ad units under one named scene of a single AdType, and writes that type and name onto
 * each unit during construction.
 */
package max.model

class AdScenes(
    val name: String,
    val type: AdType,
    val index: Int,
    val units: List<AdUnit>
) {
    var selected: Boolean = false

    /**
     * This changes the AdUnit objects themselves, so a unit shared by two scenes keeps the type
     * and name of the scene built last.
     */
    init {
        units.forEach {
            it.state = type
            it.sceneName = name
        }
    }

    /**
     * Equality and hashCode use name, type, index and units but not selected, so toggling
     * selection changes neither.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdScenes) return false

        if (name != other.name) return false
        if (type != other.type) return false
        if (index != other.index) return false
        if (units != other.units) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + index.hashCode()
        result = 31 * result + units.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdScenes(name='$name')"
    }

}
