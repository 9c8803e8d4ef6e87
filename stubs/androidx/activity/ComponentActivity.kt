// Stand-in for androidx.activity.ComponentActivity (Google's Android-only artifact, not served here):
// a plain Activity that keeps the Compose content given to setContent, for the host to compose.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** The content that setContent kept; the host's window (here Compose's test rule) composes it. */
    var content: (@Composable () -> Unit)? = null
}
