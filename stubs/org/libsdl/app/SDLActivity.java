// Stand-in for the SDL engine's Java side (org.libsdl.app.SDLActivity): the Activity that the
// game activity extends. The engine itself (native library, drawing surface, input) is not
// rebuilt: this keeps the current activity for getContext() and puts up an empty layout where
// the engine's surface would be.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class SDLActivity extends Activity {
    private static SDLActivity mSingleton;

    /** The activity the engine currently runs in; null before the first onCreate. */
    public static Context getContext() {
        return mSingleton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onDestroy() {
        if (mSingleton == this) {
            mSingleton = null;
        }
        super.onDestroy();
    }
}
