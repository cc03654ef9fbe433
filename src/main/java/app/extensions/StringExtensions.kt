/*
 * Treats null, empty and the literal text "null" alike as missing when choosing whether to run the
 * block.
 */
package app.extensions

/**
 * null||empty
 */
fun String?.ifNullOrEmpty(block: () -> Unit): String? {
    if (this == null || this.isEmpty() || this == "null") block()
    return this
}

/**
 * null||empty
 */
fun String?.ifNotNullOrEmpty(block: (String) -> Unit): String? {
    if (this != null && this.isNotEmpty() && this != "null") block(this)
    return this
}
