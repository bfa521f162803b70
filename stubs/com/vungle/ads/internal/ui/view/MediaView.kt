// Stand-in for the Vungle SDK's native media view: an empty container.
package com.vungle.ads.internal.ui.view

import android.content.Context
import android.widget.FrameLayout

/**
 * Shows nothing here; the SDK's own view renders the native ad's image or video.
 */
class MediaView(context: Context) : FrameLayout(context)
