/*
 * Supplies a progress indicator whose loading view is a plain ImageView with a fixed drawable
 * background, and overrides the base class's memoryThreshold value.
 */
package ui.progress

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.pridalio.android.gamebase.ui.GamebaseProgress
import app.resources2.ResourceIds

class ImageProgress(logTag: String) : GamebaseProgress(logTag) {
    override fun createLoadingView(activity: Activity): View {
        return ImageView(activity).apply {
            setBackgroundResource(ResourceIds.DrawableIds.V0)
        }
    }

    override val memoryThreshold: Int = 10944000
}
