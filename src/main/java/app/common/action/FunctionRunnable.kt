/*
 * Adapts a Kotlin lambda to Runnable by calling it on each run().
 */
package app.common.action

/**
 *  对Runnable包装，执行传入的函数
 */
class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
