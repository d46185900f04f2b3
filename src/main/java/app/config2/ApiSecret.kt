/*
 * Groups credential strings with the endpoint and reporting URLs in one immutable value.
 */
package app.config2

data class ApiSecret(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
