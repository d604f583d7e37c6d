/*
 * Serializable payload pairing an invoice id with the details for sending it by email.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.InvoiceId

@Serializable
internal data class SendEmailRequest(
    val DataJson: String,
    val Email: String,
    val InvoiceId: InvoiceId,
    val Method: String,
    val PersonalMessage: String,
)
