package se.mirilia.bokio.client

import kotlinx.serialization.Serializable

/**
 * Serializes as the bare id string, not an object with an id field.
 */
@JvmInline
@Serializable
value class CustomerId(
    val id: String,
) {
    // Renders as the bare id rather than the default "CustomerId(id=...)"
    override fun toString() = id
}
