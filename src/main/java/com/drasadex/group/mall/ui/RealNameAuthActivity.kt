/*
 * Shows a real-name identity form that works in one of two modes, chosen by the "key" extra. In
 * editable mode the user fills in name, gender, ID number and contact, and uploads the front and
 * back of an ID card. In any other mode the fields are locked and an existing record is loaded
 * from the presenter. Each picked image is uploaded at once, and its returned URL is kept in
 * faceUrl or fanUrl. Submitting checks every field and both URLs, shows a loading dialog and calls
 * the presenter; its success callback closes the screen and its error callback dismisses the
 * dialog.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.common.library.base.MVPBaseActivity
import com.common.library.net.RetrofitManager
import com.common.library.util.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.RealNameAuthPresenter
import com.drasadex.group.mall.ui.mvp.RealNameAuthView
import com.drasadex.group.mall.ui.mvp.bean.IdDetailInfo
import java.io.File

class RealNameAuthActivity : MVPBaseActivity<RealNameAuthView, RealNameAuthPresenter>(), RealNameAuthView {

    private var key: String? = null
    /**
     * faceUrl holds the uploaded URL of the front image (ivZheng) and fanUrl that of the back
     * (ivFan). An empty string means not uploaded yet, and submission is blocked until both are
     * set.
     */
    var faceUrl: String = ""
    var fanUrl: String = ""

    companion object {
        /**
         * Only a key of "1" opens the editable mode; any other value shows the stored record
         * read-only.
         */
        fun forward(context: Context  , key : String) {
            with(context) {
                val safeEntry = Intent(context, RealNameAuthActivity::class.java)
                safeEntry.putExtra("key" , key)
                startActivity(safeEntry)
            }
        }
    }

    override fun initView() {
        key = intent.getStringExtra("key")
        // Compares against the string "1", so an intent without the extra (null) also takes the
        // read-only branch.
        if (key == "1"){
            findViewById<EditText>(R.id.eTName).isEnabled = true
            findViewById<EditText>(R.id.eTGender).isEnabled = true
            findViewById<EditText>(R.id.eTId).isEnabled = true
            findViewById<EditText>(R.id.eTContact).isEnabled = true
            findViewById<TextView>(R.id.tvZheng).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvvFan).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_logout).visibility = View.VISIBLE
        }else{
            findViewById<EditText>(R.id.eTName).isEnabled = false
            findViewById<EditText>(R.id.eTGender).isEnabled = false
            findViewById<EditText>(R.id.eTId).isEnabled = false
            findViewById<EditText>(R.id.eTContact).isEnabled = false
            findViewById<TextView>(R.id.tvZheng).visibility = View.GONE
            findViewById<TextView>(R.id.tvvFan).visibility = View.GONE
            findViewById<Button>(R.id.btn_logout).visibility = View.GONE
            // Disabled image views do not fire the click listeners set in initListener, so the
            // picker cannot open in read-only mode.
            findViewById<ImageView>(R.id.ivZheng).isEnabled = false
            findViewById<ImageView>(R.id.ivFan).isEnabled = false
            // The fetched record arrives in onDetailMemberSuccess, which fills the form.
            mPresenter.memberidentitydetail()

        }

    }

    /**
     * Listeners are attached in both modes; in read-only mode the submit button is GONE and the
     * images are disabled.
     */
    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivZheng).setOnClickListener {
            initFun(true)
        }
        findViewById<ImageView>(R.id.ivFan).setOnClickListener {
            initFun(false)
        }
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            val str_name = findViewById<EditText>(R.id.eTName).text.toString()
            if (TextUtils.isEmpty(str_name)){
                ToastUtils.showToast("请输入姓名")
                return@setOnClickListener
            }
            val str_gender = findViewById<EditText>(R.id.eTGender).text.toString()
            if (TextUtils.isEmpty(str_gender)){
                ToastUtils.showToast("请输入性别")
                return@setOnClickListener
            }
            val str_id = findViewById<EditText>(R.id.eTId).text.toString()
            if (TextUtils.isEmpty(str_id)){
                ToastUtils.showToast("请输入身份证号码")
                return@setOnClickListener
            }
            // Only a minimum length is enforced: 17 characters are rejected, while 18 or more pass
            // without further checks.
            if (str_id.length < 18){
                ToastUtils.showToast("身份证号码小于18位，请重新输入")
                return@setOnClickListener
            }
            val str_contact = findViewById<EditText>(R.id.eTContact).text.toString()
            if (TextUtils.isEmpty(str_contact)){
                ToastUtils.showToast("请输入联系方式")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(faceUrl)){
                ToastUtils.showToast("请上传身份证正面")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(fanUrl)){
                ToastUtils.showToast("请上传身份证反面")
                return@setOnClickListener
            }
            // The dialog is dismissed in either onError or onRedMemberSuccess, whichever the
            // presenter calls.
            showLoadingDialog()


            // The arguments go in this order: name, contact, ID number, gender, front URL, back
            // URL.
            mPresenter.memberIdentity(str_name , str_contact , str_id , str_gender , faceUrl , fanUrl)
        }

    }



    /**
     * isZ set to true targets the front image and faceUrl; false targets the back and fanUrl.
     */
    private fun initFun(isZ: Boolean) {
        // Allows one image, cropped to a 1:1 ratio and compressed at quality 60.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)
                .isDragFrame(true)//是否可拖动裁剪框(固定)
                .compressQuality(60)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // Only the first entry is read, since maxSelectNum is 1. An empty realPath
                        // shows a toast and nothing is uploaded.
                        if (!TextUtils.isEmpty(result[0].realPath)){
                            // When the image was cropped, the cropped file is uploaded instead of
                            // the original.
                            RetrofitManager.getInstance().postFile(File(if (result[0].isCut) result[0].cutPath else result[0].realPath), object : RetrofitManager.onFileResultListener {
                                // A failed upload keeps the previous URL, so an earlier successful
                                // image stays valid for submission.
                                override fun onError(code: Int, msg: String) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showToast(msg)
                                    }
                                }

                                override fun onsuccess(url: String) {
                                    // The upload finishes asynchronously, so the views are not
                                    // touched if the screen was destroyed in the meantime.
                                    if (isDestroyed) return
                                    // Stores the URL, hides the hint label over the image and
                                    // loads the uploaded picture into the same image view.
                                    if(isZ){
                                        faceUrl = url
                                        findViewById<TextView>(R.id.tvZheng).visibility =
                                            View.GONE
                                        Glide.with(this@RealNameAuthActivity).load(faceUrl)
                                            .placeholder(R.drawable.ease_default_avatar)
                                            .into(findViewById<ImageView>(R.id.ivZheng))
                                    }else{
                                        fanUrl = url
                                        findViewById<TextView>(R.id.tvvFan).visibility = View.GONE
                                        Glide.with(this@RealNameAuthActivity).load(fanUrl)
                                            .placeholder(R.drawable.ease_default_avatar)
                                            .into(findViewById<ImageView>(R.id.ivFan))
                                    }
                                }
                            })
                        }else{
                            ToastUtils.showToast("选择的图片太大")
                        }

                    }

                    // Cancelling the picker leaves the stored URLs and images unchanged.
                    override fun onCancel() {

                    }
                })
    }

    override fun createPresenter(): RealNameAuthPresenter {
        return RealNameAuthPresenter()
    }

    /**
     * Both presenter requests report failures here; dismissing is also called after a detail
     * fetch, which never showed a dialog.
     */
    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(errorMsg)
        }
    }

    /**
     * The response data is ignored; success simply closes the screen.
     */
    override fun onRedMemberSuccess(data: Any?) {
        dismissLoadingDialog()
        finish()
    }

    /**
     * Fills the locked form from the record. A null record or field gives empty text, and the
     * fetched image URLs are not copied into faceUrl or fanUrl.
     */
    override fun onDetailMemberSuccess(data: IdDetailInfo?) {
        Glide.with(this).load(data?.identity_front_pic).placeholder(R.drawable.ease_default_avatar)
            .into(findViewById<ImageView>(R.id.ivZheng))
        Glide.with(this).load(data?.identity_reverse_pic).placeholder(R.drawable.ease_default_avatar).into(findViewById<ImageView>(R.id.ivFan))
        findViewById<EditText>(R.id.eTName).setText(data?.name)
        findViewById<EditText>(R.id.eTContact).setText(data?.phone)
        // Only a sex of "1" shows 男; any other value, including null, shows 女.
        findViewById<EditText>(R.id.eTGender).setText(if (data?.sex == "1") "男" else "女")
        findViewById<EditText>(R.id.eTId).setText(data?.identity_code)
    }



    override fun getLayoutResId(): Int = R.layout.activity_real_auth_name

    override fun title(): String? {
        return "实名认证"
    }

}
