package com.zendemex.doctor.bean.event

/**
 * Posted when the current child changes; type tells what changed.
 */
class SwitchChildEventBean(val type: Int)
