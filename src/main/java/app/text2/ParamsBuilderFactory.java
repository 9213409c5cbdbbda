package app.text2;

import android.text.PrecomputedText;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Makes the platform builder of PrecomputedText.Params (API 29 and later) for a paint; the
 * caller sets break strategy, hyphenation and direction on it.
 */
@RequiresApi(29)
final class ParamsBuilderFactory {
    private ParamsBuilderFactory() {
    }

    @NonNull
    static PrecomputedText.Params.Builder create(@NonNull TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
