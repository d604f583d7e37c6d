package se.mirilia.bokio.client.impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The envelope of responses that carry their payload under the JSON key "Data".
 */
@Serializable
internal data class Data<T>(
    @SerialName("Data")
    val data: T,
)
