package app.resources2;

/**
 * These fields are not final, so any code can reassign the IDs at run time.
 */
public abstract class ResourceIds {
    public static int noticeDetailButtonId = 2131689587;
    public static int noticeCloseButtonId = 2131689639;
}
