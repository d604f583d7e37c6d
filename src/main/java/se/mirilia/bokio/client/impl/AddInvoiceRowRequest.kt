/*
 * Holds the request body for adding one row to an invoice, and kotlinx.serialization uses the
 * capitalized property names as the field names.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.InvoiceId
import se.mirilia.bokio.client.InvoiceRow

/**
 * Callers must supply InvoiceId, Description, Units, UnitPrice and UnitType, while the other
 * fields default, for example to a SERVICES row with VAT 0.25.
 */
@Serializable
data class AddInvoiceRowRequest(
    val InvoiceId: InvoiceId,
    val Description: String,
    val Units: Double,
    val UnitPrice: Double,
    val IsTextRow: Boolean = false,
    val Kind: InvoiceRow.RowKind = InvoiceRow.RowKind.SERVICES,
    val ProductCode: String = "",
    val TemplateName: String = "",
    val UnitType: InvoiceRow.UnitType,
    val VAT: Double = 0.25,
    val AccountNbr: Int = 0,
    val Index: Int = 0,
)
