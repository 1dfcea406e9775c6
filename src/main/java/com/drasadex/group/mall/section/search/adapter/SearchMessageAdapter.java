/*
 * Binds chat messages found by a search into history rows. Each row shows the time, a name, a
 * failed-send marker and a text summary of the message with the current keyword highlighted. The
 * keyword is held on the adapter and read by every holder when its row binds. Each row's text is
 * set in a posted task, because shortening it needs the message view's measured width.
 */
package com.drasadex.group.mall.section.search.adapter;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.hyphenate.easeui.utils.EaseEditTextUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseImageView;
import com.drasadex.group.mall.R;

import java.util.Date;

/**
 * 搜索消息的适配器
 */
public class SearchMessageAdapter extends EaseBaseRecyclerViewAdapter<EMMessage> {
    /**
     * Search term shared by all rows. It is null until setKeyword runs, and it is passed as it is
     * to the shorten and highlight helpers.
     */
    private String keyword;

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, since RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.demo_item_row_chat_history, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Only rows bound after this call use the new keyword. Rows already on screen keep their text
     * until they are bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private class MessageViewHolder extends ViewHolder<EMMessage> {
        private EaseImageView avatar;
        private TextView name;
        private TextView time;
        private ImageView msg_state;
        private TextView mentioned;
        private TextView message;

        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            avatar = findViewById(R.id.avatar);
            name = findViewById(R.id.name);
            time = findViewById(R.id.time);
            msg_state = findViewById(R.id.msg_state);
            mentioned = findViewById(R.id.mentioned);
            message = findViewById(R.id.message);
        }

        @Override
        public void setData(EMMessage item,  int position) {
            EMMessage.ChatType chatType = item.getChatType();
            // getMsgTime is in milliseconds since the epoch, which is the unit Date expects; the
            // utility formats it for display.
            time.setText(EaseDateUtils.getTimestampString(mContext, new Date(item.getMsgTime())));

            // Group and chat room rows always name the sender. One-to-one rows use getFrom for
            // sent messages and getTo for received ones.
            if (chatType == EMMessage.ChatType.GroupChat || chatType == EMMessage.ChatType.ChatRoom) {
                name.setText(item.getFrom());
                //群组消息
            } else {
                if (item.direct() == EMMessage.Direct.SEND) {
                    //发送的消息
                    name.setText(item.getFrom());
                } else {
                    //接收的消息
                    name.setText(item.getTo());
                }
            }

            // The marker appears only for outgoing messages whose status is FAIL. Otherwise it is
            // set back to GONE, because recycled holders would keep the previous row's visibility.
            if (item.direct() == EMMessage.Direct.SEND && item.status() == EMMessage.Status.FAIL) {
                //消息发送方,并且发送失败
                msg_state.setVisibility(View.VISIBLE);
            } else {
                msg_state.setVisibility(View.GONE);
            }

            // The summary goes through emoji conversion and is then flattened to a plain String,
            // so only the keyword spans added below remain.
            final String content = EaseSmileUtils.getSmiledText(mContext,
                    EaseCommonUtils.getMessageDigest(item, mContext)).toString();

            // Posted so it runs after layout, when getWidth returns the real width. Run directly
            // during binding, a fresh view could still report zero.
            message.post(() -> {
                String contentText = EaseEditTextUtils.
                        ellipsizeString(message, content, keyword, message.getWidth());
                SpannableStringBuilder span = EaseEditTextUtils
                        .highLightKeyword(mContext, contentText, keyword);
                // When the highlight helper returns null, the full unshortened content is shown
                // instead.
                if (span != null) {
                    message.setText(span);
                } else {
                    message.setText(content);
                }
            });
        }
    }
}
