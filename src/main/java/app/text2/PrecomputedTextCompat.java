package app.text2;

import android.os.Build;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.ObjectsCompat;

/**
 * Abstract {@link Spannable} with the nested {@link Params} text layout parameters.
 */
public abstract class PrecomputedTextCompat implements Spannable {
    /**
     * Text layout parameters.
     *
     * On API 29 and later, this also wraps a {@link android.text.PrecomputedText.Params}.
     */
    public static final class Params {
        // Platform Params, only set on API 29 and later.
        @RequiresApi(29)
        final @Nullable
        PrecomputedText.Params nativeParams;
        private final TextDirectionHeuristic textDirection;
        private final TextPaint textPaint;

        private final int breakStrategy;

        private final int hyphenationFrequency;

        /**
         * A builder for creating {@link Params}.
         */
        public static class ParamsBuilder {
            private final TextPaint textPaint;

            private int breakStrategy;
            private int hyphenationFrequency;
            private TextDirectionHeuristic textDirection;

            /**
             * Builder constructor
             *
             * @param paint the paint to be used for drawing
             */
            public ParamsBuilder(@NonNull TextPaint paint) {
                textPaint = paint;
                // These defaults match the ones documented on the setters.
                breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY;
                hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL;
                textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
            }

            /**
             * Set the line break strategy.
             *
             * The default value is {@link Layout#BREAK_STRATEGY_HIGH_QUALITY}.
             *
             * @param breakStrategy A line break strategy to be used for text layouting.
             * @return this builder, useful for chaining.
             * @see Params#getBreakStrategy()
             */
            public @NonNull
            ParamsBuilder setBreakStrategy(int breakStrategy) {
                this.breakStrategy = breakStrategy;
                return this;
            }

            /**
             * Set the hyphenation frequency.
             *
             * The default value is {@link Layout#HYPHENATION_FREQUENCY_NORMAL}.
             *
             * @param hyphenationFrequency A hyphenation frequency to be used for text layouting.
             * @return this builder, useful for chaining.
             * @see Params#getHyphenationFrequency()
             */
            public @NonNull
            ParamsBuilder setHyphenationFrequency(int hyphenationFrequency) {
                this.hyphenationFrequency = hyphenationFrequency;
                return this;
            }

            /**
             * Change the {@link TextDirectionHeuristic} for text directionality calculation.
             *
             * By default, {@link TextDirectionHeuristics#FIRSTSTRONG_LTR} is used.
             *
             * @param textDir A text direction heuristic to resolve text directionality.
             * @return this builder, useful for chaining.
             * @see Params#getTextDirection()
             */
            public @NonNull
            ParamsBuilder setTextDirection(@NonNull TextDirectionHeuristic textDir) {
                textDirection = textDir;
                return this;
            }

            /**
             * Builds {@link Params} instance.
             *
             * @return the layout parameter.
             */
            public @NonNull
            Params build() {
                return new Params(textPaint, textDirection, breakStrategy, hyphenationFrequency);
            }
        }

        /**
         * Constructor for internal usage.
         */
        Params(@NonNull TextPaint paint, @NonNull TextDirectionHeuristic textDir, int strategy, int frequency) {
            // A platform Params is built only on API 29 and later. Below that, nativeParams stays
            // null and only the plain fields describe the layout.
            if (Build.VERSION.SDK_INT >= 29) {
                nativeParams = ParamsBuilderFactory.create(paint)
                        .setBreakStrategy(strategy)
                        .setHyphenationFrequency(frequency)
                        .setTextDirection(textDir)
                        .build();
            } else {
                nativeParams = null;
            }

            textPaint = paint;
            textDirection = textDir;
            breakStrategy = strategy;
            hyphenationFrequency = frequency;
        }

        /**
         * The values are read from the platform object on any API level. The object itself is kept
         * only on API 29 and later, so on older levels nativeParams is null.
         */
        public Params(@NonNull android.text.PrecomputedText.Params params) {
            textPaint = params.getTextPaint();
            textDirection = params.getTextDirection();
            breakStrategy = params.getBreakStrategy();
            hyphenationFrequency = params.getHyphenationFrequency();
            nativeParams = Build.VERSION.SDK_INT < 29 ? null : params;
        }

        /**
         * Check if two objects have the same text metrics, ignoring the text direction.
         */
        public boolean isSameMetrics(Params o) {
            if (breakStrategy != o.getBreakStrategy()) return false;
            if (hyphenationFrequency != o.getHyphenationFrequency()) return false;
            if (textPaint.getTextSize() != o.getTextPaint().getTextSize()) return false;
            if (textPaint.getTextScaleX() != o.getTextPaint().getTextScaleX()) return false;
            if (textPaint.getTextSkewX() != o.getTextPaint().getTextSkewX()) return false;
            if (textPaint.getLetterSpacing() != o.getTextPaint().getLetterSpacing()) return false;
            if (!TextUtils.equals(textPaint.getFontFeatureSettings(),
                    o.getTextPaint().getFontFeatureSettings())) return false;
            if ((textPaint.getFlags() != o.getTextPaint().getFlags())) return false;
            // API 24 added locale lists. Before that, only the single text locale can be compared.
            if (Build.VERSION.SDK_INT >= 24) {
                if (!textPaint.getTextLocales().equals(o.getTextPaint().getTextLocales())) return false;
            } else {
                if (!textPaint.getTextLocale().equals(o.getTextPaint().getTextLocale())) return false;
            }
            // A null typeface matches only another null typeface.
            if (textPaint.getTypeface() == null) {
                if (o.getTextPaint().getTypeface() != null) return false;
            } else {
                if (!textPaint.getTypeface().equals(o.getTextPaint().getTypeface())) return false;
            }

            return true;
        }

        /**
         * Retrieve the line break strategy.
         *
         * @return A line break strategy.
         * @see ParamsBuilder#setBreakStrategy(int)
         */
        public int getBreakStrategy() {
            return breakStrategy;
        }

        /**
         * Retrieve the hyphenation frequency.
         *
         * @return A hyphenation frequency.
         * @see ParamsBuilder#setHyphenationFrequency(int)
         */
        public int getHyphenationFrequency() {
            return hyphenationFrequency;
        }

        /**
         * Retrieve the {@link TextDirectionHeuristic} for text directionality calculation.
         *
         * @return A text direction heuristic.
         * @see ParamsBuilder#setTextDirection(TextDirectionHeuristic)
         */
        public @NonNull
        TextDirectionHeuristic getTextDirection() {
            return textDirection;
        }

        /**
         * Retrieve the text paint.
         *
         * @return A text paint instance.
         */
        public @NonNull
        TextPaint getTextPaint() {
            return textPaint;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(@Nullable Object o) {
            if (o == this) return true;
            if (!(o instanceof Params)) return false;

            Params param = (Params) o;
            if (!isSameMetrics(param)) return false;

            return textDirection == param.getTextDirection();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            if (Build.VERSION.SDK_INT >= 24) {
                return ObjectsCompat.hash(
                        textPaint.getTextSize(),
                        textPaint.getTextScaleX(),
                        textPaint.getTextSkewX(),
                        textPaint.getLetterSpacing(),
                        textPaint.getFlags(),
                        textPaint.getTextLocales(),
                        textPaint.getTypeface(),
                        textPaint.isElegantTextHeight(),
                        textDirection,
                        breakStrategy,
                        hyphenationFrequency);
            }
            return ObjectsCompat.hash(
                    textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getLetterSpacing(),
                    textPaint.getFlags(),
                    textPaint.getTextLocale(),
                    textPaint.getTypeface(),
                    textPaint.isElegantTextHeight(),
                    textDirection,
                    breakStrategy,
                    hyphenationFrequency);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder("{");
            builder.append("textSize=" + textPaint.getTextSize());
            builder.append(", textScaleX=" + textPaint.getTextScaleX());
            builder.append(", textSkewX=" + textPaint.getTextSkewX());
            builder.append(", letterSpacing=" + textPaint.getLetterSpacing());
            builder.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
            if (Build.VERSION.SDK_INT >= 24) {
                builder.append(", textLocale=" + textPaint.getTextLocales());
            } else {
                builder.append(", textLocale=" + textPaint.getTextLocale());
            }
            builder.append(", typeface=" + textPaint.getTypeface());
            // Font variation settings are only readable on API 26 and later, so older levels leave
            // them out.
            if (Build.VERSION.SDK_INT >= 26) {
                builder.append(", variationSettings=" + textPaint.getFontVariationSettings());
            }
            builder.append(", textDir=" + textDirection);
            builder.append(", breakStrategy=" + breakStrategy);
            builder.append(", hyphenationFrequency=" + hyphenationFrequency);
            builder.append("}");
            return builder.toString();
        }
    }
}
