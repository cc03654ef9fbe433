/*
 * Validation entry point that takes a route parameter key and its value.
 */
package app.route.params

object ParamValidator {

    fun validate(key: String, value: String) {
    }
}
