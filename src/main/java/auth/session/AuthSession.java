package auth.session;

/**
 * The connection to the Gamebase WebSocket gateway. The listener reports connect, disconnect,
 * incoming messages and errors.
 */
public interface AuthSession {
	public static interface AuthListener {
		void onConnected(AuthSession session);
		void onDisconnected(AuthSession session, int code, String reason);
		void onMessage(AuthSession session, String message);
		void onError(AuthSession session, Exception e);
	}
	
	public boolean isConnected();
	public void disconnect();
	public void send(String message);
	public String getName();
	public void connect(String url, long timeout);
	public String getUrl();
	public void setListener(AuthListener listener);
}
