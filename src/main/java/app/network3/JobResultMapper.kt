/*
 * Holds the Future of one scheduled task, which is null until one is set.
 */
package app.network3

import java.util.concurrent.Future

/** A scheduled follow-up of a UDP test run, cancelled when the test stops. */
class JobResultMapper {
    var job: Future<*>? = null
}
