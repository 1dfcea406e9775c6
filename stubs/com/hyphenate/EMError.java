// Stand-in for the Hyphenate SDK's EMError: the error codes its callbacks report.
package com.hyphenate;

/**
 * The IM service answers with the same codes, so a server code is passed on as it is.
 */
public final class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int GENERAL_ERROR = 1;
    /** The IM server could not be reached or answered something unreadable. */
    public static final int NETWORK_ERROR = 2;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    /** Wrong password; the app shows its own "authentication failed" text for it. */
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_NOT_FOUND = 204;
    /** The receiver has blacklisted the sender. */
    public static final int USER_PERMISSION_DENIED = 210;
    /** The sender is muted in the group. */
    public static final int USER_MUTED = 215;
    public static final int MESSAGE_INVALID = 500;
    public static final int MESSAGE_RECALL_TIME_LIMIT = 504;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;

    private EMError() {
    }
}
