/*
 * Runs a block on a null or non-null receiver, returning it.
 */
package app.extensions

fun Boolean?.ifNull(block: () -> Unit): Boolean? {
    if (this == null) block()
    return this
}

fun Boolean?.ifNotNull(block: (Boolean) -> Unit): Boolean? {
    if (this != null) block(this)
    return this
}
