package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/** A list of backup codes. */
@Serializable
data class BackupCodes(val backupCodes: List<String> = emptyList())
