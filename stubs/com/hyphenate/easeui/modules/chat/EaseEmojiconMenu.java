// Stand-in for the UI kit's EaseEmojiconMenu: the emoji panel; a tap puts the emoji's text into the input box.
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

public class EaseEmojiconMenu extends ScrollView {
    private final GridLayout grid;
    private EditText target;

    public EaseEmojiconMenu(Context context) {
        super(context);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
    }

    void setTarget(EditText target) {
        this.target = target;
    }

    /** Adds the group's emojis to the panel: their icon, or their text when the icon is 0. */
    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (EaseEmojicon emoji : group.getEmojiconList()) {
            View view;
            if (emoji.getIcon() != 0) {
                ImageView image = new ImageView(getContext());
                image.setImageResource(emoji.getIcon());
                view = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(emoji.getEmojiText());
                text.setGravity(Gravity.CENTER);
                view = text;
            }
            view.setOnClickListener(v -> {
                if (target != null && emoji.getEmojiText() != null) {
                    target.getText().insert(Math.max(0, target.getSelectionStart()), emoji.getEmojiText());
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            lp.height = size;
            grid.addView(view, lp);
        }
    }
}
