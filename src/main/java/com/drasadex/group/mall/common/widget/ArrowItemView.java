/*
 * Row view that inflates a fixed layout into itself and, when constructed, configures an avatar, a
 * title, a content text, an arrow and a divider from XML styled attributes. Each text, color and
 * size attribute is read both as a resource reference and as an inline value, and the resource
 * wins when present. Boolean attributes set the visibility of the divider, arrow and avatar, and
 * two dimension attributes set the avatar size. After construction, setters change the content or
 * the avatar image, and getters expose the child views.
 */
package com.drasadex.group.mall.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.hyphenate.easeui.widget.EaseImageView;
import com.drasadex.group.mall.R;

/**
 * 箭头Item
 */
public class ArrowItemView extends ConstraintLayout {
    private EaseImageView avatar;
    private TextView tvTitle;
    private ImageView ivArrow;

    private View root, viewDivider;


    private String title;
    private int titleColor;
    private float titleSize;


    private TextView tvContent;
    /**
     * Holds whichever string was last passed to setContent or setContentHint, so it may be a hint
     * rather than shown text.
     */
    private String content;
    private int contentColor;
    private float contentSize;
    private int avatarSrcResId;


    public void setContent(String content) {
        this.content = content;
        tvContent.setText(content);
    }

    /**
     * Sets the hint rather than the text, yet overwrites the same content field as setContent.
     */
    public void setContentHint(String content) {
        this.content = content;
        tvContent.setHint(content);
    }

    public void setAvatarSrcResId(int avatarSrcResId) {
        this.avatarSrcResId = avatarSrcResId;
        avatar.setImageResource(this.avatarSrcResId);
    }

    //---------------------------------构造函数--------------------------------------------------------------
    public ArrowItemView(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so init runs on
        // every path, with attrs possibly null.
        this(context, null);
    }

    public ArrowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ArrowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    public void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below find them.
        root = LayoutInflater.from(context).inflate(R.layout.demo_layout_item_arrow, this);
        avatar = findViewById(R.id.avatar);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        ivArrow = findViewById(R.id.iv_arrow);
        viewDivider = findViewById(R.id.view_divider);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowItemView);

        // -1 means the attribute is not a resource reference; when it is one, the string is
        // reloaded by id, otherwise the inline value is kept, which is null if the attribute is
        // absent.
        int titleresId = a.getResourceId(R.styleable.ArrowItemView_aivTitle, -1);
        title = a.getString(R.styleable.ArrowItemView_aivTitle);
        if (titleresId != -1) {
            title = getContext().getString(titleresId);
        }

        tvTitle.setText(title);

        int titleColorresId = a.getResourceId(R.styleable.ArrowItemView_aivTitleColor, -1);
        // Falls back to the common black text color when the attribute is not set.
        titleColor = a.getColor(R.styleable.ArrowItemView_aivTitleColor, ContextCompat.getColor(getContext(), R.color.em_color_common_text_black));
        if (titleColorresId != -1) {
            titleColor = ContextCompat.getColor(getContext(), titleColorresId);
        }
        tvTitle.setTextColor(titleColor);

        int titleSizeresId = a.getResourceId(R.styleable.ArrowItemView_aivTitleSize, -1);
        // Falls back to 14sp converted to pixels, e.g. 42px at a scaled density of 3.0.
        titleSize = a.getDimension(R.styleable.ArrowItemView_aivTitleSize, sp2px(getContext(), 14));
        if (titleSizeresId != -1) {
            titleSize = getResources().getDimension(titleSizeresId);
        }
        // The size is applied straight to the text paint, in pixels.
        tvTitle.getPaint().setTextSize(titleSize);

        ///----------------------------------content-----------------------------------------
        int contentresId = a.getResourceId(R.styleable.ArrowItemView_aivContent, -1);
        content = a.getString(R.styleable.ArrowItemView_aivContent);
        if (contentresId != -1) {
            content = getContext().getString(contentresId);
        }

        tvContent.setText(content);

        int contentColorresId = a.getResourceId(R.styleable.ArrowItemView_aivContentColor, -1);
        contentColor = a.getColor(R.styleable.ArrowItemView_aivContentColor, ContextCompat.getColor(getContext(), R.color.em_color_common_text_gray));
        if (contentColorresId != -1) {
            contentColor = ContextCompat.getColor(getContext(), contentColorresId);
        }
        tvContent.setTextColor(contentColor);

        int contentSizeresId = a.getResourceId(R.styleable.ArrowItemView_aivContentSize, -1);
        contentSize = a.getDimension(R.styleable.ArrowItemView_aivContentSize, sp2px(getContext(), 14));
        if (contentSizeresId != -1) {
            contentSize = getResources().getDimension(contentSizeresId);
        }
        // contentSize is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);


        // 是否显示分割线
        boolean isShwDivider=a.getBoolean(R.styleable.ArrowItemView_aivShowDivider,true);
        if (isShwDivider){
            viewDivider.setVisibility(VISIBLE);
        }else {
            viewDivider.setVisibility(GONE);
        }
        // 是否显示箭头
        boolean isShowArrow=a.getBoolean(R.styleable.ArrowItemView_aivShowArrow,true);
        if (isShowArrow){
            ivArrow.setVisibility(VISIBLE);
        }else {
            ivArrow.setVisibility(GONE);
        }
        // 是否显示头像
        boolean isShowAvatar=a.getBoolean(R.styleable.ArrowItemView_aivShowAvatar,false);
        if (isShowAvatar){
            avatar.setVisibility(VISIBLE);
        }else {
            avatar.setVisibility(GONE);
        }

        int avatarResId = a.getResourceId(R.styleable.ArrowItemView_aivAvatarSrc, -1);
        if (avatarResId != -1) {
            avatar.setImageResource(avatarResId);
        }

        //-----------------------------头像高度、宽度-------------------------------------------

        int avatarheightResId = a.getResourceId(R.styleable.ArrowItemView_aivAvatarHeight, -1);
        // 0 is the default when the attribute is absent, and below it means wrap content.
        float avatarheight = a.getDimension(R.styleable.ArrowItemView_aivAvatarHeight, 0);
        if (avatarheightResId != -1) {
            avatarheight = getResources().getDimension(avatarheightResId);
        }

        int avatarWidthResId = a.getResourceId(R.styleable.ArrowItemView_aivAvatarWidth, -1);
        float avatarWidth = a.getDimension(R.styleable.ArrowItemView_aivAvatarWidth, 0);
        if (avatarWidthResId != -1) {
            avatarWidth = getResources().getDimension(avatarWidthResId);
        }

        // Recycled once every attribute has been read; the TypedArray must not be used after this.
        a.recycle();

        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        // The params object is changed in place before the first layout; the cast truncates, so
        // 40.7px becomes 40.
        params.height = avatarheight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) avatarheight;
        params.width = avatarWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) avatarWidth;

    }


    public TextView getTvContent() {
        return tvContent;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public EaseImageView getAvatar() {
        return avatar;
    }

    public ImageView getIvArrow() {
        return ivArrow;
    }

    /**
     * Converts scale-independent pixels using the display metrics, which include the font scale;
     * e.g. 14sp at a scaled density of 2.0 gives 28.0.
     */
    public static float sp2px(Context context, float val) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, val, context.getResources().getDisplayMetrics());

    }
}
