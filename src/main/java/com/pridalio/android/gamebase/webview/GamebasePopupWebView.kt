/*
 * Shows a web page in a floating dialog that cannot be cancelled, over an activity. The popup can
 * have a navigation bar, a floating close button and a dimmed backdrop added to the activity's own
 * content. Construction creates the dialog but keeps it hidden and starts the WebView loading. A
 * global-layout listener then sizes the dialog on each layout pass, from the screen, from the host
 * listener or from fixed dp values. The popup becomes visible only when a page finishes loading,
 * and a timeout job runs until the first page starts. Errors, back handling, the close controls
 * and view detachment all end in dismiss, which gives the stored callback its result at most once,
 * while URLs that match the scheme list go to the data callback instead of being loaded.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.window.OnBackInvokedCallback
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog
import com.pridalio.android.gamebase.base.ui.SimpleToast
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.getOrCreateReport
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.ui.GamebaseProgress
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.webprotocol.WebProtocols
import com.pridalio.android.gamebase.webprotocolcallback.WebProtocolCallback
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webviewactivity.WebViewIntent
import app.databinding.WebPopupBinding
import app.util.dpToPxInt
import app.util.getScreenSize
import filechooser.FileChooserFactory
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withTimeout
import webviewutil.WebViewErrorReporter
import app.webview.getErrorDescription
import app.webview.getRenderProcessGoneDetails
import app.webview.showPermissionDeniedDialog

/**
 * WebView popup (dialog-based floating WebView).
 * - Intent-based
 */
@SuppressLint("ClickableViewAccessibility")
class GamebasePopupWebView(
    private val activity: Activity,
    private val intent: WebViewIntent,
    private val popupConfiguration: WebViewPopupConfiguration,
    private var callback: GamebaseCallback?,
    private val schemeList: List<String>,
    private val dataCallback: GamebaseDataCallback<String?>?
) {

    /**
     * Log tag for every message in this class; it also names the GamebaseProgress instance.
     */
    private val TAG = "GamebasePopupWebView"

    /**
     * Hooks a host can pass in through the popup configuration. The pair from resolvePosition is
     * used as the popup's width and height in dp and converted to pixels in the layout listener; a
     * null result falls back to calcRule. The last two methods have empty defaults, so an
     * implementation only has to supply the first four.
     */
    interface WebViewListener {
        /**
         * resolve target popup position.
         * @return pair for (x in dp, y in dp)
         */
        fun resolvePosition(decorView: View?, rootViewForPopup: View?): Pair<Int, Int>?
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        fun onPageFinished(view: WebView?, url: String?)
        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        fun onOrientationChanged(view: WebView?, orientation: Int) {}
        fun onReceivedError(view: WebView?, errorCode: Int) {}
    }

    // data(request intent)
    private val url: String? = intent.url

    // layout views
    private val dimmedLayout: RelativeLayout = RelativeLayout(activity)
    private val dimmedBackgroundColor: Int = popupConfiguration.dimmedBackgroundColor
    /**
     * Inflated inside the init coroutine. Every handler that reads it, including the back-key and
     * title callbacks, assumes that coroutine has already run.
     */
    private lateinit var binding: WebPopupBinding
    private lateinit var popupRootLayout: RelativeLayout

    // etc : private
    private lateinit var dialog: Dialog
    /**
     * Assigned in startTimeoutCheckJob and cancelled by onPageStarted. It holds either the
     * configured custom job or the default 10-second check.
     */
    private lateinit var timeoutCheckJob: Job
    private val progress = GamebaseProgress(TAG)
    /**
     * Created once and added to the root again on each layout pass that changes the popup size,
     * which is why setupFloatingCloseButton first detaches it from any old parent.
     */
    private val floatingCloseButton: ImageView = ImageView(activity)
    /**
     * The WebView's pending file-chooser result callback. At most one is held; an older one is
     * answered with null before a new chooser opens.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var dismissRequested = false
    /**
     * Refers to binding.webView once initViews runs. It is set to null after removeWebView
     * destroys the view, so later safe calls through it do nothing.
     */
    private var webView: WebView? = null
    /**
     * Rebuilt by each onShowFileChooser call. It receives activity results, permission results and
     * the dismiss notice.
     */
    private var fileUploader: FileUploader? = null
    /**
     * Kept so the detach listener can remove this same instance from both view tree observers.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * URLs that were already reloaded once after an error report. HashSet.add returns false for a
     * URL seen before, which stops a second reload.
     */
    private val reloadedUrls = HashSet<String>()
    /**
     * Set only on API 33 and above, so that dismiss can unregister the exact instance that was
     * registered.
     */
    private var backInvokedCallback: OnBackInvokedCallback? = null

    // etc : callback
    private val customTimeoutJob: Job? = popupConfiguration.customTimeoutJob
    /**
     * Optional host hooks. When this is null, sizing uses calcRule and page events are only
     * logged.
     */
    private val webViewListener: WebViewListener? = popupConfiguration.webViewListener

    // orientation
    private var orientation: Int = activity.resources.configuration.orientation
    /**
     * Read once from the intent. The layout listener reloads the page when the orientation flag
     * flips and this value is true.
     */
    private val reloadOnRotate = intent.isReloadOnRotate
    private val backButtonVisible = intent.isBackButtonVisible(true)
    private val navigationBarVisible = intent.isNavigationBarVisible
    /**
     * Handles custom schemes. When it is a WebProtocolHandler, initViews also registers the
     * showwebview protocol on it.
     */
    private val webProtocols: WebProtocols? =
        intent.webProtocols

    /**
     * All setup runs in a Main-dispatcher coroutine, so dialog and binding are usable only after
     * that coroutine has run. The dialog is shown at once, but its decor view stays GONE until
     * showDimmedLayout.
     */
    init {

        CoroutineLauncher.launchNamed(
            "GamebasePopupWebView.show",
            Dispatchers.Main
        ) {
            // start without rendering animation
            showProgressIfNeeded()
            // Set to INVISIBLE so that showDimmedLayout's first guard, which returns on VISIBLE,
            // lets the fade-in run later.
            dimmedLayout.visibility = View.INVISIBLE

            dialog = Dialog(activity, R.style.popup_webview_theme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
            // Outside touches and the system cancel path do not close the dialog. Outside-touch
            // closing and back handling are done by hand below and in handleBackKey.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // Receives touches that the popup content does not consume. Only ACTION_UP is acted
            // on.
            dialog.window?.decorView?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // ACTION_UP is consumed even when closeOnTouchOutside is false. When the flag
                    // is set, dismiss runs with no error and isAutoClose true.
                    if (popupConfiguration.closeOnTouchOutside) {
                        dismissRequested = true
                        dismiss(null, true)
                    }
                    /* consume event */
                    true
                } else {
                    false
                }
            }

            // A transparent window background means only the popup layout draws inside the dialog
            // window.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The window exists from show() on but stays hidden until showDimmedLayout sets it
            // VISIBLE after a page finishes. showDimmedLayout's second guard reads this
            // visibility.
            dialog.window?.decorView?.visibility = View.GONE

            dialog.show()

            binding = WebPopupBinding.inflate(activity.layoutInflater)
            popupRootLayout = binding.root

            // When this root is detached, for example when the dialog goes away, the listener
            // removes the layout listener and runs close().
            popupRootLayout.addOnAttachStateChangeListener(ViewAttachListener(this@GamebasePopupWebView))

            // Registered after the dialog exists, because the layout listener calls
            // dialog.setContentView and edits the dialog window's attributes.
            observeDimmedLayout()

            // initialize UI
            initViews(binding.root, intent)

            // start the custom timeout job, or the default timeout check
            startTimeoutCheckJob()
        }
    }

    /**
     * Cleans up when the popup root leaves its window. It removes the global layout listener from
     * both observers and then calls close(), so a detach from any cause still reaches dismiss.
     */
    private inner class ViewAttachListener(
        private val popupWebView: GamebasePopupWebView
    ) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            popupRootLayout.removeOnAttachStateChangeListener(this)
            val observer = dimmedLayout.viewTreeObserver
            // An observer obtained before its view was attached is merged into the window's
            // observer on attach, so the listener may sit in either one. Each removal is skipped
            // for an observer that is no longer alive, because removing from a dead observer
            // throws.
            if (observer.isAlive) {
                globalLayoutListener?.let {
                    observer.removeOnGlobalLayoutListener(it)
                }
            }
            val activityObserver = activity.window.decorView.viewTreeObserver
            if (activityObserver.isAlive) {
                globalLayoutListener?.let {
                    activityObserver.removeOnGlobalLayoutListener(it)
                }
            }
            Logger.d(
                TAG,
                "OnAttachStateChangeListener.onViewDetachedFromWindow. destroy and strong reference clear."
            )
            // close() goes through dismiss, which clears the callback first. When this detach was
            // itself caused by dismiss, the result is not reported twice.
            popupWebView.close()
        }
    }

    /**
     * Reads the current orientation and stores it, so it returns true only once per change. The
     * layout listener calls it once per pass and passes the flag along.
     */
    private fun isOrientationChanged(): Boolean {
        val newOrientation = activity.resources.configuration.orientation

        return if (newOrientation != orientation) {
            orientation = newOrientation
            true
        } else {
            false
        }
    }

    /**
     * Passes the new Configuration orientation value to the listener. Does nothing when the
     * orientation has not changed.
     */
    private fun notifyOrientationChanged(isOrientationChanged: Boolean) {
        if (!isOrientationChanged) {
            return
        }

        Logger.v(TAG, "notify onOrientationChanged()")
        webViewListener?.onOrientationChanged(webView, orientation)
    }

    /**
     * Called on every layout pass, including the early return for an unchanged size, so a rotation
     * that keeps the popup size still reloads and notifies. The reload runs before the
     * notification.
     */
    private fun handleOrientationRotated(
        isOrientationChanged: Boolean,
        reloadOnRotate: Boolean,
        webView: WebView?
    ) {
        Logger.v(
            TAG,
            "handleOnOrientationRotated($isOrientationChanged, $reloadOnRotate)"
        )
        reloadWebViewIfNeeded(isOrientationChanged, reloadOnRotate, webView)
        notifyOrientationChanged(isOrientationChanged)
    }

    /**
     * True unless the back key is set to IGNORE and the navigation bar is hidden, that is,
     * whenever the back key or the bar's buttons are still available to the user.
     */
    private fun shouldHandleBackPress(): Boolean {
        return intent.backKeyAction != BackPressAction.IGNORE || navigationBarVisible
    }

    /**
     * Checked before dialog.dismiss, so that dismiss can run again after the window is already
     * gone, for example when called from the detach listener.
     */
    private fun isDialogAttached(dialog: Dialog): Boolean {
        return dialog.window?.decorView?.isAttachedToWindow == true
    }

    /**
     * Shared by the WebView and dialog key listeners. Both DOWN and UP of the back key are
     * consumed, so the system never treats back as a cancel. Only the UP event triggers
     * onBackPressed, which gives one action per press. Other keys return false.
     */
    private fun handleBackKey(keyCode: Int?, event: KeyEvent?): Boolean {
        if (keyCode == null) {
            return false
        }

        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event?.action == MotionEvent.ACTION_UP) {
                    onBackPressed(intent.backKeyAction, binding.webView)
                }

                true
            }

            else -> false
        }
    }


    /**
     * Removes the WebView from the root layout, destroys it and clears the field. dismiss calls
     * this on every run.
     */
    private fun removeWebView() {
        popupRootLayout.removeView(webView)
        webView?.destroy()
        webView = null
    }


    /**
     * Stops any load in progress before reloading, so the page is fetched again for the new
     * orientation. Both flags must be true.
     */
    private fun reloadWebViewIfNeeded(
        isOrientationChanged: Boolean,
        reloadOnRotate: Boolean,
        webView: WebView?
    ) {
        if (isOrientationChanged && reloadOnRotate) {
            Logger.v(TAG, "Reload webView by reloadOnRotate()")
            webView?.stopLoading()
            webView?.reload()
        }
    }

    /**
     * Example: if backKeyAction is not IGNORE and closeOnHttpError is false, every error keeps the
     * popup open so the user can go back or close it. Otherwise only main-frame errors dismiss,
     * and errors in subresources never do.
     */
    private fun shouldDismissOnError(isForMainFrame: Boolean): Boolean {
        return if (shouldHandleBackPress() && !popupConfiguration.closeOnHttpError) {
            false
        } else {
            isForMainFrame
        }
    }

    /**
     * Tied to the same flag as showProgressIfNeeded, so the progress is only dismissed when it
     * could have been shown.
     */
    private fun dismissProgressIfShowing() {
        if (popupConfiguration.showProgressOnLoading) {
            progress.dismiss()
        }
    }

    /**
     * Shifts the window toward the button's side by half the extra strip, on the strip's axis
     * only. Example: a 96 px strip from a top position gives y = -48. For a centred window this
     * puts the web area where it would sit without the strip.
     */
    private fun calculateDialogOffset(size: Size): Point {
        return when (popupConfiguration.floatingCloseButtonPosition) {
            WebViewPopupFloatingCloseButtonPosition.TOP_LEFT,
            WebViewPopupFloatingCloseButtonPosition.TOP_CENTER,
            WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT -> {
                Point(0, (-size.height / 2))
            }

            WebViewPopupFloatingCloseButtonPosition.BOTTOM_LEFT,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_CENTER,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_RIGHT -> {
                Point(0, (size.height / 2))
            }

            WebViewPopupFloatingCloseButtonPosition.LEFT_BOTTOM,
            WebViewPopupFloatingCloseButtonPosition.LEFT_CENTER,
            WebViewPopupFloatingCloseButtonPosition.LEFT_TOP -> {
                Point((-size.width / 2), 0)
            }

            WebViewPopupFloatingCloseButtonPosition.RIGHT_BOTTOM,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_CENTER,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_TOP -> {
                Point((size.width / 2), 0)
            }
        }
    }

    /**
     * Back path for API 33 and above. The dialog's dispatcher calls onBackPressed at default
     * priority, and dismiss later unregisters this callback through backInvokedCallback.
     */
    private fun registerBackCallback() {
        val callback = OnBackInvokedCallback {
            onBackPressed(intent.backKeyAction, binding.webView)
        }
        backInvokedCallback = callback

        val backPriority = android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT
        dialog.onBackInvokedDispatcher.registerOnBackInvokedCallback(
            backPriority,
            callback
        )
    }

    /**
     * Returns the extra space the floating button adds to the popup, on one axis only: width for
     * left and right positions, height for top and bottom. Example: if 40 dp size plus 8 dp offset
     * converts to 96 px, RIGHT_CENTER yields Size(96, 0). When the button is disabled the result
     * is Size(0, 0), so the popup is exactly the web area.
     */
    private fun calculateFloatingButtonSize(
        context: Context,
        floatingCloseButtonEnabled: Boolean,
        position: WebViewPopupFloatingCloseButtonPosition,
        sizeDp: Int,
        offsetDp: Int
    ): Size {

        if (!floatingCloseButtonEnabled) {
            return Size(0, 0)
        } else {
            val px = (sizeDp + offsetDp).dpToPxInt(context)
            return when (position) {
                WebViewPopupFloatingCloseButtonPosition.LEFT_TOP,
                WebViewPopupFloatingCloseButtonPosition.LEFT_CENTER,
                WebViewPopupFloatingCloseButtonPosition.LEFT_BOTTOM,
                WebViewPopupFloatingCloseButtonPosition.RIGHT_TOP,
                WebViewPopupFloatingCloseButtonPosition.RIGHT_CENTER,
                WebViewPopupFloatingCloseButtonPosition.RIGHT_BOTTOM -> {
                    Size(px, 0)
                }

                WebViewPopupFloatingCloseButtonPosition.TOP_LEFT,
                WebViewPopupFloatingCloseButtonPosition.TOP_CENTER,
                WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT,
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_LEFT,
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_CENTER,
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_RIGHT -> {
                    Size(0, px)
                }
            }
        }
    }

    /**
     * Places the button outside the web container, in the strip reserved by
     * calculateFloatingButtonSize. The first when puts the button beside the container, with the
     * offset as a gap, and pins the container to the opposite edge. The second when aligns the
     * button along the container's edge. The container must already have
     * RelativeLayout.LayoutParams, which the layout listener sets just before calling this, or the
     * cast fails.
     */
    private fun setupFloatingCloseButton(
        activity: Activity,
        floatingCloseButton: ImageView,
        popupRootLayout: RelativeLayout,
        webViewParent: LinearLayout,
        popupConfiguration: WebViewPopupConfiguration,
    ) {
        if (!popupConfiguration.floatingCloseButtonEnabled) {
            floatingCloseButton.visibility = View.GONE
            return
        }

        // A view can have only one parent, and this runs on every resizing pass, so the button is
        // detached before it is added again.
        if (null != floatingCloseButton.parent) {
            (floatingCloseButton.parent as ViewGroup).removeView(floatingCloseButton)
        }

        // parameter for Floating close button
        val floatingButtonSize = popupConfiguration.floatingCloseButtonSizeDp.dpToPxInt(activity)

        // The button is square, sizeDp on each side. The converted offset becomes its margin
        // toward the container.
        val lp = RelativeLayout.LayoutParams(floatingButtonSize, floatingButtonSize)
        // margin
        val offsetDp = popupConfiguration.floatingCloseButtonOffsetDp.dpToPxInt(activity)
        // Rules are added to the container's existing params. The layout listener creates these
        // params fresh on each pass, so rules do not pile up across passes.
        val lp2 = webViewParent.layoutParams as RelativeLayout.LayoutParams
        // checking position
        when (popupConfiguration.floatingCloseButtonPosition) {
            WebViewPopupFloatingCloseButtonPosition.LEFT_TOP,
            WebViewPopupFloatingCloseButtonPosition.LEFT_CENTER,
            WebViewPopupFloatingCloseButtonPosition.LEFT_BOTTOM -> {
                // separate near floating close button with WebViewParent
                lp.addRule(RelativeLayout.LEFT_OF, webViewParent.id)
                lp.setMargins(0, 0, offsetDp, 0)
                // align right
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }

            WebViewPopupFloatingCloseButtonPosition.RIGHT_TOP,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_CENTER,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_BOTTOM -> {
                // separate near floating close button with WebViewParent
                lp.addRule(RelativeLayout.RIGHT_OF, webViewParent.id)
                lp.setMargins(offsetDp, 0, 0, 0)
                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }

            WebViewPopupFloatingCloseButtonPosition.TOP_LEFT,
            WebViewPopupFloatingCloseButtonPosition.TOP_CENTER,
            WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT -> {
                // separate near floating close button & WebViewParent
                lp.addRule(RelativeLayout.ABOVE, webViewParent.id)
                lp.setMargins(0, 0, 0, offsetDp)
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }

            WebViewPopupFloatingCloseButtonPosition.BOTTOM_LEFT,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_CENTER,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_RIGHT -> {
                // separate near floating close button & WebViewParent
                lp.addRule(RelativeLayout.BELOW, webViewParent.id)
                lp.setMargins(0, offsetDp, 0, 0)
                // align top
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }
        // checking horizontal align
        when (popupConfiguration.floatingCloseButtonPosition) {
            WebViewPopupFloatingCloseButtonPosition.TOP_LEFT,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_LEFT -> {
                // align horizontally on left
                lp.addRule(RelativeLayout.ALIGN_LEFT, webViewParent.id)
            }

            WebViewPopupFloatingCloseButtonPosition.TOP_CENTER,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_CENTER -> {
                // align horizontally on center
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, webViewParent.id)
            }

            WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT,
            WebViewPopupFloatingCloseButtonPosition.BOTTOM_RIGHT -> {
                // align horizontally on right
                lp.addRule(RelativeLayout.ALIGN_RIGHT, webViewParent.id)
            }

            WebViewPopupFloatingCloseButtonPosition.LEFT_TOP,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_TOP -> {
                // align vertically on top
                lp.addRule(RelativeLayout.ALIGN_TOP, webViewParent.id)
            }

            WebViewPopupFloatingCloseButtonPosition.LEFT_CENTER,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_CENTER -> {
                // align vertically on center
                lp.addRule(RelativeLayout.CENTER_VERTICAL, webViewParent.id)
            }

            WebViewPopupFloatingCloseButtonPosition.LEFT_BOTTOM,
            WebViewPopupFloatingCloseButtonPosition.RIGHT_BOTTOM -> {
                // align vertically on bottom
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, webViewParent.id)
            }
        }
        floatingCloseButton.layoutParams = lp

        // image
        floatingCloseButton.setImageResource(popupConfiguration.floatingCloseButtonImageResource)
        // visible
        floatingCloseButton.visibility = View.VISIBLE
        floatingCloseButton.isClickable = true

        // Closes with no error and isAutoClose false, unlike the outside-touch path.
        floatingCloseButton.setOnClickListener { dismiss(null, false) }
        popupRootLayout.addView(floatingCloseButton, lp)
    }

    /**
     * Runs in its own Main coroutine. It configures the bar, the clients and key handling, then
     * starts the first load.
     */
    private fun initViews(parentLayout: ViewGroup, intent: WebViewIntent) {
        CoroutineLauncher.launchNamed(
            "GamebasePopupWebView.initViews()",
            Dispatchers.Main
        ) {

            (webProtocols as? WebProtocolHandler)?.let { registerProtocolHandler(it) }

            // From here on, webView and binding.webView are the same view.
            webView = binding.webView
            /**
             * Webview basic configuration
             */
            // background
            webView?.setBackgroundColor(intent.backgroundColor)

            /**
             * Title/navigationbar
             */
            // navigationBar
            val navigationBar = binding.navigationBar
            // -1 means no height was given, so the layout's own height stays. A hidden bar forces
            // the height to 0, which collapses the bar even though it is only set to INVISIBLE
            // below.
            var navigationBarHeight = intent.getNavigationBarHeight(-1)
            val behaviorNavigationBarVisible = intent.isNavigationBarVisible
            if (!behaviorNavigationBarVisible) {
                navigationBarHeight = 0
            }
            // image
            val behaviorBackButtonImageResource = intent.backButtonImageResource
            val behaviorCloseButtonImageResource = intent.closeButtonImageResource
            navigationBar.visibility =
                if (navigationBarVisible) View.VISIBLE else View.INVISIBLE
            val behaviorTitleBackgroundColor =
                intent.getNavigationBarColor(Int.MIN_VALUE)
            // Int.MIN_VALUE marks an absent colour, here and for the icon tint below. Only colours
            // that were given override the layout's colours.
            if (behaviorTitleBackgroundColor != Int.MIN_VALUE) {
                // background color
                navigationBar.setBackgroundColor(behaviorTitleBackgroundColor)
            }
            if (navigationBarHeight != -1) {
                val layoutParams = binding.navigationBar.layoutParams
                layoutParams.height = navigationBarHeight
                    .dpToPxInt(parentLayout.context)
                navigationBar.layoutParams = layoutParams
            }
            // Images are replaced only when the intent's resource differs from the default, so
            // otherwise the layout's own drawables stay.
            if (behaviorBackButtonImageResource != WebViewIntent.DEFAULT_BACK_BUTTON_IMAGE_RESOURCE) {
                binding.backButtonImage.setImageResource(behaviorBackButtonImageResource)
            }
            binding.backButton.setOnClickListener {
                onBackPressed(intent.backKeyAction, webView)
            }
            if (behaviorCloseButtonImageResource != WebViewIntent.DEFAULT_CLOSE_BUTTON_IMAGE_RESOURCE) {
                binding.closeButtonImage.setImageResource(behaviorCloseButtonImageResource)
            }
            // The close button ends the popup without an error. dismiss's isAutoClose defaults to
            // false.
            binding.closeButton.setOnClickListener { dismiss(null) }
            val behaviorTitleTextColor =
                intent.getNavigationBarTitleColor(Color.WHITE)
            // title text color
            binding.titleView.setTextColor(behaviorTitleTextColor)
            val iconTintColor = intent.getNavigationBarIconTintColor(Int.MIN_VALUE)
            if (iconTintColor != Int.MIN_VALUE) {
                binding.backButtonImage.setColorFilter(iconTintColor)
                binding.closeButtonImage.setColorFilter(iconTintColor)
            }

            // No page title exists yet, so this shows the intent's titleText or nothing.
            // onReceivedTitle later applies the page title by the same rule.
            val title: String? = null
            applyTitle(binding.titleView, title, intent.titleText)

            // Starts hidden because a new WebView has no history. doUpdateVisitedHistory checks it
            // again after each navigation.
            updateBackButtonVisibility()

            /**
             * WebView configuration
             */
            setupWebView(binding.webView)
            // A textZoom of 100 keeps page text at 100 percent, whatever the system font scale is.
            if (intent.isFixedFontSize) {
                binding.webView.settings.textZoom = 100
            }
            // enable/disable debug mode
            WebView.setWebContentsDebuggingEnabled(intent.isGamebaseDebugMode)

            // Nothing is loaded when url is null, and in that case onPageStarted never cancels the
            // timeout check. A URL that webProtocols consumes is not loaded either.
            if (url != null) {
                if (!shouldHandleCustomScheme(webView, url)) {
                    val behaviorPageTypeCode = intent.pageTypeCode
                    // DEFAULT_HTML renders htmlString with no base URL, but only when url is
                    // non-null. Unknown type codes load url the same way as DEFAULT.
                    if (behaviorPageTypeCode.equals("DEFAULT", ignoreCase = true)) {
                        binding.webView.loadUrl(url)
                    } else if (behaviorPageTypeCode.equals("DEFAULT_HTML", ignoreCase = true)) {
                        binding.webView.loadDataWithBaseURL(
                            null,
                            intent.htmlString, "text/html", "utf-8", null
                        )
                    } else {
                        binding.webView.loadUrl(url)
                    }
                }
            }

            // standard back implementation
            binding.webView.isFocusableInTouchMode = true
            binding.webView.requestFocus()
            // The WebView holds focus, so it receives key events first. The dialog listener below
            // catches back presses when focus is elsewhere, and both listeners go through
            // handleBackKey.
            binding.webView.setOnKeyListener { _, keyCode, event ->
                handleBackKey(keyCode, event)
            }
            dialog.setOnKeyListener { _, keyCode, event ->
                handleBackKey(keyCode, event)
            }

            // On API 33 and above, back also arrives through the registered OnBackInvokedCallback.
            if (Build.VERSION.SDK_INT >= 33) {
                registerBackCallback()
            }
        }
    }

    /**
     * Registers the listener that sizes the popup. dimmedLayout is not attached yet, so the
     * listener waits in its observer until showDimmedLayout adds the view to the activity. After
     * that it runs on each layout pass of the activity window.
     */
    private fun observeDimmedLayout() {

        // Computed once, since the button settings do not change. Each pass adds it to the
        // resolved web area.
        val floatingButtonSize = calculateFloatingButtonSize(
            activity,
            popupConfiguration.floatingCloseButtonEnabled,
            popupConfiguration.floatingCloseButtonPosition,
            popupConfiguration.floatingCloseButtonSizeDp,
            popupConfiguration.floatingCloseButtonOffsetDp
        )

        // set width + height
        val viewTreeObserver = dimmedLayout.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Logger.d(TAG, "OnGlobalLayoutListener")

                    // #1. resolve calculated width/height
                    val size = getScreenSize(activity)
                    val currentScreenWidth = size.x
                    val currentScreenHeight = size.y

                    // Read exactly once per pass, because isOrientationChanged overwrites the
                    // stored orientation.
                    val isOrientationChangedFlag = isOrientationChanged()
                    // A non-null listener result, in dp, wins. A missing listener or a null result
                    // falls back to calcRule.
                    val resolvedPosition = webViewListener?.let {
                        it.resolvePosition(
                            activity.window.decorView,
                            popupRootLayout
                        )?.let { (x, y) ->
                            Pair(
                                x.dpToPxInt(activity),
                                y.dpToPxInt(activity)
                            )
                        }
                    } ?: when (popupConfiguration.calcRule) {
                        // calcRule 0 uses ratios of the current screen. Example: a 1080 x 1920 px
                        // screen with widthRatio 0.8 and heightRatio 0.5 gives 864 x 960.
                        0 -> {
                            Pair(
                                ((currentScreenWidth) * popupConfiguration.widthRatio).roundToInt(),
                                ((currentScreenHeight) * popupConfiguration.heightRatio).roundToInt()
                            )
                        }

                        // calcRule 1 uses fixed dp sizes capped at the screen size. Example: on a
                        // 1080 px wide screen, a widthDp that converts to 1200 px gives 1080.
                        1 -> {
                            Pair(
                                min(
                                    currentScreenWidth,
                                    popupConfiguration.widthDp.dpToPxInt(activity)
                                ),
                                min(
                                    currentScreenHeight,
                                    popupConfiguration.heightDp.dpToPxInt(activity)
                                )
                            )
                        }

                        else -> {
                            // Any other calcRule value gives a zero web area, so only the button
                            // strip remains.
                            Pair(0, 0)
                        }
                    }
                    val webViewParentWidth = resolvedPosition.first
                    val webViewParentHeight = resolvedPosition.second

                    // add the floating close button area
                    val width = webViewParentWidth + floatingButtonSize.width
                    val height = webViewParentHeight + floatingButtonSize.height

                    // Setting the dialog content below causes further layout passes. Once the root
                    // already has this width and height, the pass stops here, which keeps the
                    // listener from resizing again and again. Rotation handling still runs on this
                    // path.
                    if (popupRootLayout.layoutParams != null && popupRootLayout.layoutParams.width == width && popupRootLayout.layoutParams != null && popupRootLayout.layoutParams.height == height) {
                        Logger.v(TAG, "onGlobalLayout() : size is same. return")
                        handleOrientationRotated(
                            isOrientationChangedFlag,
                            reloadOnRotate,
                            webView
                        )
                        return
                    }

                    Logger.v(
                        TAG, "window size : ("
                                + currentScreenWidth
                                + ", "
                                + currentScreenHeight
                                + ")"
                    )
                    Logger.v(
                        TAG, "density : ("
                                + activity.applicationContext.resources.displayMetrics.density
                                + ")"
                    )

                    Logger.v(
                        TAG, "popupRootLayout width : "
                                + (if (null != popupRootLayout.layoutParams) popupRootLayout.layoutParams.width else "null")
                                + " -> " + width
                    )
                    Logger.v(
                        TAG, "popupRootLayout height : "
                                + (if (null != popupRootLayout.layoutParams) popupRootLayout.layoutParams.height else "null")
                                + " -> " + height
                    )

                    // #2. set each layout's size
                    // #2-1. resolve container size
                    val lp2 = RelativeLayout.LayoutParams(
                        webViewParentWidth,
                        webViewParentHeight
                    )
                    // The web container gets the bare size, and the root gets that size plus the
                    // button strip.
                    binding.webViewParent.layoutParams = lp2

                    // #2-2. resolve dialog size
                    val params = RelativeLayout.LayoutParams(width, height)

                    // Sets the dialog content with the new params on each size change. This also
                    // gives popupRootLayout the params that the next pass compares at its top.
                    dialog.setContentView(popupRootLayout, params)

                    // dialog dimension
                    val windowOffset = calculateDialogOffset(floatingButtonSize)

                    val attributes = dialog.window?.attributes
                    attributes?.x = windowOffset.x
                    attributes?.y = windowOffset.y
                    setupFloatingCloseButton(
                        activity,
                        floatingCloseButton,
                        popupRootLayout,
                        binding.webViewParent,
                        popupConfiguration
                    )

                    handleOrientationRotated(
                        isOrientationChangedFlag,
                        reloadOnRotate,
                        webView
                    )
                }
            }
            globalLayoutListener = listener
            viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Makes the popup visible after a page finishes. onPageFinished fires for every page, and
     * addContentView fails for a view that already has a parent, so both guards keep this from
     * running twice.
     */
    private fun showDimmedLayout() {
        if (dimmedLayout.visibility == View.VISIBLE) {
            return
        }
        // already shown
        if (dialog.isShowing && dialog.window?.decorView?.visibility == View.VISIBLE) {
            return
        }

        dimmedLayout.setBackgroundColor(dimmedBackgroundColor)
        dimmedLayout.visibility = View.INVISIBLE
        activity.addContentView(
            dimmedLayout,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // fade in
        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
        // The dim layer fades in over 200 ms from transparent to fully opaque, while the dialog
        // window appears at once.
        animation.duration = 200L
        dimmedLayout.visibility = View.VISIBLE
        dimmedLayout.animation = animation

        Logger.d(TAG, "show dialog: $dialog")
        // Only here does the dialog window become visible, and the second guard above reads this
        // value.
        dialog.window?.decorView?.visibility = View.VISIBLE
    }

    /**
     * Back first walks WebView history, stopping any load in progress. With no history left, it
     * closes the popup without an error.
     */
    private fun goBackOrDismiss(webView: WebView?) {
        if (webView != null && webView.canGoBack()) {
            Logger.d(TAG, "onBackPressed() -> canGoBack()")
            webView.stopLoading()
            webView.goBack()
            return
        }

        Logger.d(TAG, "onBackPressed() -> dismiss()")
        dismiss(null)
    }

    /**
     * A configured customTimeoutJob replaces the default check. The default waits on
     * awaitCancellation, which never resumes on its own, so withTimeout throws
     * TimeoutCancellationException after 10000 ms and the popup closes with error 7002. Cancelling
     * the job from onPageStarted throws a plain CancellationException instead, which is not
     * caught, so the job simply ends.
     */
    private fun startTimeoutCheckJob() {
        timeoutCheckJob = customTimeoutJob ?: CoroutineLauncher.launchDefault {
            try {
                withTimeout(10000L) {
                    awaitCancellation()
                }
            } catch (e: TimeoutCancellationException) {
                dismiss(
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                        7002,
                        e
                    )
                )
            }
        }
        // Starts the job if it was created lazily. For a job that is already running, start() does
        // nothing.
        timeoutCheckJob.start()
    }


    /**
     * Gives a matched scheme URL to the data callback with a null error. When isAutoClose is true,
     * it then calls Gamebase.WebView.closeWebView with the activity.
     */
    fun notifyResult(
        result: String?,
        isAutoClose: Boolean
    ) {
        dataCallback?.onCallback(result, null)

        if (isAutoClose) {
            Gamebase.WebView.closeWebView(activity)
        }
    }

    /**
     * dismiss the popup
     * @param error recorded dismiss error information.
     */
    internal fun dismiss(error: GamebaseException?, isAutoClose: Boolean = false) {
        // Teardown runs in the runOnUiThread block, while fileUploader.onDismiss below is called
        // directly on the calling thread.
        runOnUiThread {
            // Taking and clearing the callback first means every later dismiss reports nothing,
            // such as the one the detach listener triggers after dialog.dismiss. The first
            // caller's error is the one delivered.
            val dismissCallback = callback
            callback = null

            if (Build.VERSION.SDK_INT >= 33) {
                backInvokedCallback?.let {
                    dialog.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
                }
            }
            // Teardown order is back callback, progress, dim layer, dialog, WebView, and only then
            // the callback, so the host is notified after the popup is gone.
            dismissProgressIfShowing()
            (dimmedLayout.parent as? ViewGroup)?.removeView(dimmedLayout)

            if (isDialogAttached(dialog)) {
                dialog.dismiss()
            }
            removeWebView()

            // error is null when the user or host closes the popup, and set for timeout, load, SSL
            // or renderer failures.
            dismissCallback?.onCallback(error)
        }
        fileUploader?.onDismiss(activity)
    }

    /**
     * Returns true when webProtocols consumed the URL, and false when there is no protocol
     * handler.
     */
    fun shouldHandleCustomScheme(view: WebView?, url: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($url)")

        return webProtocols?.shouldHandleCustomScheme(activity, view, url) ?: false
    }

    fun matchesScheme(url: String?): Boolean {
        if (dataCallback != null && !schemeList.isNullOrEmpty() && !url.isNullOrEmpty()) {
            for (scheme in schemeList) {
                if (url.lowercase(Locale.ROOT).contains(scheme.lowercase(Locale.ROOT))) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: WebView) {
        // The clients are inner classes, so they reach this popup's state, listener and dismiss
        // directly.
        webView.webViewClient = WebViewBaseClient()
        webView.webChromeClient = WebChromeHandler()
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val settings: WebSettings = webView.getSettings()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // CookieManager is a single instance for the process, so setAcceptCookie applies to every
        // WebView in the app. Third-party acceptance is set for this WebView only.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
    }

    /**
     * Handles results that the host activity passes in. 38601 and 38602 go to fileUploader
     * together with the pending chooser callback; when no callback is pending, nothing happens. 10
     * carries permissions and grantResults as intent extras, which default to empty arrays when
     * absent.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Logger.d(
            TAG, "onActivityResult($requestCode, $resultCode, " + (data?.toString() ?: "null)")
        )

        when (requestCode) {
            38601,
            38602 -> {
                val callbackRef = filePathCallback

                if (null != callbackRef) {
                    fileUploader?.onActivityResult(
                        requestCode,
                        resultCode,
                        data,
                        callbackRef
                    )

                    return
                }
            }

            10 -> {
                var permissions = data?.getStringArrayExtra("permissions")

                if (null == permissions) {
                    permissions = arrayOf()
                }

                var grantResults = data?.getIntArrayExtra("grantResults")

                if (null == grantResults) {
                    grantResults = intArrayOf()
                }

                fileUploader?.onRequestPermissionsResult(
                    activity,
                    requestCode,
                    permissions,
                    grantResults
                )
            }
        }
    }

    /**
     * Public close with no error; the detach listener also uses it.
     */
    fun close() {
        dismiss(null, true)
    }

    /**
     * Either button cancels the handler, so the page with the SSL error never loads. Only the
     * negative button can also close the popup, subject to shouldDismissOnError for a main-frame
     * error, with error 7003.
     */
    fun onSslError(
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        SimpleAlertDialog.show(
            activity,
            R.style.GamebaseTheme_Dialog,
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ssl_error_popup_title"),
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ssl_error_popup_message"),
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_continue_button"),
            { _, _ -> handler?.cancel() },
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_negative_button"),
            { _, _ ->
                handler?.cancel()
                if (shouldDismissOnError(true)) {
                    dismiss(
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                            7003,
                            GamebaseException(
                                "WebViewBaseClient.onReceivedSslError",
                                -1,
                                "SSL_ERROR : $error"
                            )
                        )
                    )
                }
            }, null, false
        )
    }

    /**
     * Moves to the Main dispatcher because it is called from key listeners, the navigation bar and
     * the back dispatcher. IGNORE drops the press entirely, including closing.
     */
    fun onBackPressed(backKeyAction: BackPressAction, webView: WebView?) {
        CoroutineLauncher.launchNamed(
            "GamebasePopupWebView.onBackPressed()",
            Dispatchers.Main
        ) {
            if (backKeyAction != BackPressAction.IGNORE) {
                goBackOrDismiss(webView)
            }
        }
    }

    /**
     * Visible only when the intent allows it and the WebView history can go back. It is checked at
     * setup and after each history update.
     */
    private fun updateBackButtonVisibility() {
        // show the back button only when history back is possible
        binding.backButton.visibility =
            if (backButtonVisible && webView?.canGoBack() == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Registers focusWebView as the handler for the gamebase scheme's showwebview action.
     */
    private fun registerProtocolHandler(packageChecker: WebProtocolHandler) {
        // register showwebview protocol.
        packageChecker.setProtocol(
            "gamebase",
            "showwebview",
            WebProtocolCallback(
                1,
                this::focusWebView
            )
        )
    }

    // for protocol function(register)
    private fun focusWebView(view: WebView?, exception: GamebaseException?) {
        // The exception argument is ignored. The view just takes focus again, so it receives key
        // events.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
    }

    /**
     * Drives the popup's lifecycle from page events: a page start cancels the timeout, a page
     * finish reveals the popup, and errors may dismiss it.
     */
    inner class WebViewBaseClient : WebViewClient() {
        /**
         * Set in onPageStarted. onPageFinished logs the difference as the load time.
         */
        private var pageStartTime: Long = 0

        override fun doUpdateVisitedHistory(
            view: WebView?,
            url: String?,
            isReload: Boolean
        ) {
            Logger.v(TAG, "doUpdateVisitedHistory : $url")

            // Back button visibility follows the history after each navigation.
            updateBackButtonVisibility()
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Logger.d(TAG, "onPageFinished($url)")
            val endTime = System.currentTimeMillis()
            val resultTime = endTime - pageStartTime

            Logger.d(TAG, "Page loading time: " + resultTime + "ms. progress : " + view?.progress)

            webViewListener?.onPageFinished(view, url)

            // Reveals the popup on the Main dispatcher after each finished page. showDimmedLayout
            // returns early once the popup is already visible.
            CoroutineLauncher.launchNamed(
                "GamebasePopupWebView.show",
                Dispatchers.Main
            ) {
                dismissProgressIfShowing()
                showDimmedLayout()
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted($url)")
            // Any page start ends the timeout check, so the 10-second limit covers only the wait
            // until the first load begins.
            timeoutCheckJob.cancel()
            pageStartTime = System.currentTimeMillis()

            webViewListener?.onPageStarted(view, url, favicon)

            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedClientCertRequest(
            view: WebView?,
            request: ClientCertRequest?
        ) {
            Logger.w(TAG, "onReceivedClientCertRequest : $request")
            super.onReceivedClientCertRequest(view, request)
        }

        /**
         * Left empty. Failures are handled by the WebResourceRequest overload below.
         */
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {

        }

        /**
         * Logs the failure, hands it to the error reporter and tells the listener. It then
         * dismisses with error 7003 when shouldDismissOnError allows it. errorCode is -1 when
         * error is null.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            val builder = StringBuilder()

            if (null != request) {
                builder.append(
                    """
                        
                        URL : ${request.url}
                        """.trimIndent()
                )
            }
            val errorCode = if (null != error) {
                error.errorCode
            } else {
                -1
            }
            if (null != error) {
                builder.append(
                    """
                        
                        ErrorCode : ${error.errorCode}
                        """.trimIndent()
                )
                builder.append(
                    """
                        
                        Description : ${error.description}
                        """.trimIndent()
                )
            }

            Logger.d(TAG, "onReceivedError > $builder")

            // The reporter gets a reload action. reloadedUrls.add returns false for a URL seen
            // before, so each URL is reloaded at most once; a null request uses the string "null"
            // as its key.
            WebViewErrorReporter.report(request?.url?.toString(), errorCode, {
                if (reloadedUrls.add(request?.url.toString())) {
                    view?.reload()
                }
            })
            webViewListener?.onReceivedError(view, errorCode)

            super.onReceivedError(view, request, error)

            // A null request counts as a subframe, so it never dismisses.
            if (shouldDismissOnError(request?.isForMainFrame() == true)) {
                val e = GamebaseError.newError(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    7003,
                    GamebaseException(
                        "WebViewBaseClient.onReceivedError",
                        errorCode,
                        getErrorDescription(errorCode, error?.description.toString())
                    )
                )
                dismiss(e)
            }
        }

        /**
         * Follows the same dismissal rule as onReceivedError, using the HTTP status as the code,
         * or -1 when there is no response. No reload is attempted here.
         */
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            val builder = StringBuilder()
            if (null != request && null != request.url) {
                builder.append("url : " + request.url)
            }

            if (null != errorResponse) {
                builder.append(", http status code : " + errorResponse.statusCode)
            }

            Logger.d(TAG, "onReceivedHttpError($builder)")

            super.onReceivedHttpError(view, request, errorResponse)

            if (shouldDismissOnError(request != null && request.isForMainFrame)) {
                val e = GamebaseError.newError(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    7003,
                    GamebaseException(
                        "WebViewBaseClient.onReceivedHttpError",
                        errorResponse?.statusCode ?: -1,
                        errorResponse.toString()
                    )
                )
                dismiss(e)
            }
        }

        /**
         * Returning true tells the WebView that the app handled the loss of its renderer, so the
         * app process is not killed. The popup reports the crash details and closes with error
         * 7999, and dismiss destroys the dead WebView.
         */
        @TargetApi(26)
        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail
        ): Boolean {
            Logger.w(TAG, "Popup WebView closed due to unexpected native crash")
            @Suppress("UNCHECKED_CAST")
            getOrCreateReport(activity.applicationContext)?.reportNativeForceClose(
                view?.url,
                getRenderProcessGoneDetails(view, detail) as Map<String, Any>?
            )
            val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                7999,
                "Popup WebView closed due to unexpected native crash"
            )
            dismiss(gamebaseException)
            return true
        }

        /**
         * super is not called. The outcome is left entirely to the dialog shown by onSslError.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            if (null != error) {
                Logger.d(TAG, "onReceivedSslError(url: " + error.url + ", ssl error: " + error + ")")
            }

            onSslError(handler, error)
        }

        /**
         * Order matters. A scheme match goes to the data callback and is never loaded; then the
         * listener may claim the URL; then webProtocols; only otherwise does the WebView load it.
         * Only the String overload is overridden, and the default request overload forwards to it.
         */
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            if (matchesScheme(url)) {
                notifyResult(url, intent.isAutoCloseByCustomScheme)
                return true
            }
            // #1. notify interceptor for override loading
            if (webViewListener?.shouldOverrideUrlLoading(view, url) == true) {
                return true
            }
            // #2. redirect with packageHandler(e.g. intent://)
            if (shouldHandleCustomScheme(view, url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Supplies page titles to the navigation bar and handles file chooser requests.
     */
    internal inner class WebChromeHandler : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A non-empty intent titleText always wins over the page title.
            applyTitle(
                binding.titleView,
                title,
                intent.titleText
            )
        }

        // Callback for opening a file chooser
        override fun onShowFileChooser(
            webView: WebView?,
            uploadFile: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            Logger.d(TAG, "onShowFileChooser()")

            // A callback that is still pending is answered with null first. The WebView expects
            // each chooser callback to be answered once before it offers another.
            if (null != filePathCallback) {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }

            filePathCallback = uploadFile

            if (null != fileChooserParams) {
                val types = fileChooserParams.acceptTypes
                Logger.d(TAG, "acceptType: ")

                for (acceptType in types) {
                    Logger.d(TAG, acceptType)
                }

                Logger.d(TAG, "Title: " + fileChooserParams.title)
                Logger.d(TAG, "Mode: " + fileChooserParams.mode)
                Logger.d(TAG, "captureEnabled: " + fileChooserParams.isCaptureEnabled)
                Logger.d(TAG, "FilenameHint: " + fileChooserParams.filenameHint)
            }

            try {

                // The factory's first lambda clears filePathCallback when the uploader is done
                // with it; the second shows the permission-denied dialog. Results arrive later
                // through onActivityResult.
                fileUploader =
                    FileChooserFactory
                        .create(
                            activity,
                            fileChooserParams,
                            { filePathCallback = null },
                            { message ->
                                showPermissionDeniedDialog(
                                    activity,
                                    message
                                )
                            })

                fileUploader?.upload(activity, uploadFile, fileChooserParams)

                // Returning true leaves uploadFile with this popup until the uploader answers it.
                return true
            } catch (e: ActivityNotFoundException) {
                // When the chooser cannot be launched, the callback is cleared and false is
                // returned, so the WebView treats the chooser as not shown.
                filePathCallback = null // release callback object from this class for prevent refcycle
                e.printStackTrace()
                Logger.w(
                    TAG,
                    "Exception while opening file chooser activity : " + e.message
                )

                SimpleToast.showToast(
                    activity.applicationContext,
                    "Cannot Open File Chooser",
                    Toast.LENGTH_LONG
                )
            }

            return false
        }
    }

    // utility
    private fun applyTitle(
        titleText: TextView,
        title: String?,
        headerTitle: String?
    ) {
        // Chooses the header title when it is non-empty, otherwise the page title. When both are
        // empty or null, the title is empty.
        titleText.text = when {
            !TextUtils.isEmpty(headerTitle) -> headerTitle
            else -> title
        }
    }

    /**
     * The progress is shown only when showProgressOnLoading is set, matching the check in
     * dismissProgressIfShowing.
     */
    private fun showProgressIfNeeded() {
        if (popupConfiguration.showProgressOnLoading) {
            progress.show(activity, true, true, 2000L)
        }
    }
}
