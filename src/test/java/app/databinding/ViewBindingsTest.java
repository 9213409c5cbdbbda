/*
 * Inflates each view binding with a LayoutInflater from a Robolectric activity and checks that
 * every bound field is found. It also checks that the root field matches getRoot(), and that
 * inflating with attach set to true adds the root to the given parent. Finally, bind on a view
 * lacking the layout's children must throw a NullPointerException naming a missing id.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each binding inflates its layout and finds every view it binds (a missing id throws). */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    private LayoutInflater inflater;
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the inflater gets a
        // live, themed context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        inflater = LayoutInflater.from(activity);
    }

    @Test
    public void webBrowserLayoutHasEveryBoundView() {
        WebBrowserBinding b = WebBrowserBinding.inflate(inflater);
        assertNotNull(b.webView);
        assertNotNull(b.backButton);
        assertNotNull(b.closeButtonImage);
        assertNotNull(b.titleView);
        assertSame(b.getRoot(), b.root);
        // The web view must be a direct child of the bound webViewParent.
        assertSame(b.webViewParent, b.webView.getParent());
    }

    @Test
    public void webPopupLayoutHasEveryBoundView() {
        WebPopupBinding b = WebPopupBinding.inflate(inflater);
        assertNotNull(b.webView);
        assertNotNull(b.navigationBar);
        assertNotNull(b.closeButton);
        assertSame(b.getRoot(), b.root);
    }

    @Test
    public void memberLoginAndPermissionsLayoutsBind() {
        MemberWebviewLoginBinding login = MemberWebviewLoginBinding.inflate(inflater);
        assertNotNull(login.webView);
        assertNotNull(login.closeButton);
        assertNotNull(login.dummyBackButtonSpace);
        FrameLayout parent = new FrameLayout(activity);
        GetPermissionsBinding permissions = GetPermissionsBinding.inflate(inflater, parent, true);
        // With attach set to true, the inflated root becomes the parent's first child.
        assertSame(parent.getChildAt(0), permissions.getRoot());
    }

    @Test
    public void bindingAViewWithoutTheIdsNamesTheMissingOne() {
        try {
            // An empty RelativeLayout holds none of the layout's ids, so the lookup must fail.
            WebPopupBinding.bind(new RelativeLayout(activity));
            fail("bound a view without the layout's children");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Missing required view with ID: "));
            // The message ends with the resource name of the id it failed on, here id/back_button.
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("id/back_button"));
        }
    }
}
