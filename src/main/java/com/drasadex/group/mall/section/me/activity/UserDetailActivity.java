/*
 * Shows and edits the user's own profile. The extras from actionStart fill the nickname and avatar
 * at once, then load, called on every onResume, fills all six rows from the server. Every edit
 * path (the text dialog, the gender list, the region picker, or an uploaded image) ends in save.
 * save sends a single field and on success calls load, so the rows always show what the server
 * stored, not what was typed. Profile reads and saves share subscriptions, which is cleared in
 * onDestroy.
 */
package com.drasadex.group.mall.section.me.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.common.library.base.BaseActivity;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.GlideEngine;
import com.common.library.util.ToastUtils;
import com.common.library.util.glide.ImageUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.widget.ArrowItemView;
import com.drasadex.group.mall.ui.AlterLepaiActivity;
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean;
import com.drasadex.group.mall.ui.net.ApiInterface;
import com.drasadex.group.mall.ui.utils.PageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * The user's own profile from v1/member: avatar, nickname, Lepai ID, gender, region and signature.
 * Each edit is saved with v1/member/detail and the profile is read again.
 */
public class UserDetailActivity extends BaseActivity {
    /**
     * Collects profile reads and field saves so onDestroy can end them all together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Bound once in initView. The listeners and load both use them, so initView must run before
     * either.
     */
    private ArrowItemView itemAvatar, itemNickname, itemLepai, itemGender, itemRegion, itemSignature;

    /**
     * The caller may pass empty strings when it has no user yet. The nickname row then starts
     * blank until load returns.
     */
    public static void actionStart(Context context, String nickname, String avatar) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected String title() {
        return "个人信息";
    }

    @Override
    protected void initView() {
        itemAvatar = findViewById(R.id.item_user_avatar);
        itemNickname = findViewById(R.id.item_user_nickname);
        itemLepai = findViewById(R.id.item_user_lepai);
        itemGender = findViewById(R.id.item_user_gender);
        itemRegion = findViewById(R.id.item_user_region);
        itemSignature = findViewById(R.id.item_user_signature);
        // These early values only cover the wait for the first reply, because load overwrites both
        // rows.
        itemNickname.setContent(getIntent().getStringExtra("nickname"));
        ImageUtils.loadImage(getIntent().getStringExtra("avatar"), R.drawable.ease_default_avatar, itemAvatar.getAvatar());
        // The region picker's city data (assets/city.json), read once on a thread of its own.
        PageUtils.Companion.getMHandler().sendEmptyMessage(PageUtils.MSG_LOAD_DATA);
    }

    @Override
    protected void initListener() {
        super.initListener();
        itemAvatar.setOnClickListener(v -> pickAvatar());
        // The second argument is the key v1/member/detail receives. The dialog starts from the
        // row's current text.
        itemNickname.setOnClickListener(v -> edit("修改昵称", "nickname", itemNickname));
        itemSignature.setOnClickListener(v -> edit("个性签名", "personalized_signature", itemSignature));
        itemLepai.setOnClickListener(v -> startActivity(new Intent(this, AlterLepaiActivity.class)));
        // Index 0 is saved as "1" and index 1 as "2", the same codes load turns back into 男 and 女.
        itemGender.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setItems(new String[]{"男", "女"}, (dialog, which) -> save("gender", which == 0 ? "1" : "2"))
                .show());
        // Only the combined region string is saved, under the key "city". The separate province,
        // city and district values are not sent.
        itemRegion.setOnClickListener(v -> PageUtils.Companion.showPickerView(this,
                (province, city, district, region) -> save("city", region)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, for example from AlterLepaiActivity, so a
        // changed Lepai ID shows without any extra wiring.
        load();
    }

    private void load() {
        subscriptions.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).userMe()
                .compose(TransformUtils.<BaseResult<UserMeBean>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<UserMeBean>>() {
                    @Override
                    public void onSuccess(BaseResult<UserMeBean> result) {
                        UserMeBean user = result.getData();
                        // A reply without data leaves every row as it was.
                        if (user == null) return;
                        ImageUtils.loadImage(user.getIcon(), R.drawable.ease_default_avatar, itemAvatar.getAvatar());
                        itemNickname.setContent(user.getNickname());
                        itemLepai.setContent(user.getL_id());
                        // Any code other than "1" or "2", null included, shows a blank gender.
                        itemGender.setContent("1".equals(user.getGender()) ? "男" : "2".equals(user.getGender()) ? "女" : "");
                        itemRegion.setContent(user.getCity());
                        itemSignature.setContent(user.getPersonalized_signature());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(msg);
                    }
                })));
    }

    /**
     * Shared by the nickname and signature rows. field names the server key that save sends.
     */
    private void edit(String title, String field, ArrowItemView item) {
        EditText input = new EditText(this);
        // Prefilled from the row, so the user edits the current value instead of typing it again.
        input.setText(item.getTvContent().getText());
        new AlertDialog.Builder(this).setTitle(title).setView(input)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Trimmed before checking, so "  Tom " is saved as "Tom". Input made only of
                    // spaces trims to empty and is not sent.
                    String value = input.getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.show("内容不能为空");
                    } else {
                        save(field, value);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void pickAvatar() {
        // Opens the image gallery for a single image.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Nothing to upload without a pick, and get(0) below needs at least one
                        // item.
                        if (result.isEmpty()) return;
                        // The loading dialog covers only the upload. Both outcomes dismiss it
                        // before anything else happens.
                        showLoadingDialog();
                        // Setting the avatar takes two steps: the file is uploaded first, and the
                        // URL that comes back is then saved as the icon field.
                        RetrofitManager.getInstance().postFile(new File(result.get(0).getRealPath()), new RetrofitManager.onFileResultListener() {
                            @Override
                            public void onError(int code, String msg) {
                                dismissLoadingDialog();
                                ToastUtils.show(msg);
                            }

                            @Override
                            public void onsuccess(String url) {
                                dismissLoadingDialog();
                                // The avatar row changes only after this save succeeds and load
                                // reads the profile again.
                                save("icon", url);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void save(String field, String value) {
        // Each request carries one key. Picking 女, for example, sends {gender: "2"}.
        Map<String, Object> params = new HashMap<>();
        params.put(field, value);
        subscriptions.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).memberdetail(params)
                .compose(TransformUtils.<BaseResult>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        ToastUtils.show("修改成功");
                        // Reads the whole profile again instead of setting the one row, so the row
                        // shows the server's stored value.
                        load();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(msg);
                    }
                })));
    }

    @Override
    protected void onDestroy() {
        // Ends any pending load or save, so their callbacks no longer touch the rows of a finished
        // screen.
        subscriptions.clear();
        super.onDestroy();
    }
}
