/*
 * Null and non-null callbacks for Float?, each returning the receiver.
 */
package app.extensions

fun Float?.ifNull(block: () -> Unit): Float? {
    if (this == null) block()
    return this
}

fun Float?.ifNotNull(block: (Float) -> Unit): Float? {
    if (this != null) block(this)
    return this
}
