// Stand-in for the UI kit's EaseChatInputMenu: the chat's input area, i.e. the input row over a panel of actions or emojis.
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.hyphenate.easeui.modules.chat.interfaces.IChatExtendMenu;

/**
 * Unlike the UI kit's input menu, this stub has no voice input, so its listener has no
 * press-to-speak callback.
 */
public class EaseChatInputMenu extends LinearLayout {
    interface Listener {
        void onSendClick(String content);

        void onMoreClick(View view);

        void onExtendItemClick(View view, int itemId);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private final EaseChatPrimaryMenu primaryMenu;
    private final EaseChatExtendMenu extendMenu;
    private final EaseEmojiconMenu emojiconMenu;
    private Listener listener;
    private CharSequence hint;
    private boolean muted;

    public EaseChatInputMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        primaryMenu = new EaseChatPrimaryMenu(context);
        extendMenu = new EaseChatExtendMenu(context);
        emojiconMenu = new EaseEmojiconMenu(context);
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(emojiconMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (200 * context.getResources().getDisplayMetrics().density)));
        hideExtendContainer();
        emojiconMenu.setTarget(primaryMenu.getEditText());
        hint = primaryMenu.getEditText().getHint();
        primaryMenu.sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendClick(getContent());
            }
        });
        primaryMenu.moreButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick(v);
            }
        });
        primaryMenu.emojiButton.setOnClickListener(v -> show(emojiconMenu, emojiconMenu.getVisibility() != VISIBLE));
        extendMenu.setOnItemClickListener((v, itemId) -> {
            hideExtendContainer();
            if (listener != null) {
                listener.onExtendItemClick(v, itemId);
            }
        });
        primaryMenu.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
            }
        });
        updateButtons();
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public IChatExtendMenu getChatExtendMenu() {
        return extendMenu;
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    /** Closes the action and emoji panels. */
    public void hideExtendContainer() {
        extendMenu.setVisibility(GONE);
        emojiconMenu.setVisibility(GONE);
    }

    /** Opens the action panel, or closes it when open. */
    void toggleExtendMenu() {
        show(extendMenu, extendMenu.getVisibility() != VISIBLE);
    }

    String getContent() {
        return primaryMenu.getEditText().getText().toString();
    }

    /** While muted the text box is locked with the given hint; otherwise hint (null: the default) shows. */
    void setState(boolean muted, CharSequence mutedHint, CharSequence hint) {
        this.muted = muted;
        primaryMenu.getEditText().setEnabled(!muted);
        if (muted) {
            primaryMenu.getEditText().setText("");
        }
        primaryMenu.getEditText().setHint(muted ? mutedHint : hint != null ? hint : this.hint);
        updateButtons();
    }

    private void show(View panel, boolean show) {
        hideExtendContainer();
        if (show) {
            panel.setVisibility(VISIBLE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    private void updateButtons() {
        boolean hasText = getContent().trim().length() > 0;
        primaryMenu.sendButton.setVisibility(hasText && !muted ? VISIBLE : GONE);
        primaryMenu.moreButton.setVisibility(hasText && !muted ? GONE : VISIBLE);
    }
}
