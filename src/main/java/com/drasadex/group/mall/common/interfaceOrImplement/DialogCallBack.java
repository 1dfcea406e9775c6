/*
 * Handles a dialog button tap, with the dialog and which button.
 */
package com.drasadex.group.mall.common.interfaceOrImplement;

import android.content.DialogInterface;

public interface DialogCallBack {
    void onClick(DialogInterface dialog, int which);
}
