package app.event

/** Posted to close the open web pages (WebActivity finishes on it). */
class EventHelper
