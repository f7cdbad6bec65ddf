/*
 * Single activity that turns on edge-to-edge drawing, then passes the application's shared graph
 * to the Compose root AppRoot.
 */
package io.github.galtetor.npmmobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import io.github.galtetor.npmmobile.ui.AppRoot

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Draw the UI behind the system bars.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // The cast fails unless the application is NpmApp; its onCreate sets graph before any
        // activity starts.
        val graph = (application as NpmApp).graph
        setContent { AppRoot(graph) }
    }
}
