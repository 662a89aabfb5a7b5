/*
 * Keeps a reason string alongside the error code and message passed to FirebaseAuthException.
 */
package com.google.firebase.auth;

public final class FirebaseAuthPasswordDoesNotMeetRequirementsException extends FirebaseAuthException {
    private final String d;

    public FirebaseAuthPasswordDoesNotMeetRequirementsException(String errorCode, String errorMessage, String reason) {
        super(errorCode, errorMessage);
        this.d = reason;
    }
}
