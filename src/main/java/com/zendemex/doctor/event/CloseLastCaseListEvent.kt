package com.zendemex.doctor.event

/** Posted on EventBus to close the case list opened before the current one. */
class CloseLastCaseListEvent
