package app.resources2;

/**
 * These fields are not final, so any code can reassign the IDs at run time.
 */
public abstract class ResourceIds {
    public static int noticeDetailButtonId = 2131689587;
    public static int noticeCloseButtonId = 2131689639;

    /** Drawables looked up by the progress views (ui.progress.ImageProgress). */
    public static class DrawableIds {
        /** The loading animation shown while a web login page loads. */
        public static int V0 = com.pridalio.android.gamebase.R.drawable.gamebase_member_webview_login_loading_animation;
    }
}
