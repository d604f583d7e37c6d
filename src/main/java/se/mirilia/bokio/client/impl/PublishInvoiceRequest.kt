/*
 * Internal serializable request naming an invoice, an invoice system and a personal message to
 * publish with.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.InvoiceId

@Serializable
internal data class PublishInvoiceRequest(
    val InvoiceId: InvoiceId,
    val InvoiceSystem: String,
    val PersonalMessage: String,
)
