/*
 * Serializable receiver that needs a name, while its email may be null.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

@Serializable
data class Receiver(
    val Email: String?,
    val Name: String,
)
