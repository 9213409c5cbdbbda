package com.pridalio.android.gamebase.webviewactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.webprotocol.WebProtocols;
import com.pridalio.android.gamebase.webview.BackPressAction;

/**
 * Web activity 사용을 위한 Intent 클래스
 */
public class WebViewIntent extends Intent {

    /**
     * Web activity의 레이아웃 id값을 전달하는 Extra key 입니다.
     * {@code getLayoutResourceId(int fallbackResourceId)} and {@code setLayoutResourceId(int resourceId)}.
     */
    public static final String EXTRA_LAYOUT_RESOURCE_ID = "layout_resource_id";

    /**
     * Web activity가 지원하는 Bridge protocol을 전달하는 Extra key 입니다.
     *
     * @see {@link WebProtocols}
     */
    public static final String EXTRA_WEB_PROTOCOLS = "web_protocols";

    /**
     * 화면 orientation 값을 전달하는 Extra key 입니다.
     */
    public static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";

    /**
     * 로드할 Url을 전달하는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setUrl(String)} and {@link WebViewIntent#getUrl()}
     */
    public static final String EXTRA_URL = "url";
    /**
     * 함께 전달하는 page type code 입니다.
     */
    public static final String EXTRA_PAGE_TYPE_CODE = "page_type_code";

    /**
     * 제목영역에 표시될 텍스트를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setTitleText(String)} and {@link WebViewIntent#getTitleText()}
     */
    public static final String EXTRA_TITLE_TEXT = "title_text";

    /**
     * 배경 색상을 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setBackgroundColor(int)} and {@link WebViewIntent#getBackgroundColor()}
     */
    public static final String EXTRA_BACKGROUND_COLOR = "background_color";

    /**
     * 네비게이션 바 색상을 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setNavigationBarColor(int)} and {@link WebViewIntent#getNavigationBarColor(int)}
     */
    public static final String EXTRA_NAVIGATION_BAR_COLOR = "navigation_bar_color";

    /**
     * 네비게이션 바 제목 색상을 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setNavigationBarTitleColor(int)} and {@link WebViewIntent#getNavigationBarTitleColor(int)}
     */
    public static final String EXTRA_NAVIGATION_BAR_TITLE_COLOR = "navigation_bar_title_color";

    /**
     * 네비게이션 바 아이콘 색상을 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setNavigationBarIconTintColor(int)} and {@link WebViewIntent#getNavigationBarIconTintColor(int)}
     */
    public static final String EXTRA_NAVIGATION_BAR_ICON_TINT_COLOR = "navigation_bar_icon_tint_color";

    /**
     * 네비게이션 바 높이를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setNavigationBarHeight(int)} and {@link WebViewIntent#getNavigationBarHeight(int)}
     */
    public static final String EXTRA_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";

    /**
     * WebView 표시 영역을 침범하며 페이지를 랜더링 할 지 여부를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setRenderOutsideSafeArea(boolean)} and {@link WebViewIntent#isRenderOutsideSafeArea()}
     */
    public static final String EXTRA_RENDER_OUTSIDE_SAFE_AREA = "renderOutsideSafeArea";

    /**
     * Cutout(노치 등) 영역의 색상을 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setCutoutAreaColor(int)} and {@link WebViewIntent#getCutoutAreaColor()}
     */
    public static final String EXTRA_CUTOUT_AREA_COLOR = "cutoutAreaColor";

    /**
     * 뒤로/앞으로 가기 버튼의 활성화 여부를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setBackButtonVisible(boolean)} and {@link WebViewIntent#isBackButtonVisible(boolean)}
     */
    public static final String EXTRA_BACK_BUTTON_VISIBLE = "back_button_visible";

    /**
     * 뒤로/앞으로 가기 버튼의 아이콘 리소스 아이디를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setBackButtonImageResource(int)} and {@link WebViewIntent#getBackButtonImageResource()}
     */
    public static final String EXTRA_BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";

    /**
     * 닫기 버튼의 아이콘 리소스 아이디를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setCloseButtonImageResource(int)} and {@link WebViewIntent#getCloseButtonImageResource()}
     */
    public static final String EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";

    /**
     * 네비게이션 바의 노출 여부를 나타내는 Extra key 입니다. {@code true} 화면에 노출됩니다.
     * <p>
     * {@code true} enable the navigation bar
     *
     * @see {@link WebViewIntent#setNavigationBarVisible(boolean)} and {@link WebViewIntent#isNavigationBarVisible()}
     */
    public static final String EXTRA_NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";

    /**
     * 화면 회전 시 새로고침 여부를 나타내는 Extra key 입니다. {@code true} 화면회전 시 새로고침합니다.<br>
     * <p>
     * {@code true} refresh on rotating the device.
     *
     * @see {@link WebViewIntent#setReloadOnRotate(boolean)} and {@link WebViewIntent#isReloadOnRotate()}
     */
    public static final String EXTRA_RELOAD_ON_ROTATE = "reloadOnRotate";

    /**
     * Back key를 눌렀을 때 액션을 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setBackKeyAction(BackPressAction)} and {@link WebViewIntent#getBackKeyAction()}
     */
    public static final String EXTRA_BACK_KEY_ACTION = "backKeyAction";

    /**
     * Custom Scheme으로 어떤 앱을 실행했을 때 Web activity를 자동으로 닫을지 여부를 나타내는 Extra key 입니다.
     *
     * @see {@link WebViewIntent#setAutoCloseByCustomScheme(boolean)} and {@link WebViewIntent#isAutoCloseByCustomScheme()}
     */
    public static final String EXTRA_AUTO_CLOSE_BY_CUSTOM_SCHEME = "autoCloseByCustomScheme";

    /**
     * HTML 코드를 직접 설정하는 경우 사용되는 extra key 입니다.
     * <p>
     * {@code {@link WebViewIntent#setHtmlString(String)}} and {@link WebViewIntent#getHtmlString()}.
     */
    public static final String EXTRA_HTML_STRING = "html_string";

    /**
     * 폰트 크기를 시스템 설정에 따라 변경되지 않도록 설정하는 extra key 입니다.
     *
     * @see {@link WebViewIntent#setFixedFontSize(boolean)} and {@link WebViewIntent#isFixedFontSize()}
     */
    public static final String EXTRA_FIXED_FONT_SIZE = "fixed_font_size";

    /**
     * 게임베이스 내부 디버깅 여부를 나타내는 Extra key 입니다. {@code true} 게임베이스 내부 디버그 모드.<br>
     *
     * @see {@link WebViewIntent#setGamebaseDebugMode(boolean)} and {@link WebViewIntent#isGamebaseDebugMode()}<br>
     */
    public static final String EXTRA_GAMEBASE_DEBUG_MODE = "isGamebaseDebugMode";

    /**
     * Bundled drawables returned by the image resource getters when no custom id was set.
     */
    public static final int DEFAULT_BACK_BUTTON_IMAGE_RESOURCE = R.drawable.gamebase_webview_browser_back_button;
    public static final int DEFAULT_CLOSE_BUTTON_IMAGE_RESOURCE = R.drawable.gamebase_webview_browser_close_button;
    /**
     * Returned by getPageTypeCode when the extra is absent or null.
     */
    public static final String DEFAULT_PAGE_TYPE_CODE = "DEFAULT";

    public WebViewIntent() {
        super();
    }

    /**
     * Copies the action, data and extras of an existing Intent. This lets an activity wrap the
     * Intent it received and read its settings through these typed getters.
     */
    public WebViewIntent(Intent o) {
        super(o);
    }

    public WebViewIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    /**
     * Back Key를 눌렀을 때 액션을 설정합니다.
     * <p>
     * 기본값은 {@code {@link BackPressAction#GO_BACK_OR_CLOSE}}을 사용합니다.
     * <p>
     *
     * @param value Back Key를 눌렀을 때 액션 정보입니다.
     * @see {@link BackPressAction} and {@link WebViewIntent#getBackKeyAction()}
     */
    public void setBackKeyAction(BackPressAction value) {
        // Stores the constant's int from getValue(), not the enum itself. A null value throws
        // NullPointerException here.
        putExtra(EXTRA_BACK_KEY_ACTION, value.getValue());
    }

    /**
     * 현재 설정된 Back Key 동작 정보를 반환합니다.
     * <p>
     * 현재 설정된 Back Key 동작으로 {@link BackPressAction} 에 정의된 값중 하나로 반환됩니다.
     * <p>
     * 기본값은 {@code BackPressAction#GO_BACK_OR_CLOSE} 입니다.
     *
     * @return Action value
     * @see {@link BackPressAction}와 {@link WebViewIntent#setBackKeyAction(BackPressAction)}
     */
    public BackPressAction getBackKeyAction() {
        int val = getIntExtra(EXTRA_BACK_KEY_ACTION, BackPressAction.GO_BACK_OR_CLOSE.getValue());
        // The stored int is used as an index into values(), so the round trip holds only while
        // each constant's getValue() equals its ordinal. A stored value outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        return BackPressAction.values()[val];
    }

    /**
     * 화면 회전시 새로고침 여부 설정합니다. {@code true} 설정시 화면 회전 시 새로고침됩니다.<br>
     * Set refreshing on rotating the device.<br>
     *
     * @param value value for refreshing
     * @see {@link WebViewIntent#isReloadOnRotate()}<br>
     */
    public void setReloadOnRotate(boolean value) {
        putExtra(EXTRA_RELOAD_ON_ROTATE, value);
    }

    /**
     * 현재 설정된 WebView 새로고침 동작 정보를 반환합니다.<br>
     * Returns current refresh on rotating the device.<br>
     * <p>
     * 기본값은 false 입니다.
     * Default value is false.
     * <p>
     *
     * @return true 면 새로고침 사용<br>
     * Enable the refresh.<br>
     * @see {@link WebViewIntent#setReloadOnRotate(boolean)}<br>
     */
    public boolean isReloadOnRotate() {
        return getBooleanExtra(EXTRA_RELOAD_ON_ROTATE, false);
    }

    /**
     * 게임베이스 내부 테스트 여부를 설정합니다.<br>
     *
     * @param value value for debug mode
     * @see {@link WebViewIntent#isGamebaseDebugMode()}<br>
     */
    public void setGamebaseDebugMode(boolean value) {
        putExtra(EXTRA_GAMEBASE_DEBUG_MODE, value);
    }

    /**
     * 현재 설정된 게임베이스 내부 테스트 동작 정보를 반환합니다.
     * Returns Gamebase debug mode.<br>
     * <p>
     * 기본값은 false 입니다.
     * Default value is false.
     * <p>
     *
     * @return true 면 테스트 환경<br>
     * For test environment.<br>
     * @see {@link WebViewIntent#setGamebaseDebugMode(boolean)}<br>
     */
    public boolean isGamebaseDebugMode() {
        return getBooleanExtra(EXTRA_GAMEBASE_DEBUG_MODE, false);
    }

    /**
     * WebView 기능으로 로드할 Url을 지정합니다.
     * <p>
     * 기본값은 {@code null} 입니다.
     * <p>
     *
     * @param url Url 문자열
     * @see {@link WebViewIntent#getUrl()}
     */
    public void setUrl(String url) {
        // Null is accepted and stored. getUrl returns null both for that and for an unset key.
        putExtra(EXTRA_URL, url);
    }

    /**
     * 로드될 Url을 반환합니다.
     * <p>
     * 로드될 url을 반환합니다.<br>
     * 기본값은 {@code null} 입니다.
     * <p>
     *
     * @return url 스트링
     * @see {@link WebViewIntent#setUrl(String)}
     */
    public String getUrl() {
        return getStringExtra(EXTRA_URL);
    }

    /**
     * WebView 기능을 사용하는 Activity의 본문으로 사용자가 설정한 HTML 코드를 설정합니다.
     * <p>
     * 기본값은 {@code null} 입니다.
     * <p>
     *
     * @param value HTML string
     * @see {@link WebViewIntent#getHtmlString()}
     */
    public void setHtmlString(String value) {
        // Extras travel through Binder when the Intent starts an activity, so a very large HTML
        // string can exceed the transaction size limit.
        putExtra(EXTRA_HTML_STRING, value);
    }

    /**
     * 설정한 HTML 코드를 반환합니다.
     * <p>
     * 설정 되어있는 HTML 코드를 반환합니다.<br>
     * 기본값은 {@code null} 입니다.
     * <p>
     *
     * @return HTML string
     * @see {@link WebViewIntent#setHtmlString(String)}
     */
    public String getHtmlString() {
        return getStringExtra(EXTRA_HTML_STRING);
    }

    /**
     * WebView 기능으로 로드할 페이지 타입 코드를 지정합니다.
     * <p>
     * 기본값은 {@code DEFAULT} 입니다.
     * <p>
     *
     * @param value 페이지 타입 코드
     * @see {@link WebViewIntent#getPageTypeCode()}
     */
    public void setPageTypeCode(String value) {
        putExtra(EXTRA_PAGE_TYPE_CODE, value);
    }

    /**
     * WebView 기능으로 로드할 페이지 타입 코드를 반환합니다.
     * <p>
     * 로드될 페이지 타입 코드를 반환합니다.<br>
     * 기본값은 {@code DEFAULT} 입니다.
     * <p>
     *
     * @return 페이지 타입 코드
     * @see {@link WebViewIntent#setPageTypeCode(String)}
     */
    public String getPageTypeCode() {
        // The null check covers both an unset key and setPageTypeCode(null), so callers never get
        // null.
        String pageTypeCode = getStringExtra(EXTRA_PAGE_TYPE_CODE);
        if(pageTypeCode == null) {
            return DEFAULT_PAGE_TYPE_CODE;
        }
        return pageTypeCode;
    }

    /**
     * WebView Activity 사용시 여러 필요한 프로토콜이 있으면 모두 설정합니다.
     * <p>
     * WebView Activity에서 사용하는 javascript bridge protocol을 지정합니다.<br>
     * 기본값은 none 입니다.
     * <p>
     *
     * @param value 지원할 프로토콜
     * @see {@link WebViewIntent#getWebProtocols()}
     */
    public void setWebProtocols(WebProtocols value) {
        // Goes through the Parcelable overload of putExtra, which getWebProtocols reads back with
        // getParcelableExtra.
        putExtra(EXTRA_WEB_PROTOCOLS, value);
    }

    /**
     * WebView Activity의 javascript bridge protocol을 반환합니다.
     * <p>
     * WebView Activity에서 사용하는 javascript bridge protocol을 반환합니다.<br>
     * 기본값은 none 입니다.
     * <p>
     *
     * @return javascript bridge protocol
     * @see {@link WebViewIntent#setWebProtocols(WebProtocols)}
     */
    public WebProtocols getWebProtocols() {
        // The element type is inferred from the return type, so a different Parcelable stored
        // under this key fails with ClassCastException here. Returns null when nothing was set.
        return getParcelableExtra(EXTRA_WEB_PROTOCOLS);
    }

    /**
     * WebView Activity의 Title text를 설정합니다.
     * <p>
     * 기본값은 {@code null} 입니다.
     * <p>
     *
     * @param text title text
     * @see {@link WebViewIntent#getTitleText()}
     */
    public void setTitleText(String text) {
        putExtra(EXTRA_TITLE_TEXT, text);
    }

    /**
     * Title text를 반환합니다.
     * <p>
     * 설정된 Title text를 반환합니다.<br>
     * 설정값이 없는 경우 {@code null}을 반환합니다.
     * <p>
     *
     * @return title text
     * @see {@link WebViewIntent#setTitleText(String)}
     */
    public String getTitleText() {
        return getStringExtra(EXTRA_TITLE_TEXT);
    }

    /**
     * WebView의 배경 색상을 설정합니다.
     * <p>
     * WebView의 배경색을 설정합니다.<br>
     * 기본값은 {@link android.graphics.Color#WHITE}입니다
     * <p>
     *
     * @param color 배경 색상
     * @see {@link WebViewIntent#getBackgroundColor()}
     */
    public void setBackgroundColor(int color) {
        putExtra(EXTRA_BACKGROUND_COLOR, color);
    }

    /**
     * WebView의 배경 색상을 반환합니다.
     * <p>
     * WebView의 배경색을 반환합니다.<br>
     * 기본값은 {@link android.graphics.Color#WHITE}입니다
     * <p>
     *
     * @return 배경 색상
     * @see {@link WebViewIntent#setBackgroundColor(int)}
     */
    public int getBackgroundColor() {
        // Unlike the navigation bar getters, the background has a fixed default of Color.WHITE.
        return getIntExtra(EXTRA_BACKGROUND_COLOR, Color.WHITE);
    }

    /**
     * WebView Activity 네비게이션 바의 배경 색상을 설정합니다.
     * <p>
     * 네비게이션 바 배경색을 설정합니다.<br>
     * 기본값은 none 입니다.
     * <p>
     *
     * @param color 네비게이션 바 배경색
     * @see {@link WebViewIntent#getNavigationBarColor(int)}
     */
    public void setNavigationBarColor(int color) {
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
    }

    /**
     * WebView Activity 네비게이션 바의 배경 색상을 반환합니다.
     * <p>
     * 네비게이션 바 배경색을 반환합니다.<br>
     * 기본값은 매개변수로 전달된 {@code defaultColor} 입니다.
     * <p>
     *
     * @param defaultColor 네비게이션 바 배경색
     * @see {@link WebViewIntent#setNavigationBarColor(int)}
     */
    public int getNavigationBarColor(int defaultColor) {
        // There is no stored default; each caller supplies its own, so an unset color can read
        // back differently at different call sites.
        return getIntExtra(EXTRA_NAVIGATION_BAR_COLOR, defaultColor);
    }

    /**
     * WebView Activity 네비게이션 바의 제목 색상을 설정합니다.
     * <p>
     * 네비게이션 바 제목 색상을 설정합니다.<br>
     * 기본값은 none 입니다.
     * <p>
     *
     * @param color 제목 색상
     * @see {@link WebViewIntent#getNavigationBarTitleColor(int)}
     */
    public void setNavigationBarTitleColor(int color) {
        putExtra(EXTRA_NAVIGATION_BAR_TITLE_COLOR, color);
    }

    /**
     * WebView Activity 네비게이션 바의 제목 색상을 반환합니다.
     * <p>
     * 네비게이션 바 제목 색상을 반환합니다.<br>
     * 기본값은 매개변수로 전달된 {@code defaultColor} 입니다.
     * <p>
     *
     * @param defaultColor 제목 색상
     * @see {@link WebViewIntent#setNavigationBarTitleColor(int)}
     */
    public int getNavigationBarTitleColor(int defaultColor) {
        return getIntExtra(EXTRA_NAVIGATION_BAR_TITLE_COLOR, defaultColor);
    }

    /**
     * WebView Activity 네비게이션 바의 아이콘 색상을 설정합니다.
     * <p>
     * 네비게이션 바 아이콘 색상을 설정합니다.<br>
     * 기본값은 none 입니다.
     * <p>
     *
     * @param color 네비게이션 바 아이콘 색상
     * @see {@link WebViewIntent#getNavigationBarIconTintColor(int)}
     */
    public void setNavigationBarIconTintColor(int color) {
        putExtra(EXTRA_NAVIGATION_BAR_ICON_TINT_COLOR, color);
    }

    /**
     * WebView Activity 네비게이션 바의 아이콘 색상을 반환합니다.
     * <p>
     * 네비게이션 바 아이콘 색상을 반환합니다.<br>
     * 기본값은 매개변수로 전달된 {@code defaultColor} 입니다.
     * <p>
     *
     * @param defaultColor 네비게이션 바 아이콘 색상
     * @see {@link WebViewIntent#setNavigationBarIconTintColor(int)}
     */
    public int getNavigationBarIconTintColor(int defaultColor) {
        return getIntExtra(EXTRA_NAVIGATION_BAR_ICON_TINT_COLOR, defaultColor);
    }

    /**
     * WebView Activity 네비게이션 바의 높이를 설정합니다.
     * <p>
     * 네비게이션 바 높이를 설정합니다.<br>
     * <p>
     *
     * @param height 네비게이션 바 높이
     * @see {@link WebViewIntent#getNavigationBarHeight(int)}
     */
    public void setNavigationBarHeight(int height) {
        putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, height);
    }

    /**
     * WebView Activity 네비게이션 바의 높이를 반환합니다.
     * <p>
     * 네비게이션 바 높이를 반환합니다.<br>
     * 기본값은 매개변수로 전달된 {@code defaultHeight} 입니다.
     * <p>
     *
     * @param defaultHeight 네비게이션 바 높이
     * @see {@link WebViewIntent#setNavigationBarHeight(int)}
     */
    public int getNavigationBarHeight(int defaultHeight) {
        return getIntExtra(EXTRA_NAVIGATION_BAR_HEIGHT, defaultHeight);
    }

    /**
     * WebView 표시 영역을 침범하며 페이지를 랜더링 할 지 여부를 설정합니다.
     *
     * @param value 페이지 랜더링 여부
     * @see {@link WebViewIntent#isRenderOutsideSafeArea()}
     */
    public void setRenderOutsideSafeArea(boolean value) {
        putExtra(EXTRA_RENDER_OUTSIDE_SAFE_AREA, value);
    }

    /**
     * WebView 표시 영역을 침범하며 페이지를 랜더링 할 지 여부를 반환합니다.
     *
     * @return 페이지 랜더링 여부
     * @see {@link WebViewIntent#setRenderOutsideSafeArea(boolean)}
     */
    public boolean isRenderOutsideSafeArea() {
        // Defaults to false, so rendering stays inside the safe area unless it is requested.
        return getBooleanExtra(EXTRA_RENDER_OUTSIDE_SAFE_AREA, false);
    }

    /**
     * Cutout(노치 등) 영역의 색상을 설정합니다.
     *
     * @param color Cutout 영역 컬러값
     * @see {@link WebViewIntent#getCutoutAreaColor()}
     */
    public void setCutoutAreaColor(int color) {
        putExtra(EXTRA_CUTOUT_AREA_COLOR, color);
    }

    /**
     * Cutout(노치 등) 영역의 색상을 반환합니다.
     * <p>
     * 설정값이 없으면 {@link Integer#MIN_VALUE}를 반환합니다.
     *
     * @return Cutout 영역 컬러값
     * @see {@link WebViewIntent#setCutoutAreaColor(int)}
     */
    public int getCutoutAreaColor() {
        // Integer.MIN_VALUE marks "not set" because every int is a valid ARGB color. It equals
        // 0x80000000, which is alpha 128 with red, green and blue all 0. Setting exactly that
        // color therefore reads back the same as leaving it unset.
        return getIntExtra(EXTRA_CUTOUT_AREA_COLOR, Integer.MIN_VALUE);
    }

    /**
     * 사용하는 레이아웃 id를 지정합니다.
     * <p>
     * web activity 제작에 사용될 레이아웃을 지정할 수 있습니다.<br>
     * <p>
     *
     * @param resourceId 표현 layout의 resource id
     * @see {@link WebViewIntent#getLayoutResourceId(int)}
     */
    public void setLayoutResourceId(int resourceId) {
        putExtra(EXTRA_LAYOUT_RESOURCE_ID, resourceId);
    }

    /**
     * 지정한 레이아웃 id를 반환합니다.
     * <p>
     * 요청시 사용했던 layout_resource_id 값이 반환됩니다.<br>
     * 기본값은 매개변수로 전달된 {@code fallbackResourceId} 입니다.
     * <p>
     *
     * @param fallbackResourceId 기본 layout resource id
     * @return 표현 layout의 resource id
     * @see {@link WebViewIntent#setLayoutResourceId(int)}
     */
    public int getLayoutResourceId(int fallbackResourceId) {
        // getIntExtra returns the fallback both when the key is unset and when it holds a non-int
        // value, such as a long put through another putExtra overload.
        return getIntExtra(EXTRA_LAYOUT_RESOURCE_ID, fallbackResourceId);
    }

    /**
     * 화면 orientation을 설정합니다.
     *
     * @param value 화면 orientation
     * @see {@link WebViewIntent#getScreenOrientation(int)}
     */
    public void setScreenOrientation(int value) {
        putExtra(EXTRA_SCREEN_ORIENTATION, value);
    }

    /**
     * 설정된 화면 orientation 값을 반환합니다.
     * <p>
     * 설정한 orientation 값을 반환합니다.<br>
     * 기본값은 매개변수로 전달된 {@code defaultValue} 입니다.
     * <p>
     *
     * @param defaultValue 기본 orientation
     * @return 화면 orientation
     * @see {@link WebViewIntent#setScreenOrientation(int)}
     */
    public int getScreenOrientation(int defaultValue) {
        // The value is passed through unchecked, with no range enforced here; the caller's
        // defaultValue covers the unset case.
        return getIntExtra(EXTRA_SCREEN_ORIENTATION, defaultValue);
    }

    /**
     * 뒤로/앞으로 가기 버튼의 활성화 여부를 설정합니다.
     * <p>
     * 뒤로/앞으로 가기 기능을 담당하는 버튼의 활성화 여부를 설정할 수 있습니다.<br>
     * <p>
     *
     * @param value {@code true}이면 버튼을 활성화, {@code false}이면 버튼을 비활성화
     * @see {@link WebViewIntent#isBackButtonVisible(boolean)}
     */
    public void setBackButtonVisible(boolean value) {
        putExtra(EXTRA_BACK_BUTTON_VISIBLE, value);
    }

    /**
     * 뒤로/앞으로 가기 버튼의 활성화 여부를 반환합니다.
     * <p>
     * 뒤로/앞으로 가기 기능을 담당하는 버튼의 활성화 여부를 반환합니다.<br>
     * 기본값은 매개변수로 전달된 {@code defaultValue} 입니다.
     * <p>
     *
     * @param defaultValue {@code true}이면 버튼을 활성화, {@code false}이면 버튼을 비활성화
     * @return 버튼 활성화 여부
     * @see {@link WebViewIntent#setBackButtonVisible(boolean)}
     */
    public boolean isBackButtonVisible(boolean defaultValue) {
        // The default comes from the caller, unlike the other boolean flags here, which have fixed
        // defaults.
        return getBooleanExtra(EXTRA_BACK_BUTTON_VISIBLE, defaultValue);
    }

    /**
     * 뒤로/앞으로 가기 버튼의 이미지 리소스를 설정합니다.
     * <p>
     * 뒤로/앞으로 가기 기능을 담당하는 버튼의 이미지 Resource 에 대해 Application 에서 사용자 정의 이미지를 사용할 수 있습니다.<br>
     * 기본 이미지 리소스를 변경하고자 할 때 사용하시면 됩니다.<br>
     * 기본값은 {@code DEFAULT_BACK_BUTTON_IMAGE_RESOURCE} 입니다.
     * <p>
     *
     * @param resourceId 뒤로/앞으로 가기 버튼 이미지 resource id
     * @see {@link WebViewIntent#getBackButtonImageResource()}
     */
    public void setBackButtonImageResource(int resourceId) {
        putExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    /**
     * 뒤로/앞으로 가기 버튼의 이미지 리소스를 반환합니다.
     * <p>
     * 뒤로/앞으로 가기 기능을 담당하는 버튼의 Resource Id 를 반환합니다.<br>
     * 기본값은 {@code DEFAULT_BACK_BUTTON_IMAGE_RESOURCE} 입니다.
     * <p>
     *
     * @return 뒤로/앞으로 가기 버튼 이미지 resource id
     * @see {@link WebViewIntent#setBackButtonImageResource(int)}
     */
    public int getBackButtonImageResource() {
        // Falls back to the bundled drawable only when the key is unset. An id explicitly set to 0
        // is returned as 0.
        return getIntExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, DEFAULT_BACK_BUTTON_IMAGE_RESOURCE);
    }

    /**
     * 닫기 버튼의 이미지 리소스를 설정합니다.
     * <p>
     * 닫기 기능을 담당하는 버튼의 이미지 Resource 에 대해 Application 에서 사용자 정의 이미지를 사용할 수 있습니다.<br>
     * 기본 이미지 리소스를 변경하고자 할 때 사용하시면 됩니다.<br>
     * 기본값은 {@code DEFAULT_CLOSE_BUTTON_IMAGE_RESOURCE} 입니다.
     * <p>
     *
     * @param resourceId 닫기 버튼 이미지 resource id
     * @see {@link WebViewIntent#getCloseButtonImageResource()}
     */
    public void setCloseButtonImageResource(int resourceId) {
        putExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    /**
     * 닫기 버튼의 이미지 리소스를 반환합니다.
     * <p>
     * 닫기 기능을 담당하는 버튼의 Resource Id 를 반환합니다.<br>
     * 기본값은 {@code DEFAULT_CLOSE_BUTTON_IMAGE_RESOURCE} 입니다.
     * <p>
     *
     * @return 닫기 버튼 이미지 resource id
     * @see {@link WebViewIntent#setCloseButtonImageResource(int)}
     */
    public int getCloseButtonImageResource() {
        return getIntExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, DEFAULT_CLOSE_BUTTON_IMAGE_RESOURCE);
    }

    /**
     * 네비게이션 바를 보일지 숨길지 설정합니다.
     * <p>
     * {@code true} 이면 보입니다.<br>
     * 기본값은 {@code true} 입니다.
     * <p>
     *
     * @param value {@code true}이면 네이게이션 바가 보입니다.
     * @see {@link WebViewIntent#isNavigationBarVisible()}
     */
    public void setNavigationBarVisible(boolean value) {
        putExtra(EXTRA_NAVIGATION_BAR_VISIBLE, value);
    }

    /**
     * 네비게이션 바의 visible 정보를 반환합니다.
     * <p>
     * 설정된 정보값을 반환합니다.<br>
     * {@code true}이면 보입니다.<br>
     * 기본값은 {@code true} 입니다.
     * <p>
     *
     * @return {@code true}이면 보입니다.
     * @see {@link WebViewIntent#setNavigationBarVisible(boolean)}
     */
    public boolean isNavigationBarVisible() {
        // Defaults to true, so the navigation bar shows unless it is explicitly hidden.
        return getBooleanExtra(EXTRA_NAVIGATION_BAR_VISIBLE, true);
    }

    /**
     * WebView에 입력된 Custom Scheme으로 어떤 앱을 실행했을 때 Web activity를 자동으로 닫을지 여부를 설정합니다.
     * <p>
     * 기본값은 {@code true} 입니다
     * <p>
     *
     * @param value {@code true}면 custom scheme으로 어떤 앱을 실행 했을 때 Web activity를 종료합니다.
     * @see {@link WebViewIntent#isAutoCloseByCustomScheme()}
     */
    public void setAutoCloseByCustomScheme(boolean value) {
        putExtra(EXTRA_AUTO_CLOSE_BY_CUSTOM_SCHEME, value);
    }

    /**
     * WebView에 입력된 Custom Scheme으로 어떤 앱을 실행했을 때 Web activity를 자동으로 닫을지 여부를 반환합니다.
     * <p>
     * 기본값은 {@code true} 입니다.
     * <p>
     *
     * @return {@code true}면 custom scheme으로 어떤 앱을 실행 했을 때 Web activity를 종료합니다.
     * @see {@link WebViewIntent#setAutoCloseByCustomScheme(boolean)}
     */
    public boolean isAutoCloseByCustomScheme() {
        // Defaults to true when the key is unset.
        return getBooleanExtra(EXTRA_AUTO_CLOSE_BY_CUSTOM_SCHEME, true);
    }

    /**
     * 폰트 크기를 시스템 설정에 따라 변경되지 않도록 설정합니다.
     * <p>
     * 기본값은 {@code false} 입니다.
     * <p>
     *
     * @param value {@code true}이면 폰트 크기를 고정합니다.
     * @see {@link WebViewIntent#isFixedFontSize()}
     */
    public void setFixedFontSize(boolean value) {
        putExtra(EXTRA_FIXED_FONT_SIZE, value);
    }

    /**
     * 폰트 크기를 시스템 설정에 따라 변경되지 않도록 설정된 값을 반환합니다.
     * <p>
     * 기본값은 {@code false} 입니다.
     * <p>
     *
     * @return {@code true}이면 폰트 크기를 고정합니다.
     * @see {@link WebViewIntent#setFixedFontSize(boolean)}
     */
    public boolean isFixedFontSize() {
        return getBooleanExtra(EXTRA_FIXED_FONT_SIZE, false);
    }
}
