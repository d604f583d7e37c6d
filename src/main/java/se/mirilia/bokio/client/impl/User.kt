/*
 * Holds a user's profile decoded with kotlinx.serialization; the JSON key Id fills id, every other
 * key matches its property name, and only PhoneNumber may be null.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val Email: String,
    val FirstName: String,
    val LastName: String,
    val PhoneNumber: String?,
    val Language: String,
    val EmailConfirmed: Boolean,
    val UserResearchGroup: Boolean,
    val Languages: List<Language>,
    @SerialName("Id") val id: UserId,
    val CompanyMemberships: List<CompanyMemberships>,
    val UserFeatureToggles: List<UserFeatureToggles>
)
