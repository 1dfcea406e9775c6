/*
 * Shows a drop-down popup menu with four entries, each of which starts a different screen from the
 * context it was built with and then closes the popup. The constructor inflates the layout, sizes
 * the window to its content and wires every entry, so the menu is ready as soon as it is
 * constructed. The scan entry first asks for the camera permission and opens the scan screen and
 * closes the menu only once that is granted. Showing as a drop-down uses absolute placement on API
 * 24 and the platform default on every other level.
 */
package com.drasadex.group.mall.common.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.library.util.ToastUtils;
import com.common.library.util.permissions.XXPermissions;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.group.activity.GroupPrePickActivity;
import com.drasadex.group.mall.ui.AddFriendActivity;
import com.drasadex.group.mall.ui.MineBarActivity;
import com.drasadex.group.mall.ui.ScanAct;

public class PupupMenu extends PopupWindow {
    private TextView tvChatGroup;
    private TextView tvAddFriend;
    private TextView tvScan;
    private TextView tvMineBar;

    public PupupMenu(Context context) {
        super(context);
        init(context);
    }
    /**
     * The inflate uses a null parent because the popup has no view hierarchy to attach to yet; the
     * transparent background together with outside-touchable and focusable lets a tap outside the
     * menu, or the back key, dismiss it.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_main_tab_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        tvChatGroup = view.findViewById(R.id.tvChatGroup);
        tvAddFriend = view.findViewById(R.id.tvAddFriend);
        tvScan = view.findViewById(R.id.tvScan);
        tvMineBar = view.findViewById(R.id.tvMineBar);

        tvChatGroup.setOnClickListener(v -> {
            GroupPrePickActivity.actionStart(context);
            dismiss();
        });
        tvAddFriend.setOnClickListener(v -> {
            context.startActivity(new Intent(context, AddFriendActivity.class));
            dismiss();
        });
        // If the camera permission is refused the menu stays open and only a toast is shown, so
        // the user can tap the entry again and get a fresh request.
        tvScan.setOnClickListener(v -> XXPermissions.with(context).permission("android.permission.CAMERA")
                .request((permissions, allGranted) -> {
                    if (allGranted) {
                        Intent intent = new Intent(context, ScanAct.class);
                        intent.putExtra("type", 0);
                        context.startActivity(intent);
                        dismiss();
                    } else {
                        ToastUtils.show("权限被拒绝");
                    }
                }));
        tvMineBar.setOnClickListener(v -> {
            // The bar screen is started through its companion helper rather than an explicit
            // Intent, and the menu is closed right after, as with the other entries.
            MineBarActivity.Companion.actionStart(context);
            dismiss();
        });
    }
    @Override
    public void showAsDropDown(View parent) {
        // Work around the dropdown position issue on API 24
        if (Build.VERSION.SDK_INT == 24) {
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            // Places the popup in window coordinates, with a fixed x of 30 pixels and a y just
            // under the anchor's bottom edge; for example, an anchor whose top is at y 200 with a
            // height of 48 puts the popup's top at 248.
            showAtLocation(parent, Gravity.NO_GRAVITY, 30, location[1] + parent.getHeight());
        } else {
            super.showAsDropDown(parent);
        }
    }
}
