/*
 * Null and non-null callbacks for Double?, each returning the receiver.
 */
package app.extensions

fun Double?.ifNull(block: () -> Unit): Double? {
    if (this == null) block()
    return this
}

fun Double?.ifNotNull(block: (Double) -> Unit): Double? {
    if (this != null) block(this)
    return this
}
