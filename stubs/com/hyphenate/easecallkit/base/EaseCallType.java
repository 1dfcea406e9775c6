// Stand-in for the call kit's EaseCallType: the kinds of call (one-to-one voice or video, a group's conference); code is what call records carry.
package com.hyphenate.easecallkit.base;

public enum EaseCallType {
    SINGLE_VOICE_CALL(1),
    SINGLE_VIDEO_CALL(2),
    CONFERENCE_CALL(3);

    public final int code;

    EaseCallType(int code) {
        this.code = code;
    }
}
