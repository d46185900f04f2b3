/*
 * Adds nothing to UploadServiceProvider except the PUT method.
 */
package app.worker

import ba.UploadServiceProvider
import u9.ServerEndpoint

/** A CloudFront upload server: the body is PUT to the server's URL. */
open class CloudfrontProvider(endpoint: ServerEndpoint) : UploadServiceProvider(endpoint) {
    override val method: String = "PUT"
}
