/* Stand-in for the Facebook SDK 3 exception for a refused login (see Session). */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
