// Stand-in for Google Play services, which are not served here: a failed call, such as a sign-in that returned no account.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
