package events

/** Posted on the event bus to close the main screen. */
class FinishMainEvent

/** Posted on the event bus to switch the main screen to the tab at [tabIndex]. */
class SwitchTabEvent(val tabIndex: Int)
