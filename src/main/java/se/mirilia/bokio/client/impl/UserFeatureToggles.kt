/*
 * One feature key with its enabled flag, serializable under the same capitalized field names.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

@Serializable
data class UserFeatureToggles(
    val FeatureKey: String,
    val Enabled: Boolean,
)
