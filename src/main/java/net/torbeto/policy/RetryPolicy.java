package net.torbeto.policy;

import app.flags.CerberusManager;
import app.log.SessionLog;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class RetryPolicy {
    /**
     * Retries on any HTTP status of 400 or more, even when a throwable is present; otherwise
     * IOExceptions are never retried, and other failures are retried only when the log carries an
     * error domain.
     */
    public boolean shouldRetry(CerberusManager manager, SessionLog sessionLog, Throwable throwable) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(sessionLog, "sessionLog");
        Number httpResponseStatusCode = sessionLog.getHttpResponseStatusCode();
        boolean retry = false;
        // A missing status code counts as 0, so it never triggers the status-based retry.
        if ((httpResponseStatusCode == null ? 0 : httpResponseStatusCode.intValue()) >= 400) {
            return true;
        }
        if (throwable instanceof IOException) {
            return false;
        }
        if (sessionLog.getErrorDomain() != null) {
            retry = true;
        }
        return retry;
    }
}
