/*
 * Lists the three mediation networks that an AdUnit can name.
 */
package max.model

enum class MediationProvider {
    MAX,
    ADMOB,
    TOP_ON;

    companion object

}
