package app.sdkwrapper

import android.content.Context

/**
 * The app's handle on the embedded SDK: it carries the Context the SDK is reached through. kind
 * tells the merged roles of this class apart; SdkManager's handle is kind 4, which needs only the
 * Context.
 */
class ContextHelper(
    val context: Context,
    kind: Int
)
