/*
 * Scans QR codes with the camera view, and can also pass one image picked from the gallery to
 * decodeQRCode. The camera and scanning start in onStart, the camera stops in onStop, and the view
 * is released in onDestroy. A scan result is vibrated on and parsed as "id&kind": kind "member"
 * opens the add-friend screen unless the id is the current user, and any other kind opens the
 * add-group screen. Brightness callbacks add or remove a dark-environment hint in the scan box
 * text.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.os.Vibrator

import com.bdy.zxing.core.QRCodeView
import com.common.library.base.BaseActivity
import com.common.library.util.GlideEngine
import com.common.library.util.ToastUtils
import com.common.library.util.ime.bar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R

import kotlinx.android.synthetic.main.act_scan.*

class ScanAct : BaseActivity(), QRCodeView.Delegate {

    override fun getLayoutResId(): Int {
        return R.layout.act_scan
    }

    // Tracks what the torch button last requested; starts off.
    private var isFlashLight = false

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(R.color.gray_state1)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.gray_state1)
                .init()
    }

    override fun initView() {
        zxingview.showScanRect()
        zxingview.setDelegate(this)
        // Defaults to 0 when the launcher passes no type extra.
        type = intent.getIntExtra("type", 0)
    }

    override fun title(): String {
        return "扫一扫"
    }

    private var type = 0
    // Restarting both here, paired with stopCamera in onStop, resumes scanning whenever the screen
    // becomes visible again.
    override fun onStart() {
        super.onStart()
        zxingview.startCamera()
        zxingview.startSpot()
    }

    override fun initListener() {
        super.initListener()
        ivBack.setOnClickListener {
            finish()
        }
        icSplashLight.setOnClickListener {
            if (isFlashLight) {
                zxingview.closeFlashlight()
                isFlashLight = false
            } else {
                zxingview.openFlashlight()
                isFlashLight = true
            }
        }
        // Allows one image only, with no camera button and no crop; the first result's realPath is
        // decoded, and an empty path shows a toast instead.
        icBarPic.setOnClickListener {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .maxSelectNum(1) // 最大图片选择数量 int
                    .isCamera(false) // 是否显示拍照按钮 true or false
                    .isEnableCrop(false) // 是否裁剪 true or false
                    .compressQuality(60) // 图片压缩后输出质量 0~ 100
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: MutableList<LocalMedia?>?) {
                            val media = result!![0]
                            if (!TextUtils.isEmpty(media!!.realPath))
                                zxingview.decodeQRCode(media!!.realPath)
                            else
                                ToastUtils.show("选择的图片不能超过50M")
                        }

                        override fun onCancel() {
                        }
                    })
        }
    }


    // Scanning stops first. No text (null, or the literal text "null") restarts the camera and
    // scanning and keeps the screen open.
    // Every other path ends in finish().
    override fun onScanQRCodeSuccess(result: String?) {
        Log.e("shit", "onScanQRCodeSuccess: $result")
        vibrate()
        zxingview.stopSpot()
        // The "null" comparison is case-sensitive, so only lowercase "null" counts as no text.
        if (result == null || result.equals("null", false)) {
            zxingview.startCamera()
            zxingview.startSpot()
            return
        } else
            if (!result!!.contains("&")) {
                ToastUtils.show("二维码格式错误")
            } else {
                // For example, "u12&member" splits into ["u12", "member"] and takes the friend
                // branch, while "g7&group" opens the add-group screen with "g7"; any parts after
                // the second are ignored.
                val split = result.split("&")
                if (split[1] == "member") {
                    // Scanning your own code shows a toast and closes the screen without opening
                    // the add-friend screen.
                    if (split[0] == DemoHelper.getInstance().currentLoginUser) {
                        // "添加好友"
                        ToastUtils.show("不能添加自己为好友")
                        finish()
                        return
                    } else {
                        AddFriendInfoActivity.forwardAdd(this@ScanAct, split[0], 4)
                    }
                } else {
                    AddGroupActivity.forwardAdd(this, split[0])
                }
            }
        finish()
    }

    // Dark: the hint is appended only if absent. Bright: the text is cut at the hint's first
    // occurrence, so "Align\nhint" becomes "Align", and anything after the hint is also dropped.
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态
        var tipText = zxingview.scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                tipText += ambientBrightnessTip
                zxingview.getScanBoxView().setTipText(tipText)
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                zxingview.getScanBoxView().setTipText(tipText)
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onStop() {
        // Stopped before super.onStop so the camera is released while the view is still attached.
        zxingview.stopCamera()
        super.onStop()
    }


    override fun onDestroy() {
        zxingview.onDestroy()
        super.onDestroy()
    }

    private fun vibrate() {
        val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200)
    }
}
