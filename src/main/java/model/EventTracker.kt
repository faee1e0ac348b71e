package model

/** Sent on the event bus when the user picks another language. */
class EventTracker
