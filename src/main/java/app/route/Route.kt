/*
 * Marks a class with a route path and a flag for whether login is needed. BINARY retention keeps
 * the annotation in class files, but it is not visible through reflection at runtime.
 */
package app.route

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Route(
    val value: String,
    val needLogin: Boolean = false
)
