package app.session;

/**
 * Singleton class that holds the current session state.
 *
 * <p>The instance is created lazily with double-checked locking.
 */
public final class SessionState {
    /**
     * volatile is needed for double-checked locking, so that no thread sees a partly constructed
     * instance.
     */
    public static volatile SessionState instance;

    /**
     * Returns the singleton instance of SessionState.
     *
     * <p>This method uses double-checked locking for thread safety and lazy initialization.
     *
     * @return The singleton instance of SessionState
     */
    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                // Checking again inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }
        return instance;
    }

    /**
     * The connection status of the session.
     */
    public int status = -1;

    /**
     * Flag indicating whether the session is currently running.
     */
    public volatile boolean running = false;

    public long startTime;

    /**
     * Connection time set by {@link ConnectCallback}.
     */
    public long connectTime;

    public long endTime;
}
