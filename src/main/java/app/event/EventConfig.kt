package app.event

/** Posted on EventBus once a case file or session record is saved, created or deleted. */
class EventConfig
