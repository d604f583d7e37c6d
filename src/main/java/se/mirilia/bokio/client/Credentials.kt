package se.mirilia.bokio.client

import kotlinx.serialization.Serializable

/**
 * User credentials that the user should use to login to Bokio
 * @param username The user's username
 * @param password The user's password
 */
@Serializable
data class Credentials(
    val username: String,
    val password: String,
)
