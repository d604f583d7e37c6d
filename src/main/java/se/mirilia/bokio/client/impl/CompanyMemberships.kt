/*
 * Holds one company membership entry with kotlinx.serialization support, so it can be decoded from
 * or encoded to serialized data.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable
import se.mirilia.bokio.client.CompanyId

@Serializable
data class CompanyMemberships(
    val CompanyName: String,
    val Type: String,
    val CompanyId: CompanyId,
    val OrgNumber: String,
    val OtherMembers: Boolean,
    val IsOwner: Boolean,
)
