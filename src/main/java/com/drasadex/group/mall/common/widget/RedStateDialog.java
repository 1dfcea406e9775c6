/*
 * Centered, cancelable dialog that shows the state of a red packet, who it belongs to and an
 * optional detail link, and reports taps back through OnConfirmListener. setUIState stores the
 * state code and the exclusive-recipient name and picks the image and the link visibility; the
 * click handlers in init read those same fields, so setUIState has to run before the user taps.
 * The image forwards onConfirm only for state 1 or a code outside 0, 2, 3, 4 and -1, and only when
 * no recipient other than the signed-in user is named. The detail link forwards onDetail in every
 * state except -1 and 2.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseImageView;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;

import java.text.MessageFormat;

public class RedStateDialog extends Dialog {
    private ImageView ivRedState;
    private TextView tvName;
    private TextView tvSubName;
    private TextView tvUserName;
    private TextView tvDetal;
    private EaseImageView iv_userhead;
    /**
     * State code read by both setUIState and the image click handler; setUIState gives each of 0
     * to 4 its own drawable and treats -1 specially when a refund is flagged.
     */
    private int redState = 1;  // default
    /**
     * Name of the only user allowed to claim; an empty value means no restriction, and it also
     * decides the text of the detail link.
     */
    private String zsName = "";   // default
    private boolean isSelf = false;  // default

    public RedStateDialog(Context context) {
        super(context);
        init(context);
        this.context = context;
    }

    public RedStateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedStateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface OnConfirmListener {
        void onConfirm();
        void onDetail();
    }

    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private Context context;
    /**
     * Layout params are applied after setContentView so the window spans the full width, wraps its
     * height and sits centered over a transparent background.
     */
    private void init(Context context) {
        setContentView(R.layout.dialog_red_open_state);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ivRedState = findViewById(R.id.ivRedState);
        tvName = findViewById(R.id.tvName);
        tvSubName = findViewById(R.id.tvSubName);
        tvUserName = findViewById(R.id.tvUserName);
        tvDetal = findViewById(R.id.tvDetal);
        iv_userhead = findViewById(R.id.iv_userhead);

        tvDetal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ivRedState.setOnClickListener(v -> {
            if (redState == 0) {
                return;
            } else if (redState == 2) {
                return;
            } else if (redState == -1) {
                return;
            } else if (redState == 3) {
                return;
            } else if (redState == 4) {
                return;
            }
            // Reached only for state 1 or an unhandled code; when an exclusive recipient is named
            // and is not the signed-in user the tap does nothing, so zsName "u2" with current user
            // "u1" blocks onConfirm.
            if (redState == 1 || !isSelf) {
                if (!TextUtils.isEmpty(zsName) && !zsName.equals(DemoHelper.getInstance().getCurrentUser())) {
                    return;
                }
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            } else {
                dismiss();
            }
        });
        // Unlike the image, a detail tap closes the dialog even when no listener is set; only
        // states -1 and 2 ignore it.
        tvDetal.setOnClickListener(v -> {
            if (redState == -1 || redState == 2) {
                return;
            }
            if (onConfirmListener != null) {
                onConfirmListener.onDetail();
            }
            dismiss();
        });
    }

    /**
     * avatar holds a user id that is looked up in the local user info; when found, its nickname
     * and username are used, otherwise the raw id serves as both the shown name and the avatar
     * key.
     */
    public void setUIState(int redState, String zsName, String avatar, String name, String subName, boolean serviceRefund) {
        this.zsName = zsName;
        this.redState = redState;
        EaseUser user = DemoHelper.getInstance().getUserInfo(avatar);
        tvName.setText(name);
        tvSubName.setText(subName);
        if (user != null) {
            tvUserName.setText(user.getNickname());
            EaseUserUtils.setUserAvatar(context, user.getUsername(), iv_userhead);
        } else {
            tvUserName.setText(avatar);
            EaseUserUtils.setUserAvatar(context, avatar, iv_userhead);
        }

        String username = user != null ? user.getUsername() : avatar;
        // currentUser only affects the refund case below: a refunded packet in state -1 whose
        // shown user is the signed-in user gets the not-claimable image and a hidden detail link.
        boolean currentUser = username.equals(DemoHelper.getInstance().getCurrentUser());

        if (serviceRefund && redState == -1 && currentUser) {
            ivRedState.setImageResource(R.drawable.ic_red_not_lead);
            tvDetal.setVisibility(View.INVISIBLE);
        } else {
            switch (redState) {
                case 0:
                    ivRedState.setImageResource(R.drawable.ic_red_lead_finish);
                    tvDetal.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // In state 1 a packet reserved for someone else shows the not-claimable image
                    // with the link visible, while an open or self-addressed one shows the open
                    // image and hides the link, matching the guard in the image click handler.
                    if (!TextUtils.isEmpty(zsName) && !zsName.equals(DemoHelper.getInstance().getCurrentUser())) {
                        tvDetal.setVisibility(View.VISIBLE);
                        ivRedState.setImageResource(R.drawable.ic_red_not_lead);
                    } else {
                        ivRedState.setImageResource(R.drawable.ic_red_open);
                        tvDetal.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    ivRedState.setImageResource(R.drawable.ic_red_state_not);
                    tvDetal.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    ivRedState.setImageResource(R.drawable.ic_red_state_guoqi);
                    tvDetal.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ivRedState.setImageResource(R.drawable.ic_red_state_tui);
                    tvDetal.setVisibility(View.VISIBLE);
                    break;
            }
        }


        // The link text is set in every state, even where the link was hidden above; a non-empty
        // zsName replaces the generic text with a recipient-only notice naming that user.
        if (!TextUtils.isEmpty(zsName)) {
            tvDetal.setText(MessageFormat.format("仅限{0}可领取", zsName));
        } else {
            tvDetal.setText("查看详情");
        }

    }
}
