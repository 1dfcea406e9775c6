/*
 * Bridge object exposed to a WebView's JavaScript: each @JavascriptInterface method lets page
 * script dial, copy text, read the app version, preview media, upload a picked photo, share, close
 * the page or log out. Every action runs against the Activity given at construction. Results go
 * back to the page by loading a "javascript:" URL on that activity's WebView (payEnd) or through
 * the host's BrowerView callback (takePhoto), so the host activity's type matters.
 */
package com.drasadex.group.mall.ui.mvp.event;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.common.library.net.RetrofitManager;
import com.common.library.util.GlideEngine;
import com.common.library.util.permissions.XXPermissions;
import com.common.library.util.share.ShareUtilss;
import com.common.library.util.sp.SPHelper;
import com.hyphenate.EMCallBack;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.drasadex.group.mall.DemoApplication;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.UserActivityLifecycleCallbacks;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.ui.BrowserActivity;
import com.drasadex.group.mall.ui.BrowserOriActivity;
import com.drasadex.group.mall.ui.mvp.BrowerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidtoJs {
	/**
	 * The url argument is only stored here; the methods shown take their own url parameters.
	 */
	public AndroidtoJs(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	public AndroidtoJs(Activity activity) {
		this.activity = activity;
	}
	private final Activity activity;
	private String url;
	//拨打电话
	@JavascriptInterface
	public void callPhone(String phone) {
		// The dial intent is started from the permission callback. ACTION_DIAL opens the dialer
		// with the number filled in rather than placing the call.
		XXPermissions.with(activity)
				.permission(Manifest.permission.CALL_PHONE)
				.request((grantedList, allGranted) -> {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+phone));//phone为要拨打的电话号码
					activity.startActivity(intent);
				});
	}
	//当前版本
	@JavascriptInterface
	public String version() {
		// Returns the versionName of this app's own package, or "" if the package lookup fails.
		PackageManager manager = activity.getPackageManager();
		String versionName;
		try {
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
			e.printStackTrace();
		}
		return versionName;
	}

	//复制
	@JavascriptInterface
	public void  copy(String info) {
		//获取剪贴板管理器：
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// 创建普通字符型ClipData
		ClipData mClipData = ClipData.newPlainText("Label", info);
		// 将ClipData内容放到系统剪贴板里。
		cm.setPrimaryClip(mClipData);
		// Confirms to the user after the text is placed on the clipboard.
		ToastUtils.showToast("复制成功");
	}
	// 通知用户完成支付，有结果码
	public void payEnd(int result) {
		// Not exposed to JavaScript; native code calls it to hand a payment result to the page.
		// For example, result 0 loads "javascript:payEnd('0')". BrowserOriActivity is checked
		// first. Any other host is cast to BrowserActivity, and a failed cast lands in the catch
		// and is only logged.
		try {
			// try{}里的是可能会出异常的语句，如正常运行则执行完try{}里的语句，
			//如出现异常则不执行try里面出现异常的一行及其之后的语句，直接跳到catch部分执行}catch{}里的语句。
			Log.e("shit", "payEnd: " );
			if (activity instanceof BrowserOriActivity) {
				((BrowserOriActivity) activity).getMWebView().loadUrl("javascript:payEnd('"+result+"')");
				return;
			}
			BrowserActivity instance = (BrowserActivity)activity;
			if (instance != null && instance.getMWebView() != null) {
				Log.e("shit", "payEnd:1111 " );
				instance.getMWebView().loadUrl("javascript:payEnd('"+result+"')");
			}
		} catch(Exception e) {
			Log.e("shit", "payEnd: "+e.getMessage() );
		}
	}

	/**
	 * Builds a unique-ish id from the current millisecond time, prefixed by type when given. A
	 * null type gives only the millisecond digits.
	 */
	public static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	@JavascriptInterface
	public void backHomePage() {
		// Closes only the hosting activity, which returns to whatever screen lies beneath it.
		activity.finish();
	}

	@JavascriptInterface
	public void previewVideo(String url) {
		Log.e("shit", "expandVideo: " + url);
		// This url parameter shadows the field of the same name.
		PictureSelector.create(activity)
				.externalPictureVideo(url);
	}
	@JavascriptInterface
	public void previewImage(String url) {
		Log.e("shit", "expandVideo: " + url);
		// Wraps the single URL in a one-item list so the external preview can open it at index 0.
		LocalMedia media = new LocalMedia();
		media.setPath(url);
		List<LocalMedia> list = new ArrayList<>();
		list.add(media);
		PictureSelector.create(activity)
				.themeStyle(R.style.picture_default_style)
				.loadImageEngine(GlideEngine.createGlideEngine())
				.openExternalPreview(0, list);
	}
	/**
	 * 退出登录
	 */
	@JavascriptInterface
	public void exitLogin(){
		// The logout callback may arrive off the main thread, so all UI work is posted with
		// runOnUiThread. On success the steps run in order: clear saved preferences, finish the
		// tracked activities, open LoginActivity, then finish this activity.
		DemoHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				activity.runOnUiThread(() -> {
					SPHelper.getInstance().clear();
					finishOtherActivities();
					//跳转到登陆界面
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
				});
			}

			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(() -> {
					ToastUtils.showToast("退出登陆失败");
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}
	/**
	 * 关闭所有界面
	 */
	protected void finishOtherActivities() {
		//获取管理类
		UserActivityLifecycleCallbacks lifecycleCallbacks = DemoApplication.getInstance().getLifecycleCallbacks();
		// Returns quietly when the application has no lifecycle tracker or it lists no activities.
		if (lifecycleCallbacks == null) {
			return;
		}
		List<Activity> activityList = lifecycleCallbacks.getActivityList();
		if (activityList == null || activityList.isEmpty()) {
			return;
		}
		// The loop variable shadows the activity field. Every tracked activity is finished, which
		// may include the host itself.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	@JavascriptInterface
	public void takePhoto(){
		// Opens the gallery for one image, cropped square with a draggable frame and compressed at
		// quality 60. The first result is uploaded, and the returned info is handed to the host,
		// which must implement BrowerView.
		PictureSelector.create(activity)
				.openGallery(PictureMimeType.ofImage())
				.maxSelectNum(1)
				.isEnableCrop(true)
				.withAspectRatio(1,1)
				.isDragFrame(true)
				.compressQuality(60)
				.loadImageEngine(GlideEngine.createGlideEngine())
				.forResult(new OnResultCallbackListener<LocalMedia>(){
					@Override
					public void onResult(List<LocalMedia> result) {
						// An empty real path means there is no file to upload, so a toast is shown
						// instead.
						if (!TextUtils.isEmpty(result.get(0).getRealPath())) {
							RetrofitManager.getInstance().postFile(new File(result.get(0).getRealPath()), new RetrofitManager.onFileResultListener() {
								@Override
								public void onError(int code, String error) {
									if (!TextUtils.isEmpty(error)) {
										ToastUtils.showToast(error);
									}
								}

								@Override
								public void onsuccess(String info) {
									((BrowerView) activity).onUploadSuccess(info);

								}
							});
						} else {
							ToastUtils.showToast("选择的图片太大");
						}
					}
					@Override
					public void onCancel() {

					}
				});
	}
	public static final int IMAGE_REQUEST_CODE = 0x102;                //打开相册的请求码
	private static final String IMAGE_TYPE = "image/*";

	@JavascriptInterface
	public void wxShare(String status, String title, String content, String url) {
		// Status "1" selects share mode 0 and any other value selects 1. status must be non-null
		// because equals is called on it.
		ShareUtilss.getSingleton().init(status.equals("1") ? 0 : 1).shareUrl(activity,title,content,url,R.mipmap.em_logo_uidemo);
	}
}
