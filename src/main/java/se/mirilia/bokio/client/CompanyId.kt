/*
 * Wraps a company identifier string in a serializable inline value type.
 */
package se.mirilia.bokio.client

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class CompanyId(val value: String)
