/*
 * Callback interface passing back one boolean saying whether an update is needed.
 */
package com.drasadex.group.mall.section;

public interface OnContactResultListener {
    void onResult(boolean needUpdate);
}
