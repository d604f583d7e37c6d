/*
 * Serializable payload linking one invoice id to one customer id.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.CustomerId
import se.mirilia.bokio.client.InvoiceId

/**
 * The JSON keys are the capitalized property names as written.
 */
@Serializable
internal data class SetInvoiceCustomerRequest(
    val InvoiceId: InvoiceId,
    val CustomerId: CustomerId,
)
