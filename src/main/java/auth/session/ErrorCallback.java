/*
 * Callback that reports a failed session operation along with the Gamebase exception.
 */
package auth.session;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface ErrorCallback {
	public void onFailure(AuthSession session, GamebaseException e);
}
