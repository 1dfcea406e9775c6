// Stand-in for the UI kit's EaseChatRow: the view of one message in the chat list, filled in by subclasses.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * A subclass inflates its layout into the row (onInflateView), finds its views (onFindViewById)
 * and shows the message (onSetUpView, at each bind). The row itself finds the view with id
 * "bubble" (bubbleLayout) and, if the layout has one, the avatar "iv_userhead".
 */
public abstract class EaseChatRow extends LinearLayout {
    protected final Context context;
    protected final LayoutInflater inflater;
    /** The message shown; null until the first bind (or set by the 4-argument constructor). */
    protected EMMessage message;
    protected int position;
    /** Whether the sent (right) layout is used; the same as isSender(). */
    protected boolean showSenderType;
    protected View bubbleLayout;
    private final boolean isSender;
    private final ImageView avatarView;

    public EaseChatRow(Context context, boolean isSender) {
        super(context);
        this.context = context;
        this.isSender = isSender;
        this.showSenderType = isSender;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onInflateView();
        bubbleLayout = findViewById(R.id.bubble);
        avatarView = findViewById(R.id.iv_userhead);
        onFindViewById();
    }

    public EaseChatRow(Context context, EMMessage message, int position, Object adapter) {
        this(context, message.direct() == EMMessage.Direct.SEND);
        this.message = message;
        this.position = position;
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    /** Shows a message: the avatar of its sender, then the subclass's part. */
    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        // Only the avatar is set here before the subclass's part; the kit's row also sets the
        // message time and the sender's nickname at this point.
        if (avatarView != null) {
            EaseUserUtils.setUserAvatar(context, message.getFrom(), avatarView);
        }
        onSetUpView();
    }

    public boolean isSender() {
        return isSender;
    }

    public View getBubbleView() {
        return bubbleLayout;
    }

    public View getAvatarView() {
        return avatarView;
    }
}
