// Stand-in for the Adobe Campaign (Neolane) push SDK (not served by any registry): the error the campaign server reports.
package com.neolane.android.v1;

public class NeolaneException extends Exception {
    public NeolaneException(String message) { super(message); }
}
