package model

/** A day of the check-in row: its label, the coins it gives, its task line, whether it is checked in. */
data class SignInInfo(val dayString: String, val newCoins: Int, val signTaskString: String, val signed: Boolean)

/** A heading of the task list. */
data class TitleInfo(val title: String)

/** A task done by watching a rewarded ad: [id] is its ad scene, [done] of [times] today. */
data class WatchAdConfig(val id: String, val name: String, val coins: Int, val times: Int, val done: Int)

/** A line of the coins record; [time] in milliseconds. */
data class CoinsRecordBean(val name: String, val coins: Int, val time: Long)

/** The user's coin balance (AppApplication.coinsData). */
data class UserCoins(val coins: Int)

/** Asks the rewards page to run today's check-in. */
class CheckInEvent

/** Asks the rewards tab to reset its state. */
class RewardsResetEvent
