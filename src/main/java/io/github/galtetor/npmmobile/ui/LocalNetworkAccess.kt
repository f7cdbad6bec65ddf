/*
 * Decides whether the app must ask for the local-network permission before it reaches a server.
 * The check only applies above API 35. A host then counts as local if its name ends in ".local" or
 * if any address it resolves to is a LAN address.
 */
package io.github.galtetor.npmmobile.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.github.galtetor.npmmobile.core.ServerAddress
import io.github.galtetor.npmmobile.ui.login.isLanAddress
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Android versions that guard the local network ask for this permission. */
const val LOCAL_NETWORK_PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK"

/** True when this Android version guards the local network and the permission isn't granted. */
fun localNetworkPermissionMissing(context: Context): Boolean =
    Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM &&
        context.checkSelfPermission(LOCAL_NETWORK_PERMISSION) != PackageManager.PERMISSION_GRANTED

/** True when reaching [address] needs the local-network permission that isn't granted yet. */
suspend fun needsLocalNetworkPermission(context: Context, address: ServerAddress): Boolean {
    if (!localNetworkPermissionMissing(context)) return false
    val host = address.baseUrl.host
    // The name check runs first and skips a DNS lookup. The lookup blocks, so it runs on the IO
    // dispatcher.
    return host.endsWith(".local") || withContext(Dispatchers.IO) {
        // A failed lookup counts as not local, so no permission is asked for.
        runCatching { InetAddress.getAllByName(host).any { it.isLanAddress } }.getOrDefault(false)
    }
}
