/*
 * Lists the known video manifest kinds.
 */
package ga

/**
 * The manifest kind of a test video; a video whose kind is not known plays as UNKNOWN.
 */
enum class VideoManifest {
    UNKNOWN
}
