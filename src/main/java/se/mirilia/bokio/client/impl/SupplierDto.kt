/*
 * Serializable supplier record whose JSON keys match the capitalized property names exactly as
 * written.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

@Serializable
data class SupplierDto(
    val SupplierName: String,
    val SupplierId: SupplierId,
)
