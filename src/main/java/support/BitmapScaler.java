/*
 * Shrinks a bitmap to fit the platform's notification large-icon box, keeping its aspect ratio. It
 * never enlarges a bitmap.
 */
package support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Scales images for notifications.
 */
public final class BitmapScaler {
    private BitmapScaler() {
    }

    /**
     * The bitmap scaled to fit the platform's large-icon size, keeping its aspect ratio; null for
     * null.
     */
    public static Bitmap toLargeIcon(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = context.getResources();
        int maxWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int maxHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The bitmap is returned unchanged when either size is unknown or not positive, or when it
        // already fits.
        if (maxWidth <= 0 || maxHeight <= 0 || width <= 0 || height <= 0
                || (width <= maxWidth && height <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. For example, 400x200 into a 128x128 box gives a
        // scale of 0.32 and a result of 128x64.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Math.max keeps a very thin image at least 1 pixel on each side after rounding.
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
