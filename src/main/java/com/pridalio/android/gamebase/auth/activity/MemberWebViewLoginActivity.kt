package com.pridalio.android.gamebase.auth.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import app.databinding.MemberWebviewLoginBinding
import app.util.applyPaddingRtl
import app.util.enableImmersiveMode
import app.util.getColorCompat
import app.util.isOverlappingDisplayCutout
import app.webview.getErrorDescription
import app.webview.loadElementBackground
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ui.GamebaseProgress
import java.net.URI
import kotlin.math.max

/**
 * `MemberWebViewLoginActivity` is responsible for handling the member login
 * process via a WebView within an Activity.
 *
 * This class provides a user interface for login, manages WebView settings,
 * handles login results, and supports custom URL schemes. It communicates
 * success or failure back to the caller through `Intent` results.
 */
internal open class MemberWebViewLoginActivity : ComponentActivity() {
    /**
     * The ViewBinding object for this activity's layout.
     */
    private lateinit var binding: MemberWebviewLoginBinding

    /**
     * The initial URL to be loaded in the WebView for login.
     */
    private var url: String? = null

    /**
     * The service callback URL that the WebView intercepts to get the login result.
     */
    private var serviceCallbackUrl: String? = null

    /**
     * A progress indicator to show while the WebView is loading.
     */
    private var progress: GamebaseProgress? = null

    /**
     * The background color for the title bar.
     */
    private var titleBackgroundColor: Int = Int.MIN_VALUE

    /**
     * A fun interface, so handlers can be registered as lambdas.
     */
    fun interface CustomSchemeHandler {
        fun onSchemeInvoked(url: String?)
    }

    /**
     * A map to handle custom URL schemes that might be used in the login page.
     * The key is the lowercased "scheme://authority" of the URL (e.g., "gamebase://dismiss"), and the value
     * is the handler to execute when the scheme is found.
     */
    private val customSchemeHandlers: MutableMap<String, CustomSchemeHandler> = LinkedHashMap()

    /**
     * Called when the activity is starting.
     * This is where most initialization should go: binding views, setting up listeners,
     * and loading the WebView.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down,
     *                           this Bundle contains the most recent data. Otherwise, it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MemberWebviewLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        url = intent.getStringExtra("url")

        // Determine the title bar background color, with a fallback to default first, from the resource.
        titleBackgroundColor = resources.getColorCompat(
            R.color.gamebase_webview_title_background_default,
            null
        )
        if (intent.hasExtra("titleBgColor")) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour. Without this
            // extra the bar keeps its layout colour, but the resource default is still used behind
            // the cutout.
            titleBackgroundColor = Color.parseColor(intent.getStringExtra("titleBgColor"))
            binding.navigationBar.setBackgroundColor(titleBackgroundColor)
        }

        binding.closeButtonImage.setImageResource(closeIconRes)
        binding.titleView.text = intent.getStringExtra("title")

        // Determine the title text and close button icon color, with a fallback to the default white color if not set from the intent.
        val titleTextColor = if (intent.hasExtra("titleTextColor")) {
            Color.parseColor(intent.getStringExtra("titleTextColor"))
        } else {
            Color.WHITE
        }
        binding.titleView.setTextColor(titleTextColor)
        // The same colour tints the close icon, so the icon and the title always match.
        binding.closeButtonImage.setColorFilter(titleTextColor, PorterDuff.Mode.SRC_ATOP)

        binding.closeButton.setOnClickListener { onCloseClicked(it) }

        configureWebView(binding.webView)
        // From API 35 the window is drawn edge-to-edge, so cutout insets are handled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyInsetsListener()
        }

        // Add a handler for the "dismiss" custom scheme, which closes the activity.
        customSchemeHandlers["gamebase://dismiss"] = CustomSchemeHandler { onDismissScheme(it) }

        progress = createProgress()
        // Shown before loading starts. It is dismissed by onPageFinished or when the activity
        // finishes.
        progress?.showDefault(this)

        serviceCallbackUrl = intent.getStringExtra("serviceCallbackUrl")
        Logger.i(TAG, "Login URL: $url")
        Logger.i(TAG, "Service Callback URL: $serviceCallbackUrl")
        if (!url.isNullOrEmpty()) {
            // The progress dialog is already showing. An empty URL goes to the error path instead
            // and returns RESULT_ERROR.
            binding.webView.loadUrl(url!!)
        } else {
            // Without a URL there is nothing to load, so finish with an error right away.
            finishWithError(
                GamebaseException(
                    DOMAIN,
                    -1,
                    "'url' is empty"
                )
            )
        }

        // Pressing back cancels the login.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                loadLoginUrl()
            }
        })
    }

    /**
     * Called when the device's configuration changes (e.g., screen rotation).
     * This is used to reset padding that might have been applied by WebView edge-to-edge mode,
     * especially on newer Android versions (API 35+).
     *
     * @param newConfig The new device configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Cutout insets change with rotation, so padding from the previous orientation is
            // cleared before the listener applies new values.
            resetPadding()
        }
    }

    /**
     * Returns the drawable resource ID for the close icon in the title bar.
     * Subclasses can override this to provide a custom icon.
     *
     * @return The resource ID of the close icon drawable.
     */
    @get:DrawableRes
    open val closeIconRes: Int
        get() = R.drawable.gamebase_webview_browser_close_button

    /**
     * Finishes the activity with a RESULT_CANCELED code and returns the provided intent.
     * This is typically called when the user cancels the login process.
     *
     * @param data The intent containing any data to be returned to the calling activity.
     */
    private fun finishWithResult(data: Intent?) {
        finishActivity(RESULT_CANCELED, data)
    }

    /**
     * Finishes the activity with a RESULT_OK code. This is the final step of a successful login flow,
     * providing the member's credentials back to the caller.
     *
     * @param authSession The one-time session token for the authenticated member.
     * @param accessToken The access token for the authenticated member.
     * @param authCode    The auth code for the authenticated member, to be exchanged for an access token (used in OAuth 2.0 flow).
     */
    private fun finishWithCredentials(authSession: String?, accessToken: String?, authCode: String?) {
        val data = Intent()
        if (authSession != null) {
            Logger.v(TAG, "'Member WebView Login' one-time session received")
            data.putExtra("authSession", authSession)
        }
        if (accessToken != null) {
            Logger.v(TAG, "'Member WebView Login' access token received")
            data.putExtra("accessToken", accessToken)
        }
        if (authCode != null) {
            Logger.v(TAG, "'Member WebView Login' auth code received")
            data.putExtra("authCode", authCode)
        }
        finishActivity(RESULT_OK, data)
    }

    /**
     * Finishes the activity with a RESULT_ERROR code and returns an error object.
     * This is called when an error occurs during the login process.
     *
     * @param error The `GamebaseException` that occurred.
     */
    private fun finishWithError(error: GamebaseException) {
        val data = Intent()
        data.putExtra("errorJsonString", error.toJsonString())
        if (url != null) {
            data.putExtra("loginUrl", url)
        }
        finishActivity(RESULT_ERROR, data)
    }

    /**
     * Handles the 'dismiss' custom scheme by cancelling the login and returning the login URL.
     */
    private fun onDismissScheme(url: String?) {
        // The scheme URL argument is ignored. The result carries the login URL, as with close and
        // back.
        finishWithResult(buildExtraIntent(this.url, "loginUrl"))
    }

    /**
     * Handles clicks on the close button.
     */
    private fun onCloseClicked(view: View) {
        finishWithResult(buildExtraIntent(url, "loginUrl"))
    }

    /**
     * Called on configuration changes.
     * This is used to reset padding that might have been applied by WebView edge-to-edge mode,
     * especially on newer Android versions (API 35+).
     */
    private fun resetPadding() {
        applyWebViewPadding(0, 0, 0, 0)
        binding.navigationBarParent.setPadding(0, 0, 0, 0)
    }

    /**
     * This is used to apply padding to the navigation bar and WebView,
     * accounting for display cutouts.
     */
    private fun applyInsetsListener() {
        enableImmersiveMode(window)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val displayCutout = windowInsets.displayCutout ?: return@setOnApplyWindowInsetsListener windowInsets
            val platformInsets = windowInsets.toWindowInsets()

            val navigationBar = binding.navigationBar
            if (navigationBar.isOverlappingDisplayCutout(platformInsets)) {
                binding.navigationBarParent.setBackgroundColor(titleBackgroundColor)
                // The title bar takes the top and side cutout insets, but no bottom inset. Its
                // parent is recoloured so the padded strip matches the title bar.
                applyPaddingRtl(
                    binding.navigationBarParent,
                    start = displayCutout.safeInsetLeft,
                    top = displayCutout.safeInsetTop,
                    end = displayCutout.safeInsetRight,
                    bottom = 0
                )
            }

            val webView = binding.webView
            if (webView.isOverlappingDisplayCutout(platformInsets)) {
                // The WebView takes the side and bottom insets, but no top inset. The title bar
                // handles the top.
                applyWebViewPadding(
                    displayCutout.safeInsetLeft,
                    0,
                    displayCutout.safeInsetRight,
                    displayCutout.safeInsetBottom
                )
            }

            // The insets are returned unconsumed, so child views still receive them.
            return@setOnApplyWindowInsetsListener windowInsets
        }
    }

    /**
     * Applies padding to the WebView's parent, using the larger of start and end on both sides,
     * and loads the WebView's background into the parent.
     *
     * @param start The start inset.
     * @param top The top inset.
     * @param end The end inset.
     * @param bottom The bottom inset.
     */
    private fun applyWebViewPadding(
        start: Int,
        top: Int,
        end: Int,
        bottom: Int,
    ) {
        // Both sides get the larger inset so the content stays centred. For example, left 80 and
        // right 0 pads 80 on each side.
        val horizontalInset = max(start, end)
        binding.webViewParent.setPadding(
            horizontalInset,
            top,
            horizontalInset,
            bottom
        )
        // Refreshes the parent's background from the page so the padded area blends with the page.
        loadElementBackground(binding.webView, binding.webViewParent)
    }

    /**
     * Creates an Intent with a single string extra.
     *
     * @param value The value to add.
     * @param key The key for the extra.
     * @return The created Intent, or null if inputs are invalid.
     */
    private fun buildExtraIntent(value: String?, key: String?): Intent? {
        // A null result makes finishWithResult return RESULT_CANCELED with no data.
        if (value.isNullOrEmpty() || key.isNullOrEmpty()) {
            return null
        }
        return Intent().putExtra(key, value)
    }

    /**
     * Creates a new `GamebaseProgress` instance for this activity.
     *
     * @return A new `GamebaseProgress` instance.
     */
    open fun createProgress(): GamebaseProgress {
        return GamebaseProgress(TAG)
    }

    /**
     * Finishes the activity and returns the result data to the caller.
     *
     * @param resultCode The result code to set for this activity.
     * @param data The Intent, which can return result data to the caller.
     */
    private fun finishActivity(resultCode: Int, data: Intent?) {
        // Dismissed first so the progress dialog is not left over a finishing activity. setResult
        // must come before finish for the result to be delivered.
        progress?.dismiss()
        setResult(resultCode, data)
        finish()
    }

    /**
     * Configures the WebView with the settings needed for the login page.
     * This includes setting the WebViewClient and WebChromeClient, and enabling required features like JavaScript and DOM storage.
     *
     * @param webView The WebView to configure.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        webView.webViewClient = MemberWebViewClient()
        webView.webChromeClient = MemberWebChromeClient()
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Wide viewport mode honours the page's viewport meta tag, and with overview mode off the
        // page is not zoomed out to fit.
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = true
    }

    /**
     * A WebViewClient for the login page, handling page lifecycle events and URL loading.
     */
    inner class MemberWebViewClient : WebViewClient() {

        private fun shouldHandleCustomScheme(urlString: String?): Boolean {
            Logger.d(TAG, "shouldHandleCustomScheme($urlString)")
            if (TextUtils.isEmpty(urlString)) {
                return false
            }
            val schemeOrigin = extractOrigin(urlString!!)
            return customSchemeHandlers.containsKey(schemeOrigin)
        }

        private fun handleUrlLoading(url: String?, redirectUrl: String): Boolean {
            // The callback match is a case-insensitive prefix test and runs before the
            // custom-scheme lookup. A URL that matches both is treated as a login result. The url
            // argument is never null when called from shouldOverrideUrlLoading.
            return if (url!!.startsWith(redirectUrl, true)) {
                handleLoginResult(url)
                true
            } else if (shouldHandleCustomScheme(url)) {
                customSchemeHandlers[extractOrigin(url)]?.onSchemeInvoked(url)
                true
            } else {
                false
            }
        }

        private fun handleReceivedError(
            errorCode: Int,
            description: String,
            failingUrl: String,
        ) {
            val errorDescription = getErrorDescription(errorCode, description)
            Logger.d(TAG, "onReceivedError($failingUrl): $errorDescription")
            // Here url is the activity's login URL. Only a failure of that page ends the activity,
            // while subresource failures are only logged.
            if (failingUrl == url) {
                val error = GamebaseException(
                    DOMAIN,
                    errorCode,
                    errorDescription
                )
                finishWithError(error)
            }
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted($url)")
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            Logger.d(TAG, "onPageFinished($url)")
            progress?.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Reloads the page background on API 35+, where the parent's padding is visible
                // around the WebView.
                loadElementBackground(binding.webView, binding.webViewParent)
            }
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView?, errorCode: Int, description: String?, failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        /**
         * Only this request-based overload reports errors to handleReceivedError. A null error
         * maps to code -1.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            handleReceivedError(error?.errorCode ?: -1, error?.description.toString(), request?.url.toString())
        }

        @Suppress("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            // With no serviceCallbackUrl, nothing is intercepted, not even the dismiss scheme, and
            // every navigation takes the default path.
            return if (serviceCallbackUrl != null && handleUrlLoading(url, serviceCallbackUrl!!)) {
                true
            } else super.shouldOverrideUrlLoading(view, url)
        }

        private fun extractOrigin(urlString: String): String {
            val uri: Uri? = Uri.parse(urlString)
            return buildOrigin(uri?.scheme, uri?.authority)
        }

        private fun buildOrigin(scheme: String?, authority: String?): String {
            // A missing scheme or authority becomes empty text. A URL with neither yields "://",
            // which matches no registered handler.
            return "${scheme ?: ""}://${authority ?: ""}".lowercase()
        }
    }

    /**
     * A WebChromeClient for the login page.
     */
    class MemberWebChromeClient : WebChromeClient()

    /**
     * Handles the login result from the WebView, extracting the authentication
     * tokens from the URL's query parameters.
     *
     * @param urlString The URL containing the login result parameters.
     */
    private fun handleLoginResult(urlString: String) {
        /**
         * Only the part before '?' is logged, so the session, token and code values stay out of
         * the log.
         */
        Logger.v(TAG, "Login Result : ${urlString.substringBefore('?')}")
        val params = (URI(urlString).query ?: "").split("&").map {
            val pair = it.split("=", limit = 2)
            Pair(pair[0], pair.getOrElse(1) { "" })
        }

        val session = params.find { it.first == "session" }?.second
        val token = params.find { it.first == "token" }?.second
        val code = params.find { it.first == "code" }?.second

        /**
         * A code alone does not count as success. At least one of session or token must be
         * non-empty, otherwise the login finishes with RESULT_ERROR.
         */
        if (session.isNullOrEmpty() && token.isNullOrEmpty()) {
            finishWithError(GamebaseException(DOMAIN, -1, "'Member WebView Login' one-time session or access token or one-time auth code is not exist."))
        } else {
            finishWithCredentials(session, token, code)
        }
    }

    /**
     * Handles the back press action by cancelling the login and returning the login URL.
     */
    private fun loadLoginUrl() {
        // Back cancels the whole login, as the close button does, rather than stepping back
        // through WebView history.
        finishWithResult(buildExtraIntent(url, "loginUrl"))
    }

    companion object {
        private const val TAG = "MemberWebViewLoginActivity"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity"
        /**
         * Used as a custom result code, distinct from RESULT_OK and RESULT_CANCELED.
         */
        private const val RESULT_ERROR = 1
    }
}
