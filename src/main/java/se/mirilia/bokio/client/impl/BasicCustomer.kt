/*
 * Serializable id-and-name pair whose capitalized property names become the serialized field
 * names.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.CustomerId

@Serializable
data class BasicCustomer(
	val Id: CustomerId,
	val Name: String,
)
