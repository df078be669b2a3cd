/*
 * Hands an exception to its cause's standard suppressed-exception list through
 * Throwable.addSuppressed.
 */
package app.errors

import app.platform.PlatformSupport

class ThrowableSuppressor : PlatformSupport() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
        return
    }
}
