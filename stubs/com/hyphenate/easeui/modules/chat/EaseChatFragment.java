// Stand-in for the UI kit fork's EaseChatFragment: a chat screen with one user or group, whose hooks
// a subclass overrides to decide what sending, tapping and the menus do.
package com.hyphenate.easeui.modules.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.device.location.DevicePosition;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.modules.menu.EasePopupWindowHelper;
import com.hyphenate.easeui.modules.menu.MenuItemBean;
import com.hyphenate.easeui.ui.EaseLocationActivity;
import com.hyphenate.easeui.ui.FriendEvent;
import com.hyphenate.easeui.ui.base.EaseBaseFragment;
import com.hyphenate.easeui.utils.BannedSettingEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Arguments: EXTRA_CONVERSATION_ID (the peer's username or the group id) and EXTRA_CHAT_TYPE
 * (CHATTYPE_*), and for a chat history opened at a message, "history_msg_id". The view is an EaseChatLayout; initView, initListener and initData run once it
 * exists. The send button only calls onSendMenuClick: a subclass sends with
 * chatLayout.onSendMessage. The EventBus subscriptions below (friend state, group mute) work when
 * a subclass registers itself with EventBus.
 */
public class EaseChatFragment extends EaseBaseFragment {
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    protected static final int REQUEST_CODE_MAP = 1;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_SELECT_FILE = 12;

    protected EaseChatLayout chatLayout;
    protected String conversationId;
    protected int chatType = CHATTYPE_SINGLE;
    private String historyMsgId;
    private boolean friend = true;
    private boolean muted;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            conversationId = args.getString(EXTRA_CONVERSATION_ID);
            chatType = args.getInt(EXTRA_CHAT_TYPE, CHATTYPE_SINGLE);
            historyMsgId = args.getString("history_msg_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chatLayout = new EaseChatLayout(requireContext());
        return chatLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        chatLayout.init(this, conversationId, chatType);
        chatLayout.getChatMessageListLayout().setHistoryMsgId(historyMsgId);
    }

    public void initListener() {
    }

    /** Shows the messages and applies isFriend(). */
    public void initData() {
        chatLayout.getChatMessageListLayout().refreshToLatest();
        setFriend(isFriend());
    }

    /** Whether the peer may be messaged; true here. */
    public boolean isFriend() {
        return friend;
    }

    /** Records whether the peer is still a friend; if not, the input box says so. */
    public void setFriend(boolean friend) {
        this.friend = friend;
        updateInput();
    }

    /** Posted by the app after each friend check of a one-to-one chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        if (chatType == CHATTYPE_SINGLE) {
            setFriend(event.isFriend);
        }
    }

    /** Posted by the app when the group is all muted (1) or not (0): the input box locks. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannedSettingEvent(BannedSettingEvent event) {
        muted = event.type == 1;
        updateInput();
    }

    private void updateInput() {
        if (chatLayout != null && isAdded()) {
            chatLayout.getChatInputMenu().setState(muted, getString(R.string.ease_all_muted),
                    friend ? null : getString(R.string.ease_not_friend));
        }
    }

    /** The send button; the text is still in the box. */
    public void onSendMenuClick(String content) {
    }

    /** The "+" button: opens or closes the action panel. */
    public void onExtMenuClick(View v) {
        chatLayout.getChatInputMenu().toggleExtendMenu();
    }

    /** An action of the panel: pictures, video, file, location, and the red packet and transfer hooks. */
    public void onChatExtendMenuItemClick(View view, int itemId) {
        if (itemId == R.id.extend_item_take_picture) {
            selectPicFromCamera();
        } else if (itemId == R.id.extend_item_picture) {
            selectPicFromLocal();
        } else if (itemId == R.id.extend_item_video) {
            selectVideoFromLocal();
        } else if (itemId == R.id.extend_item_file) {
            selectFileFromLocal();
        } else if (itemId == R.id.extend_item_location) {
            startMapLocation();
        } else if (itemId == R.id.extend_item_red) {
            if (chatType == CHATTYPE_GROUP) {
                onGroupRed();
            } else {
                onChatRed();
            }
        } else if (itemId == R.id.extend_item_bill) {
            onChatBill();
        }
    }

    /** Takes a photo with the camera app and sends it. */
    public void selectPicFromCamera() {
        // No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail Bitmap in the
        // "data" extra, which onActivityResult saves as a JPEG in the cache; the kit's fragment
        // passes a file URI as EXTRA_OUTPUT and sends the full-size photo.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
    }

    protected void selectPicFromLocal() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_LOCAL);
    }

    /** Nothing here: a subclass opens its own video picker and calls chatLayout.sendVideoMessage. */
    protected void selectVideoFromLocal() {
    }

    /** Picks one of the places around the device and sends it; without a known position, says so. */
    protected void startMapLocation() {
        if (DevicePosition.current() == null) {
            Toast.makeText(requireContext(), R.string.ease_location_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(requireContext(), EaseLocationActivity.class), REQUEST_CODE_MAP);
        }
    }

    protected void selectFileFromLocal() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_CODE_SELECT_FILE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.ease_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = new File(requireContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                onChatError(0, e.getMessage());
                return;
            }
            chatLayout.sendImageMessage(Uri.fromFile(file));
        } else if (requestCode == REQUEST_CODE_LOCAL && data.getData() != null) {
            chatLayout.sendImageMessage(data.getData());
        } else if (requestCode == REQUEST_CODE_SELECT_FILE && data.getData() != null) {
            chatLayout.sendFileMessage(data.getData());
        } else if (requestCode == REQUEST_CODE_MAP) {
            chatLayout.sendLocationMessage(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0),
                    data.getStringExtra("address"));
        }
    }

    /** The red packet action in a group. */
    public void onGroupRed() {
    }

    /** The red packet action in a one-to-one chat. */
    public void onChatRed() {
    }

    /** The transfer action. */
    public void onChatBill() {
    }

    /** The menu's "collect" entry (text messages). */
    public void collectMessage(EMMessage message) {
    }

    /** True if handled; otherwise the row handles the tap. */
    public boolean onBubbleClick(EMMessage message) {
        return false;
    }

    /** True if handled; otherwise the message menu opens. */
    public boolean onBubbleLongClick(View v, EMMessage message) {
        return false;
    }

    public void onUserAvatarClick(String username) {
    }

    public void onUserAvatarLongClick(String username) {
    }

    /** Every change of the input text. */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Before the message menu opens: show or hide its entries with helper.findItemVisible. */
    public void onPreMenu(EasePopupWindowHelper helper, EMMessage message) {
    }

    /** True if handled; otherwise the kit collects, deletes or recalls. */
    public boolean onMenuItemClick(MenuItemBean item, EMMessage message) {
        return false;
    }

    /** The peer is typing (EaseChatLayout.ACTION_TYPING_BEGIN) or stopped (ACTION_TYPING_END). */
    public void onOtherTyping(String action) {
    }

    public void onMessageSuccess(EMMessage message) {
    }

    /** A send failed; shows the error. */
    public void onChatError(int code, String errorMsg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
