/*
 * Wraps one nullable operation string and stores nothing else.
 */
package com.zendemex.im.entity

class InstructEntity(val operation: String?)
