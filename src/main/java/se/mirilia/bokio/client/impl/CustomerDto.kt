/*
 * Serializable customer record pairing a CustomerId with its default invoice receiver data.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.CustomerId

@Serializable
data class CustomerDto(
    val Id: CustomerId,
    val DefaultInvoiceReciverData: Receiver,
)
