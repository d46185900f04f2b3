/*
 * Adds nothing to UploadServiceProvider except the POST method.
 */
package app.worker

import ba.UploadServiceProvider
import u9.ServerEndpoint

/** A Cloudflare upload server (and any server whose name has no known prefix): the body is POSTed. */
open class CloudflareProvider(endpoint: ServerEndpoint) : UploadServiceProvider(endpoint) {
    override val method: String = "POST"
}
