/*
 * Describes one invoice line: description, quantity, unit price, row kind, VAT rate and unit type,
 * where the unit defaults to hours.
 */
package se.mirilia.bokio.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class InvoiceRow(
    val description: String,
    val quantity: Double,
    val price: Double,
    val kind: RowKind,
    val vatPercentage: VatPercentage,
    val unitType: UnitType = UnitType.HOUR,
) {
    /**
     * Constants serialize as Hour, Day and Piece through SerialName.
     */
    @Serializable
    enum class UnitType {
        @SerialName("Hour")
        HOUR,

        @SerialName("Day")
        DAY,

        @SerialName("Piece")
        PIECE,
    }

    /**
     * Constants serialize as Services or Goods.
     */
    @Serializable
    enum class RowKind {
        @SerialName("Services")
        SERVICES,

        @SerialName("Goods")
        GOODS,
    }
}
