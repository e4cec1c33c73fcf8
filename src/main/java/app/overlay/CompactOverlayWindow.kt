package app.overlay

/** The position screen's preview of the overlay: the same window, placed from the same preferences. */
typealias CompactOverlayWindow = OverlayWindow
