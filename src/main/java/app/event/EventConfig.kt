package app.event

import com.zendemex.doctor.event.AddCaseRecordSuccessEvent

/** Posted on EventBus once a case file or session record is saved, created or deleted: the event the visitor and case lists reload on. */
typealias EventConfig = AddCaseRecordSuccessEvent
