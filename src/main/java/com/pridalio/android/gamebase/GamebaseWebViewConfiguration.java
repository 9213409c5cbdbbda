package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.resource.ResourceIdResolver;

/**
 * The web view configuration object.
 *
 * <p>This object is composed by {@link Builder}.</p>
 */
public class GamebaseWebViewConfiguration extends ValueObject {

    /**
     * @return {@link Builder}
     */
    public static Builder newBuilder() {
        // Each call returns an independent builder that holds the defaults declared on the Builder
        // fields.
        return new Builder();
    }

    /**
     * All fields are final and set only by the private constructor from a Builder, so an instance
     * never changes after build(). A new setting needs a builder field, a copy line in
     * Builder.from, a line in the constructor and a getter. A field left out of Builder.from
     * silently reverts to its builder default when a configuration is copied.
     */
    private final int mStyle;

    private final int mScreenOrientation;

    private final int mBackgroundColor;

    private final int mNavigationBarColor;
    private final int mNavigationBarTitleColor;
    private final boolean mNavigationBarVisible;
    private final int mNavigationBarHeight;
    private final int mNavigationBarIconTintColor;
    private final boolean mRenderOutsideSafeArea;
    private final boolean mReloadOnRotate;

    private final boolean mBackButtonVisible;
    private final int mBackButtonImageResource;

    private final int mCloseButtonImageResource;

    private final String mTitleText;

    private final boolean mFixedFontSize;

    private final boolean mAutoCloseByCustomScheme;

    private final int mCutoutAreaColor;

    /**
     * @return The background color.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * @return The navigation bar color.
     */
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * @return The navigation bar title color.
     */
    public int getNavigationBarTitleColor() {
        return mNavigationBarTitleColor;
    }

    /**
     * @return Whether the navigation bar is visible.
     */
    public boolean isNavigationBarVisible() {
        return mNavigationBarVisible;
    }

    /**
     * @return The navigation bar height.
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     * @return The navigation bar icon tint color.
     */
    public int getNavigationBarIconTintColor() {
        return mNavigationBarIconTintColor;
    }

    /**
     * @return Whether to render the web view outside the safe area.
     */
    public boolean isRenderOutsideSafeArea() {
        return mRenderOutsideSafeArea;
    }

    /**
     * @return Whether to reload the web view when rotating the screen.
     */
    public boolean isReloadOnRotate() {
        return mReloadOnRotate;
    }

    /**
     * @return Whether the back button is visible.
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * @return The back button image resource id.
     */
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * @return The close button image resource id.
     */
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    /**
     * @return The title text.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * @return The web view style.
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * @return Whether the font size is fixed.
     */
    public boolean isFixedFontSize() {
        return mFixedFontSize;
    }

    /**
     * @return the screen orientation which will be applied to the web view screen.
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * @return Whether to auto close the screen when a custom scheme is called.
     */
    public boolean isAutoCloseByCustomScheme() {
        return mAutoCloseByCustomScheme;
    }

    /**
     * The cutout area color.
     *
     * @return cutout area color.
     */
    public int getCutoutAreaColor() {
        return mCutoutAreaColor;
    }

    /**
     * Construct a new {@link Builder} from {@link GamebaseWebViewConfiguration}.
     *
     * @param configuration to copy the web view configuration.
     * @return {@link Builder}
     */
    public static Builder newBuilder(@NonNull final GamebaseWebViewConfiguration configuration) {
        // The copy starts from the builder defaults and then overwrites every field. Until a
        // setter is called, building it gives a configuration equal to the source.
        return Builder.from(configuration);
    }

    /**
     * <p>The builder for {@link GamebaseWebViewConfiguration}.</p>
     *
     * <p>The following methods can be called before {@link #build()}: {@link #enableAutoCloseByCustomScheme(boolean)},
     * {@link #enableFixedFontSize(boolean)}, {@link #setBackButtonImageResource(int)},
     * {@link #setBackButtonVisible(boolean)}, {@link #setBackgroundColor(int)},
     * {@link #setCloseButtonImageResource(int)}, {@link #setCutoutAreaColor(int)},
     * {@link #setNavigationBarColor(int)}, {@link #setNavigationBarHeight(int)},
     * {@link #setNavigationBarIconTintColor(int)}, {@link #setNavigationBarTitleColor(int)},
     * {@link #setNavigationBarVisible(boolean)}, {@link #setReloadOnRotate(boolean)},
     * {@link #setRenderOutsideSafeArea(boolean)}, {@link #setScreenOrientation(int)},
     * {@link #setStyle(int)}, {@link #setTitleText(String)}.
     * Otherwise, the default values are set.</p>
     *
     * @see GamebaseWebViewConfiguration
     */
    public static class Builder {

        /**
         * These defaults apply when no setter is called. Colors are ARGB ints, so -1 is
         * 0xFFFFFFFF: alpha 255 and every channel 255. Navigation bar color, icon tint and cutout
         * color stay at Integer.MIN_VALUE (0x80000000) until a setter replaces them.
         */
        private int mStyle = 0;

        private int mScreenOrientation = 0;

        private int mBackgroundColor = -1;

        private int mNavigationBarColor = Integer.MIN_VALUE;
        private int mNavigationBarTitleColor = -1;
        private int mNavigationBarIconTintColor = Integer.MIN_VALUE;
        private boolean mBackButtonVisible = true;
        private boolean mNavigationBarVisible = true;
        private int mNavigationBarHeight = -1;
        /**
         * The title may stay null; setTitleText also accepts null and stores it unchanged.
         */
        private String mTitleText = null;
        private boolean mFixedFontSize = false;
        /**
         * The default 0 is never a valid Android resource id, so an unset image can be told apart
         * from any real drawable.
         */
        private int mBackButtonImageResource = 0;
        private int mCloseButtonImageResource = 0;

        private boolean mAutoCloseByCustomScheme = true;
        private boolean mRenderOutsideSafeArea = false;
        private int mCutoutAreaColor = Integer.MIN_VALUE;
        private boolean mReloadOnRotate = false;

        /**
         * Create the {@link Builder} copied from {@link GamebaseWebViewConfiguration}.
         *
         * @param configuration to copy the web view configuration
         * @return {@link Builder}
         */
        public static Builder from(@NonNull final GamebaseWebViewConfiguration configuration) {
            // A fresh builder is used, so changes made to the returned builder never reach the
            // source configuration.
            Builder builder = GamebaseWebViewConfiguration.newBuilder();

            builder.mStyle = configuration.mStyle;
            builder.mScreenOrientation = configuration.mScreenOrientation;
            builder.mBackgroundColor = configuration.mBackgroundColor;

            builder.mNavigationBarColor = configuration.mNavigationBarColor;
            builder.mNavigationBarTitleColor = configuration.mNavigationBarTitleColor;
            builder.mNavigationBarIconTintColor = configuration.mNavigationBarIconTintColor;
            builder.mBackButtonVisible = configuration.mBackButtonVisible;
            builder.mNavigationBarVisible = configuration.mNavigationBarVisible;
            builder.mNavigationBarHeight = configuration.mNavigationBarHeight;
            builder.mTitleText = configuration.mTitleText;
            builder.mFixedFontSize = configuration.mFixedFontSize;
            builder.mBackButtonImageResource = configuration.mBackButtonImageResource;
            builder.mCloseButtonImageResource = configuration.mCloseButtonImageResource;

            builder.mAutoCloseByCustomScheme = configuration.mAutoCloseByCustomScheme;
            builder.mRenderOutsideSafeArea = configuration.mRenderOutsideSafeArea;
            builder.mCutoutAreaColor = configuration.mCutoutAreaColor;
            builder.mReloadOnRotate = configuration.mReloadOnRotate;

            return builder;
        }

        /**
         * Build a new {@link GamebaseWebViewConfiguration}.
         *
         * @return {@link GamebaseWebViewConfiguration}
         */
        public GamebaseWebViewConfiguration build() {
            // Current values are copied into a new instance. The builder can keep changing and be
            // reused without affecting earlier results, because every field is a primitive or a
            // String.
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Sets whether to auto close after perform open a custom scheme or cross in app.
         *
         * @param autoCloseByCustomScheme auto close by custom scheme
         * @return {@link Builder}
         */
        public Builder enableAutoCloseByCustomScheme(boolean autoCloseByCustomScheme) {
            this.mAutoCloseByCustomScheme = autoCloseByCustomScheme;

            return this;
        }

        /**
         * Sets whether the font size is fixed.
         *
         * @param fixedFontSize system font size
         * @return {@link Builder}
         */
        public Builder enableFixedFontSize(boolean fixedFontSize) {
            this.mFixedFontSize = fixedFontSize;

            return this;
        }

        /**
         * Sets the color of background. Default background color is white (-1).
         *
         * @param backgroundColor Background color
         * @return {@link Builder}
         */
        public Builder setBackgroundColor(int backgroundColor) {
            this.mBackgroundColor = backgroundColor;

            return this;
        }

        /**
         * Sets the color of the navigation bar.
         *
         * @param navigationBarColor Background color of navigation bar
         * @return {@link Builder}
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            this.mNavigationBarColor = navigationBarColor;

            return this;
        }

        /**
         * Set the title text color of the navigation bar.
         * Default title text color is white (-1).
         *
         * @param navigationBarTitleColor Title text color of navigation bar
         * @return {@link Builder}
         */
        public Builder setNavigationBarTitleColor(int navigationBarTitleColor) {
            this.mNavigationBarTitleColor = navigationBarTitleColor;

            return this;
        }

        /**
         * Set Navigation bar icon TINT color.
         *
         * @param navigationBarIconTintColor Icon color of navigation bar
         * @return {@link Builder}
         */
        public Builder setNavigationBarIconTintColor(int navigationBarIconTintColor) {
            this.mNavigationBarIconTintColor = navigationBarIconTintColor;

            return this;
        }

        /**
         * Set navigation bar height.
         *
         * @param navigationBarHeight navigation bar height
         * @return {@link Builder}
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            // There is no range check: any int, including the -1 default and negative values, is
            // stored as given.
            this.mNavigationBarHeight = navigationBarHeight;

            return this;
        }

        /**
         * Set visibility of a navigation bar. Default is true.
         *
         * @param isVisible - whether the navigation bar is visible
         * @return {@link Builder}
         */
        public Builder setNavigationBarVisible(boolean isVisible) {
            this.mNavigationBarVisible = isVisible;

            return this;
        }

        /**
         * Sets whether 'Back' button is visible or not.
         * Default is true.
         *
         * @param visible - whether the 'Back' button is visible
         * @return {@link Builder}
         */
        public Builder setBackButtonVisible(boolean visible) {
            this.mBackButtonVisible = visible;

            return this;
        }

        /**
         * Sets image resource of the 'Back' button.
         *
         * @param resourceId file id
         * @return {@link Builder}
         */
        public Builder setBackButtonImageResource(int resourceId) {
            // This method and the name-based overload write the same field, so the last call wins.
            this.mBackButtonImageResource = resourceId;

            return this;
        }

        /**
         * Sets image resource of the 'Back' button.
         *
         * @param context       {@link Context}
         * @param imageResource image resource name in drawable.
         * @return {@link Builder}
         */
        public Builder setBackButtonImageResource(@NonNull Context context, @NonNull String imageResource) {
            // The name is looked up once, here, as a drawable. Only the resulting id is stored,
            // exactly as with the int overload, and the name is not kept.
            this.mBackButtonImageResource = ResourceIdResolver.getResourceId(
                    context,
                    imageResource,
                    "drawable"
            );

            return this;
        }

        /**
         * Sets image resource of the 'Close' button.
         *
         * @param resourceId file id
         * @return {@link Builder}
         */
        public Builder setCloseButtonImageResource(int resourceId) {
            this.mCloseButtonImageResource = resourceId;

            return this;
        }

        /**
         * Sets image resource of the 'Close' button.
         *
         * @param context       {@link Context}
         * @param imageResource image resource name in drawable.
         * @return {@link Builder}
         */
        public Builder setCloseButtonImageResource(@NonNull Context context, @NonNull String imageResource) {
            // This is resolved once as a drawable at call time; a later
            // setCloseButtonImageResource(int) call replaces the result.
            this.mCloseButtonImageResource = ResourceIdResolver.getResourceId(
                    context,
                    imageResource,
                    "drawable"
            );

            return this;
        }

        /**
         * Sets whether to render the webview outside the safe area. Default is false.
         *
         * @param renderOutsideSafeArea - whether to render outside the safe area
         * @return {@link Builder}
         */
        public Builder setRenderOutsideSafeArea(boolean renderOutsideSafeArea) {
            this.mRenderOutsideSafeArea = renderOutsideSafeArea;

            return this;
        }

        /**
         * Sets the web view to refresh when the device rotates.
         * Default is false.
         *
         * @param reload Whether to reload the web view when rotating the screen.
         * @return {@link Builder}
         */
        public Builder setReloadOnRotate(boolean reload) {
            this.mReloadOnRotate = reload;

            return this;
        }

        /**
         * Sets the screen orientation of the web view.
         * Default is 0.
         *
         * @param screenOrientation The screen orientation
         * @return {@link Builder}
         */
        public Builder setScreenOrientation(int screenOrientation) {
            // The value is stored without validation; the builder never checks it against any set
            // of orientations.
            this.mScreenOrientation = screenOrientation;

            return this;
        }

        /**
         * Sets the web view style.
         * Default is 0.
         *
         * @param style web view style
         * @return {@link Builder}
         */
        public Builder setStyle(int style) {
            this.mStyle = style;

            return this;
        }

        /**
         * Sets the title text of the web view.
         *
         * @param titleText text
         * @return {@link Builder}
         */
        public Builder setTitleText(String titleText) {
            this.mTitleText = titleText;

            return this;
        }

        /**
         * Sets cutout default area color.
         *
         * @param cutoutAreaColor color
         * @return {@link Builder}
         */
        public Builder setCutoutAreaColor(int cutoutAreaColor) {
            this.mCutoutAreaColor = cutoutAreaColor;

            return this;
        }
    }

    /**
     * Construct {@link GamebaseWebViewConfiguration} from {@link Builder}.
     *
     * @param builder {@link Builder}
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        // This is a field-for-field copy. It must stay in step with Builder.from so that
        // newBuilder(config).build() reproduces config.
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;

        mNavigationBarColor = builder.mNavigationBarColor;
        mNavigationBarTitleColor = builder.mNavigationBarTitleColor;
        mNavigationBarVisible = builder.mNavigationBarVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mNavigationBarIconTintColor = builder.mNavigationBarIconTintColor;

        mBackButtonVisible = builder.mBackButtonVisible;

        mTitleText = builder.mTitleText;
        mFixedFontSize = builder.mFixedFontSize;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;

        mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
        mRenderOutsideSafeArea = builder.mRenderOutsideSafeArea;
        mCutoutAreaColor = builder.mCutoutAreaColor;
        mReloadOnRotate = builder.mReloadOnRotate;
    }
}
