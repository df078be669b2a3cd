package app.platform

/**
 * Calls whose implementation depends on the platform; subclasses supply them.
 */
abstract class PlatformSupport {
    abstract fun addSuppressed(cause: Throwable, exception: Throwable)
}
