/*
 * Holds the settings for a popup web view: its size as ratios and as dp values plus an integer
 * calcRule, a dimmed background colour, the floating close button's look and place, when the popup
 * closes, whether progress shows while loading, and an optional listener and Job. The constructor
 * is private, so instances come only from Builder. Builder fields start from the companion's
 * defaults, fluent setters overwrite them, and build() copies the current values into a new
 * configuration. No value is range-checked anywhere on this path.
 */
package com.pridalio.android.gamebase.webview

import android.graphics.Color
import androidx.annotation.Keep
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.ValueObject
import kotlinx.coroutines.Job

/**
 * Every property is a val, so a built configuration never changes. The listener and the Job are
 * the same objects the builder was given, not copies.
 */
class WebViewPopupConfiguration private constructor(

    val calcRule: Int,
    val widthRatio: Float,
    val heightRatio: Float,
    val widthDp: Int,
    val heightDp: Int,
    val webViewListener: GamebasePopupWebView.WebViewListener?,
    val dimmedBackgroundColor: Int,
    val floatingCloseButtonEnabled: Boolean,
    val floatingCloseButtonImageResource: Int,
    val floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition,
    val floatingCloseButtonSizeDp: Int,
    val floatingCloseButtonOffsetDp: Int,
    val closeOnHttpError: Boolean,
    val closeOnTouchOutside: Boolean,
    val showProgressOnLoading: Boolean,
    val customTimeoutJob: Job?

) : ValueObject() {

    @Keep
    class Builder {

        /**
         * calcRule starts at 0 and has no named default, unlike every other field. Any int is
         * stored as given.
         */
        private var calcRule: Int = 0
        /**
         * Both ratios default to 1f. The setters accept any float, including zero or negative
         * values.
         */
        private var widthRatio: Float = DEFAULT_WIDTH_RATIO
        private var heightRatio: Float = DEFAULT_HEIGHT_RATIO
        /**
         * Width and height in dp default to -1, while the close button's size and offset default
         * to 0.
         */
        private var widthDp: Int = DEFAULT_WIDTH_DP
        private var heightDp: Int = DEFAULT_HEIGHT_DP
        private var webViewListener: GamebasePopupWebView.WebViewListener? = null
        private var dimmedBackgroundColor: Int = DEFAULT_DIMMED_BACKGROUND_COLOR
        private var floatingCloseButtonEnabled: Boolean = DEFAULT_FLOATING_CLOSE_BUTTON_ENABLED
        private var floatingCloseButtonImageResource: Int = DEFAULT_FLOATING_CLOSE_BUTTON_IMAGE_RESOURCE
        private var floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition = DEFAULT_FLOATING_CLOSE_BUTTON_POSITION
        private var floatingCloseButtonSizeDp: Int = DEFAULT_FLOATING_CLOSE_BUTTON_SIZE_DP
        private var floatingCloseButtonOffsetDp: Int = DEFAULT_FLOATING_CLOSE_BUTTON_OFFSET_DP
        private var closeOnHttpError: Boolean = DEFAULT_CLOSE_ON_HTTP_ERROR
        private var closeOnTouchOutside: Boolean = DEFAULT_CLOSE_ON_TOUCH_OUTSIDE
        private var showProgressOnLoading: Boolean = DEFAULT_SHOW_PROGRESS_ON_LOADING
        /**
         * The builder only passes this Job through and never starts or cancels it.
         */
        private var customTimeoutJob: Job? = null

        /**
         * Each call makes a new instance from the fields' current values, and the builder stays
         * reusable. Later setter calls don't affect configurations already built, apart from the
         * shared listener and Job objects. Arguments are positional, and many share the type Int
         * or Boolean, so swapping two of them would still compile.
         */
        fun build(): WebViewPopupConfiguration {
            return WebViewPopupConfiguration(
                calcRule,
                widthRatio,
                heightRatio,
                widthDp,
                heightDp,
                webViewListener,
                dimmedBackgroundColor,
                floatingCloseButtonEnabled,
                floatingCloseButtonImageResource,
                floatingCloseButtonPosition,
                floatingCloseButtonSizeDp,
                floatingCloseButtonOffsetDp,
                closeOnHttpError,
                closeOnTouchOutside,
                showProgressOnLoading,
                customTimeoutJob
            )
        }

        /**
         * Every setter assigns one field and returns this so calls chain. If the same setter is
         * called twice, the last value wins.
         */
        fun enableFloatingCloseButton(floatingCloseButtonEnabled: Boolean): Builder {
            this.floatingCloseButtonEnabled = floatingCloseButtonEnabled
            return this
        }

        fun setCalcRule(calcRule: Int): Builder {
            this.calcRule = calcRule
            return this
        }

        fun setCloseOnHttpError(closeOnHttpError: Boolean): Builder {
            this.closeOnHttpError = closeOnHttpError
            return this
        }

        fun setCloseOnTouchOutside(closeOnTouchOutside: Boolean): Builder {
            this.closeOnTouchOutside = closeOnTouchOutside
            return this
        }

        /**
         * Passing null clears a Job set earlier.
         */
        fun setCustomTimeoutJob(customTimeoutJob: Job?): Builder {
            this.customTimeoutJob = customTimeoutJob
            return this
        }

        /**
         * Expects a packed colour int, the same form as the default produced by Color.parseColor.
         */
        fun setDimmedBackgroundColor(dimmedBackgroundColor: Int): Builder {
            this.dimmedBackgroundColor = dimmedBackgroundColor
            return this
        }

        /**
         * The drawable id is stored without checking that it exists.
         */
        fun setFloatingCloseButtonImageResource(floatingCloseButtonImageResource: Int): Builder {
            this.floatingCloseButtonImageResource = floatingCloseButtonImageResource
            return this
        }

        fun setFloatingCloseButtonOffsetDp(floatingCloseButtonOffsetDp: Int): Builder {
            this.floatingCloseButtonOffsetDp = floatingCloseButtonOffsetDp
            return this
        }

        /**
         * The position is non-null and defaults to TOP_RIGHT.
         */
        fun setFloatingCloseButtonPosition(floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition): Builder {
            this.floatingCloseButtonPosition = floatingCloseButtonPosition
            return this
        }

        fun setFloatingCloseButtonSizeDp(floatingCloseButtonSizeDp: Int): Builder {
            this.floatingCloseButtonSizeDp = floatingCloseButtonSizeDp
            return this
        }

        fun setHeightDp(heightDp: Int): Builder {
            this.heightDp = heightDp
            return this
        }

        fun setHeightRatio(heightRatio: Float): Builder {
            this.heightRatio = heightRatio
            return this
        }

        fun setShowProgressOnLoading(showProgressOnLoading: Boolean): Builder {
            this.showProgressOnLoading = showProgressOnLoading
            return this
        }

        /**
         * Passing null removes a listener set earlier.
         */
        fun setWebViewListener(webViewListener: GamebasePopupWebView.WebViewListener?): Builder {
            this.webViewListener = webViewListener
            return this
        }

        fun setWidthDp(widthDp: Int): Builder {
            this.widthDp = widthDp
            return this
        }

        fun setWidthRatio(widthRatio: Float): Builder {
            this.widthRatio = widthRatio
            return this
        }
    }

    /**
     * Only the Builder's field initializers read these defaults. They are private, so a fresh
     * Builder is the only way to obtain them.
     */
    companion object {

        private const val DEFAULT_WIDTH_RATIO = 1f
        private const val DEFAULT_HEIGHT_RATIO = 1f

        private const val DEFAULT_FLOATING_CLOSE_BUTTON_OFFSET_DP = 0
        private const val DEFAULT_FLOATING_CLOSE_BUTTON_SIZE_DP = 0

        private const val DEFAULT_WIDTH_DP = -1
        private const val DEFAULT_HEIGHT_DP = -1
        /**
         * This can't be const because it needs a runtime call. It is evaluated once, when the
         * companion is initialized.
         */
        private val DEFAULT_DIMMED_BACKGROUND_COLOR = Color.parseColor("#80000000")
        private const val DEFAULT_FLOATING_CLOSE_BUTTON_ENABLED = false
        /**
         * This is a resource id field read from the library's R class, so it is also not const.
         */
        private val DEFAULT_FLOATING_CLOSE_BUTTON_IMAGE_RESOURCE = R.drawable.gamebase_community_close_button_image
        private val DEFAULT_FLOATING_CLOSE_BUTTON_POSITION = WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT
        private const val DEFAULT_CLOSE_ON_HTTP_ERROR = false
        private const val DEFAULT_CLOSE_ON_TOUCH_OUTSIDE = false
        private const val DEFAULT_SHOW_PROGRESS_ON_LOADING = true

        @JvmStatic
        @Keep
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
