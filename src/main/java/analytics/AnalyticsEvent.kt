package analytics

/** The event and parameter names under the names that some callers give them. */
typealias AnalyticsEvent = EventName

typealias AnalyticsProperty = ParamKey
