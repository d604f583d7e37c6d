package se.mirilia.bokio.client.impl

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * The id of an uploaded file; serializes as the bare string.
 */
@JvmInline
@Serializable
value class FileId(val id: String)
