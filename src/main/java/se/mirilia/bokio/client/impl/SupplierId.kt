/*
 * Wraps a supplier id string so that serialization writes a bare string rather than an object.
 */
package se.mirilia.bokio.client.impl

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class SupplierId(val id: String)
