/* Stand-in for the Facebook SDK 3 login behaviours (see Session); the stand-in has no login UI. */
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
