/*
 * Forwards the login state to CerberusManager's session flag; post and setLoggedIn make the same
 * call.
 */
package app.flags;

/**
 * Publishes the login state: the request monitor tags its session logs with it.
 */
public final class LoginStateBus {
    private LoginStateBus() {
    }

    public static void setLoggedIn(boolean loggedIn) {
        CerberusManager.INSTANCE.setSessionFlag(loggedIn);
    }

    public static void post(boolean loggedIn) {
        setLoggedIn(loggedIn);
    }
}
