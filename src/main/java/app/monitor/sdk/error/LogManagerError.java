/*
 * Lists the failure kinds the log manager reports and gives each a fixed message string through
 * getMessage. The switch there has a case for each of the seven constants, each returning at once,
 * so callers get one constant string per error.
 */
package app.monitor.sdk.error;

import kotlin.NoWhenBranchMatchedException;

/** Typed errors of the log manager, each with its message. */
public enum LogManagerError {
    MANAGER_ALREADY_CONFIGURED,
    MANAGER_NOT_CONFIGURED,
    PARSE_EMPTY_PARAMETERS,
    PARSE_CONFIGURATION_UNAVAILABLE,
    GENERIC_SAVE_SESSION_LOG,
    INVALID_SESSION_LOG,
    UNKNOWN_ERROR;

    public final String getMessage() {
        switch (this) {
            case MANAGER_ALREADY_CONFIGURED: return "Harbor Watch: Manager already configured";
            case MANAGER_NOT_CONFIGURED: return "Harbor Watch: Manager not configured";
            case PARSE_EMPTY_PARAMETERS: return "Harbor Watch: All Parse's configuration parameters must be provided in order to configure Manager";
            case PARSE_CONFIGURATION_UNAVAILABLE: return "Harbor Watch: Unable to retrieve Parse configuration data";
            case GENERIC_SAVE_SESSION_LOG: return "Harbor Watch: A generic error occured while saving session log";
            case INVALID_SESSION_LOG: return "Harbor Watch: Session log is invalid";
            case UNKNOWN_ERROR: return "Harbor Watch: An unknown error occurred";
        }
        // Reached only if a constant is added without a matching case, which then fails with this
        // exception instead of returning a message.
        throw new NoWhenBranchMatchedException();
    }
}
