package com.zendemex.doctor.event

/** Posted on EventBus once a session record is added to a case: the visitor and case lists reload. */
class AddCaseRecordSuccessEvent
