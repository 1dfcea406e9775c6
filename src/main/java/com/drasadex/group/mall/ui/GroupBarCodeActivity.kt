/*
 * Shows a group's QR-code card and lets the user share it or save it as an image. initView reads
 * the group id from the intent and asks the presenter for the group info; the presenter answers
 * through onGroupSuccess, which fills the card and stores the bean in groupInfo. The three buttons
 * call operls with 1, 2 or 3. operls requests storage permission, downloads the QR image to a
 * local folder and draws it into an off-screen share layout. It then turns that layout into a
 * bitmap and saves or shares it. groupInfo is the state that links the presenter callback to the
 * button handlers.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ViewUtils
import com.common.library.util.file.FileUtils
import com.common.library.util.glide.BitmapUtils
import com.common.library.util.glide.DownloadUtil
import com.common.library.util.glide.ImageUtils
import com.common.library.util.ime.bar.ImmersionBar
import com.common.library.util.permissions.XXPermissions
import com.common.library.util.share.ShareUtilss
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.MineBarCodePresenter
import com.drasadex.group.mall.ui.mvp.MineBarCodeView
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean
import java.io.File

class GroupBarCodeActivity :
    MVPBaseActivity<MineBarCodeView, MineBarCodePresenter>(),
    MineBarCodeView {
    /**
     * Taken from the "id" extra set by actionStart; if the extra is missing it stays null and null
     * is passed to the presenter.
     */
    private var groupId: String? = null
    private var llTitleInfo: ConstraintLayout? = null
    private var type: String ?=null
    /**
     * Set by onGroupSuccess; operls stops early while it is still null.
     */
    var groupInfo: GroupInfoBean? = null
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarColor(R.color.gray_state)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.black)
            .init()
    }

    override fun initView() {
        llTitleInfo = findViewById<ConstraintLayout>(R.id.llTitleInfo)
        llTitleInfo!!.setBackgroundColor(Color.parseColor("#DCDCDC"))

        if (intent.hasExtra("id")) {
            groupId = intent.getStringExtra("id")
        }

        // Starts the fetch; the result comes back asynchronously through onGroupSuccess, the
        // MineBarCodeView callback.
        mPresenter.groupInfo(groupId)
    }

    override fun createPresenter(): MineBarCodePresenter {
        return MineBarCodePresenter()
    }

    companion object {
        /**
         * The extra key "id" must match the key initView checks with hasExtra.
         */
        fun actionStart(context: Context, groupId: String?) {
            val intent = Intent(context, GroupBarCodeActivity::class.java)
            intent.putExtra("id", groupId)
            context.startActivity(intent)
        }
    }

    /**
     * Reuses a user-card layout for a group: it hides the address, phone and gender rows and puts
     * the group name and number into the name and phone fields. It then loads bean.qrcode into
     * ivQr.
     */
    override fun onGroupSuccess(bean: GroupInfoBean) {
        groupInfo = bean
        findViewById<TextView>(R.id.tvDesc).text = "打开乐派APP扫描二维码，加入我的群聊"
        findViewById<LinearLayout>(R.id.lladress).visibility = View.GONE
        findViewById<TextView>(R.id.tvPhoneS).visibility = View.GONE
        findViewById<ImageView>(R.id.ivGender).visibility = View.GONE

        findViewById<TextView>(R.id.tvUserName).text = bean.name
        findViewById<TextView>(R.id.tvPhone).text = "群号：" + bean.group_id
        ImageUtils.loadImage(bean.qrcode, findViewById<ImageView>(R.id.ivQr))
    }

    // type: 1 = share to WeChat, 2 = share to moments, otherwise save to gallery
    private fun operls(type: Int) {
        // If the user denies the permission, granted is false and nothing happens, with no message
        // shown.
        XXPermissions.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request { list, granted ->
                if (granted) {
                    // Until onGroupSuccess has stored the group info, the tap does nothing.
                    val bean = groupInfo ?: return@request
                    val fileDir = FileUtils.getZhilian().absolutePath
                    // Builds a local file name from the QR URL and passes its extension as a type
                    // hint; for example, a URL path ending in abc.png gives abc.png.
                    val name = URLUtil.guessFileName(
                        bean.qrcode, "",
                        MimeTypeMap.getFileExtensionFromUrl(bean.qrcode)
                    )
                    // The dialog stays up until the download finishes; both the success callback
                    // and the failure callback dismiss it.
                    showLoadingDialog()
                    DownloadUtil.download(
                        bean.qrcode,
                        fileDir,
                        name,
                        object : DownloadUtil.OnDownloadListener {
                            override fun onDownloadSuccess(file: File?) {
                                dismissLoadingDialog()
                                // Inflated without a parent and never attached to the window;
                                // view2Bitmap below renders it off-screen.
                                val view =
                                    LayoutInflater.from(this@GroupBarCodeActivity)
                                        .inflate(
                                            R.layout.share_layout_group_bar,
                                            null
                                        )
                                val ivQr = view.findViewById<ImageView>(R.id.ivQr)
                                val tvUserName = view.findViewById<TextView>(com.hyphenate.easeui.R.id.tvUserName)
                                val tvPhone = view.findViewById<TextView>(R.id.tvPhone)
                                groupInfo = bean
                                // file!! assumes the listener passes a non-null file on success;
                                // decodeFile returns null for an undecodable file, which leaves
                                // ivQr empty.
                                ivQr.setImageBitmap(
                                    BitmapFactory.decodeFile(
                                        file!!.absolutePath
                                    )
                                )
                                tvUserName.text = bean.name
                                tvPhone.text = bean.group_id

                                // Errors while rendering or sharing are logged and shown as a toast;
                                // the dialog is already gone.
                                try {
                                    val bitmap =
                                        BitmapUtils.getInstance().view2Bitmap(view)

                                    // Any value other than 1, 2 or 3 renders the bitmap but
                                    // neither saves nor shares it.
                                    when (type) {
                                        3 -> {
                                            //保存到手机
                                            ViewUtils.saveImageToGallery(
                                                this@GroupBarCodeActivity,
                                                bitmap
                                            )
                                        }

                                        2 -> {
                                            // Type 2 passes 1 to init and type 1 passes 0; both
                                            // then share the same bitmap with the same icon
                                            // resource.
                                            ShareUtilss.getSingleton().init(1)
                                                .shareImageBitmap(
                                                    this@GroupBarCodeActivity,
                                                    bitmap,
                                                    R.mipmap.em_logo_uidemo
                                                )
                                        }

                                        1 -> ShareUtilss.getSingleton().init(0)
                                            .shareImageBitmap(
                                                this@GroupBarCodeActivity,
                                                bitmap,
                                                R.mipmap.em_logo_uidemo
                                            )


                                    }
                                } catch (e: Exception) {
                                    Log.e("shit", "onDownloadFailed===>: " + e.message)
                                    ToastUtils.showToast("分享失败")
                                }
                            }

                            // Progress is ignored; the loading dialog is the only sign that work
                            // is going on.
                            override fun onDownloading(progress: Long) {

                            }

                            // A download failure shows the same toast as a rendering or sharing
                            // error in the success path.
                            override fun onDownloadFailed(e: Exception?) {
                                Log.e("shit", "onDownloadFailed: " + e?.message)
                                dismissLoadingDialog()
                                ToastUtils.showToast("分享失败")
                            }
                        })

                }
            }
    }

    override fun initListener() {
        super.initListener()
        // Each button passes its fixed code to operls, which uses it to choose between sharing and
        // saving.
        findViewById<TextView>(R.id.tvShareWx).setOnClickListener {
            operls(1)
        }

        findViewById<TextView>(R.id.tvShareCircle).setOnClickListener {
            operls(2)
        }

        findViewById<TextView>(R.id.tvSaveBic).setOnClickListener {
            operls(3)
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_bar_code

    override fun title(): String {
        return "群二维码"
    }

}
