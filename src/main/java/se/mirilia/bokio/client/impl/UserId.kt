/*
 * Wraps a user id string in its own serializable type.
 */
package se.mirilia.bokio.client.impl

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * As a value class, it serializes as the bare string.
 */
@JvmInline
@Serializable
value class UserId(val id: String) {

}
