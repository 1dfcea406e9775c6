// Stand-in for the UI kit's OnRecallMessageResultListener: the outcome of EaseChatLayout.recallMessage.
package com.hyphenate.easeui.modules.chat.interfaces;

import com.hyphenate.chat.EMMessage;

/** Called on the main thread. */
public interface OnRecallMessageResultListener {
    void recallSuccess(EMMessage message);

    void recallFail(int code, String errorMsg);
}
