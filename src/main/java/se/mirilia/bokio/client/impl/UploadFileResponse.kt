package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

/**
 * Return value of [BokioClientImpl.uploadFile].
 */
@Serializable
internal data class UploadFileResponse(
    val Id: FileId
)
