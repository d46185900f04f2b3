/*
 * Exposes VideoConfigDefaults' SD and HD configs as FIRST and SECOND, which @JvmField lets Java
 * read as static fields.
 */
package app.config2

/**
 * The default videos of the video test: SD and HD, at even odds.
 */
object VideoQualities {
    @JvmField
    val FIRST = VideoConfigDefaults.sdVideoConfig

    @JvmField
    val SECOND = VideoConfigDefaults.hdVideoConfig
}
