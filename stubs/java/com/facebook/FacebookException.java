// Stand-in for the Facebook SDK login (not the library itself): a login failure.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
