/*
 * Holds one editable username/password row of an access list; rows loaded from the server set
 * isExisting, so save lets their password stay empty.
 */
package io.github.galtetor.npmmobile.ui.access

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID

class AuthItemForm(val id: String = UUID.randomUUID().toString(), val isExisting: Boolean = false) {
    var username by mutableStateOf("")
    var password by mutableStateOf("")
    var hint by mutableStateOf<String?>(null)
}
