/*
 * Carries a SupplierInvoiceId that kotlinx.serialization reads from the JSON key "Data" rather
 * than "Id".
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateSupplierInvoiceResponse(
    @SerialName("Data")
    val Id: SupplierInvoiceId,
)
