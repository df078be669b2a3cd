package app.io

import java.io.Closeable

/** Closes this resource; when [e] is set, a failure while closing is added to it as suppressed. */
internal fun Closeable?.closeAndSuppress(e: Throwable?) = when {
    this == null -> Unit
    // With no pending exception, a failure while closing propagates to the caller.
    e == null -> close()
    else ->
        try {
            close()
        } catch (e2: Throwable) {
            e.addSuppressed(e2)
        }
}
