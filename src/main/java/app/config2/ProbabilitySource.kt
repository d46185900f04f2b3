/*
 * Configs of different types expose the same probability property through it.
 */
package app.config2

/**
 * A test config that carries the weight it is picked with among its kind.
 */
interface ProbabilitySource {
    val probability: Int
}
