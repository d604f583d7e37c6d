/*
 * Reads the reply to an invoice creation, keeping only its Id field.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.InvoiceId

@Serializable
internal data class CreateInvoiceResponse private constructor(
    @SerialName("Id")
    val id: InvoiceId
)
