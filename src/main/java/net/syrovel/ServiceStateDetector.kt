package net.syrovel

/**
 * The SDK's service state detector, which a test task (BaseTestTask) is built with. The speed
 * tests' run reads none of its members; what it detects comes in with the service state
 * listeners of the SDK's background work.
 */
class ServiceStateDetector
