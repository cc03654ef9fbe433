/*
 * Declares an empty class, so an instance carries only its type.
 */
package com.zendemex.doctor.bean.event

class CloseWaitEvent
