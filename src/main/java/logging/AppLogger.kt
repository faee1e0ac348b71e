package logging

/** The app logger under the name its ad and start screens import. */
typealias AppLogger = app.util.AppLogger
