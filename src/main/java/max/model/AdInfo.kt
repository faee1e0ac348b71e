/*
 * Holds the identifying and revenue data for one ad. The placement field is private, so it is
 * visible only through toString, which prints it without quotes.
 */
package max.model

class AdInfo(
    val adUnitId: String,
    //ad network name
    val networkName: String = "",
    val networkPlacement: String = "",
    private val placement: String = "",
    val revenue: Double = 0.0
) {
    override fun toString(): String {
        return "AdInfo(adUnitId='$adUnitId', networkName='$networkName', networkPlacement='$networkPlacement', placement=$placement, revenue=$revenue)"
    }
}
