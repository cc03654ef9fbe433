/*
 * Wraps a single read-only Int, type, fixed at construction.
 */
package com.zendemex.doctor.bean.event

class ConsultOrderChangeEvent(val type: Int)
