package event

/** Asks the detail player to read its episodes again. */
class RefreshEpisodesEvent

/** An ad was closed. */
class AdCloseEvent

/** An unlock was given up. */
class PurchaseVideoCancel

/** Closes the open episode sheet. */
class DialogDismissEvent
