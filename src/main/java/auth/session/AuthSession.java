package auth.session;

/**
 * Session state for a signed-in user. The listener reports login, logout, thrown exceptions and
 * coded errors.
 */
public interface AuthSession {
	public static interface AuthListener {
		void onLogin(AuthSession session, String playerId);
		void onLogout(AuthSession session);
		void onException(AuthSession session, Exception e);
		void onError(AuthSession session, int code, String message);
	}
	
	public boolean isLoggedIn();
	public void logout();
	public String getUserId();
	public void setUserId(String userId);
	public void setToken(String token, long expiresAt);
	public String getAccessToken();
	public void setListener(AuthListener listener);
}
