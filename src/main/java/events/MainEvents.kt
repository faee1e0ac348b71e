package events

/** Sent on the event bus: MainActivity finishes. */
class FinishMainEvent

/** Sent on the event bus: MainActivity shows tab [tabIndex] (0 Home, 1 Shorts, 2 Me). */
class SwitchTabEvent(val tabIndex: Int)
