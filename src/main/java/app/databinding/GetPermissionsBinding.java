/*
 * Wraps the inflated permissions layout, whose root is a RelativeLayout with no child views looked
 * up, in a binding object. The one-argument inflate calls the three-argument form with no parent.
 * That form inflates the layout, attaches it only when asked, and passes the view to bind. bind
 * stores the same root in both the private rootView and the public root field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.R;

public final class GetPermissionsBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout root;

    private GetPermissionsBinding(RelativeLayout rootView, RelativeLayout root) {
        this.rootView = rootView;
        this.root = root;
    }

    @NonNull
    public static GetPermissionsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates without attaching so the parent's layout params still apply, then adds the view
     * only when attachToParent is true. When attachToParent is true, viewGroup must not be null.
     */
    @NonNull
    public static GetPermissionsBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_get_permissions, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GetPermissionsBinding bind(@NonNull View view) {
        // A null view fails here with an exception naming rootView. A non-null view that is not a
        // RelativeLayout fails at the cast instead.
        if (view != null) {
            return new GetPermissionsBinding((RelativeLayout) view, (RelativeLayout) view);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public RelativeLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
