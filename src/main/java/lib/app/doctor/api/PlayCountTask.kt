package lib.app.doctor.api

/** The play count is a dig of its own type code. */
typealias PlayCountTask = api.profile.DigRequest
