/*
 * Describes one ad unit by its name, priority, id and mediation provider. The state and sceneName
 * fields start as UNKNOWN and empty until a scene containing the unit sets them.
 */
package max.model

class AdUnit(
    val name: String,
    val priority: Int,
    val id: String,
    val mediation: MediationProvider
) {

    var state: AdType = AdType.UNKNOWN
    var sceneName: String = ""

    /**
     * Equality and hashCode cover only the four constructor values. Units that differ only in
     * state or sceneName compare equal, and changing those fields leaves the hash stable for sets
     * and map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdUnit) return false

        if (name != other.name) return false
        if (priority != other.priority) return false
        if (id != other.id) return false
        if (mediation != other.mediation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + mediation.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdUnit(id='$id', priority=$priority)"
    }

}
