/*
 * Null and non-null callbacks for Long?, each returning the receiver.
 */
package app.extensions

fun Long?.ifNull(block: () -> Unit): Long? {
    if (this == null) block()
    return this
}

fun Long?.ifNotNull(block: (Long) -> Unit): Long? {
    if (this != null) block(this)
    return this
}
