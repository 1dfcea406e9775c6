/*
 * Shows the user profile returned by mPresenter.userMe() as a QR-code card and lets the user share
 * that card or save it as an image. initView asks the presenter for the profile, and
 * onPersonSuccess stores it in userMeBean and fills in the on-screen card. Each of the three
 * buttons calls operls, which asks for a storage permission and then downloads the QR image to a
 * local folder. It then inflates a separate share layout, fills it from the stored profile with
 * the downloaded file as the QR picture, renders that view to a bitmap and passes it to sharing or
 * to the gallery. userMeBean is the state shared between the profile callback and the button
 * handlers, so the buttons only do anything after the profile has loaded.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ViewUtils
import com.common.library.util.file.FileUtils
import com.common.library.util.glide.BitmapUtils
import com.common.library.util.glide.DownloadUtil
import com.common.library.util.glide.ImageUtils
import com.common.library.util.permissions.XXPermissions
import com.common.library.util.share.ShareUtilss
import com.hyphenate.easeui.widget.EaseImageView
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.MineBarPresenter
import com.drasadex.group.mall.ui.mvp.MineBarVIew
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import java.io.File

/**
 * 我的二维码
 */
class MineBarActivity : MVPBaseActivity<MineBarVIew, MineBarPresenter>(), MineBarVIew {

    /**
     * The profile request starts here; the card shows no user data until onPersonSuccess runs.
     */
    override fun initView() {
        mPresenter.userMe()
    }

    override fun initListener() {
        super.initListener()
        // The three buttons differ only in the code passed to operls: 1 and 2 pick the two share
        // targets, and 3 falls into the else branch, which saves to the gallery.
        findViewById<TextView>(R.id.tvShareWx).setOnClickListener { view ->
            operls(1)
        }
        findViewById<TextView>(R.id.tvShareCircle).setOnClickListener { view ->
            operls(2)
        }
        findViewById<TextView>(R.id.tvSaveBic).setOnClickListener { view ->
            operls(3)
        }
    }

    override fun createPresenter(): MineBarPresenter {
        return MineBarPresenter()
    }

    /**
     * The bean is stored before anything is bound, so later taps in operls can use it. Gender "1"
     * shows the boy icon and "2" the girl icon. Any other value, null included, sets the icon to
     * GONE so it takes no space. An empty or null city shows the placeholder text instead.
     */
    override fun onPersonSuccess(data: UserMeBean) {
        userMeBean = data
        ImageUtils.loadImage(data.icon, findViewById<EaseImageView>(R.id.iv_userhead))
        ImageUtils.loadImage(data.qrcode, findViewById<ImageView>(R.id.ivQr))
        findViewById<TextView>(R.id.tvUserName).text = data.nickname
        val gender = data.gender
        when (gender) {
            "1" -> {
                findViewById<ImageView>(R.id.ivGender).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivGender)
                    .setImageResource(R.drawable.ic_gender_boy)
            }
            "2" -> {
                findViewById<ImageView>(R.id.ivGender).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivGender)
                    .setImageResource(R.drawable.ic_gender_girl)
            }
            else -> {
                findViewById<ImageView>(R.id.ivGender).visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(data.city)) {
            findViewById<TextView>(R.id.tvAddr).text = data.city
        } else {
            findViewById<TextView>(R.id.tvAddr).text = "Ta还没有设置地区"
        }

    }

    var id: String? = null
    var type: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_person_bar_code
    }

    override fun title(): String {
        return "我的二维码"
    }

    /**
     * type 1 shares through init(0), type 2 through init(1), and any other value saves to the
     * gallery. When the storage permission is denied, or the profile has not arrived, nothing
     * happens and no message is shown.
     */
    private fun operls(type: Int) {
        // The permission is requested again on every tap. The whole download and render runs
        // inside the grant callback, so a denial ends the flow there.
        XXPermissions.with(this@MineBarActivity)
            .permission(
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            ).request { list, granted ->
                if (granted) {
                    // Until onPersonSuccess has stored the profile, the tap does nothing.
                    val bean = userMeBean ?: return@request
                    // The QR image is saved in the FileUtils.getZhilian() directory, under a name
                    // that URLUtil.guessFileName derives from the qrcode URL. For example, a URL
                    // ending in "/qr.png" gives "qr.png".
                    val realPath: String = FileUtils.getZhilian().absolutePath
                    val fileName = URLUtil.guessFileName(
                        bean.qrcode, "", MimeTypeMap.getFileExtensionFromUrl(
                            bean.qrcode
                        )
                    )
                    // The dialog opens before the download starts, and each of the two outcome
                    // callbacks closes it.
                    showLoadingDialog()
                    DownloadUtil.download(
                        bean.qrcode,
                        realPath,
                        fileName,
                        object : DownloadUtil.OnDownloadListener {
                            override fun onDownloadSuccess(file: File?) {
                                dismissLoadingDialog()
                                // The share layout is inflated with a null parent, so it never
                                // appears on screen and exists only to be rendered. The explicit
                                // background gives the exported image a solid light-grey fill.
                                val rootView: View = LayoutInflater.from(this@MineBarActivity)
                                    .inflate(R.layout.share_layout_person_bar_code, null)
                                rootView.setBackgroundColor(Color.parseColor("#f5f5f5"))
                                val ivQrCode: ImageView = rootView.findViewById<ImageView>(R.id.ivQr)
                                val ivHead: EaseImageView =
                                    rootView.findViewById<EaseImageView>(R.id.iv_userhead)
                                val tvName: TextView =
                                    rootView.findViewById<TextView>(R.id.tvUserName)
                                val ivGender: ImageView =
                                    rootView.findViewById<ImageView>(R.id.ivGender)
                                val tvAdress: TextView =
                                    rootView.findViewById<TextView>(R.id.tvAddr)
                                userMeBean = bean
                                ImageUtils.loadImage(bean.icon, ivHead)
                                // The QR picture is decoded from the downloaded local file, so it
                                // is already in place when the view is turned into a bitmap.
                                ivQrCode.setImageBitmap(
                                    BitmapFactory.decodeFile(
                                        file!!.absolutePath
                                    )
                                )
                                tvName.text = bean.nickname
                                val gender = bean.gender
                                // The gender and region rules repeat those in onPersonSuccess, so
                                // the shared card matches the on-screen one.
                                when (gender) {
                                    "1" -> {
                                        ivGender.visibility = View.VISIBLE
                                        ivGender
                                            .setImageResource(R.drawable.ic_gender_boy)
                                    }
                                    "2" -> {
                                        ivGender.visibility = View.VISIBLE
                                        ivGender
                                            .setImageResource(R.drawable.ic_gender_girl)
                                    }
                                    else -> {
                                        ivGender.visibility = View.GONE
                                    }
                                }

                                if (!TextUtils.isEmpty(bean.city)) {
                                    tvAdress.text = bean.city
                                } else {
                                    tvAdress.text = "Ta还没有设置地区"
                                }
                                try {
                                    // Any exception thrown while rendering, sharing or saving
                                    // lands in the catch below.
                                    val bitmap: Bitmap =
                                        BitmapUtils.getInstance().view2Bitmap(rootView)
                                    when (type) {
                                        1 -> {
                                            // Both share branches send the same bitmap and
                                            // R.mipmap.em_logo_uidemo; only the argument to init,
                                            // 0 or 1, differs.
                                            ShareUtilss.getSingleton().init(0)
                                                .shareImageBitmap(
                                                    this@MineBarActivity,
                                                    bitmap,
                                                    R.mipmap.em_logo_uidemo
                                                )

                                        }
                                        2 -> {
                                            ShareUtilss.getSingleton().init(1)
                                                .shareImageBitmap(
                                                    this@MineBarActivity,
                                                    bitmap,
                                                    R.mipmap.em_logo_uidemo
                                                )
                                        }
                                        else -> {
                                            ViewUtils.saveImageToGallery(
                                                this@MineBarActivity,
                                                bitmap
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    // The loading dialog is already closed; the toast tells of the failure.
                                    Log.e("shit", "onDownloadFailed===>: " + e.message)
                                    ToastUtils.showToast("分享失败")
                                }
                            }

                            // A failed download closes the dialog and shows the same message as a
                            // failed render.
                            override fun onDownloadFailed(e: Exception?) {
                                Log.e("shit", "onDownloadFailed: " + e?.message)
                                dismissLoadingDialog()
                                ToastUtils.showToast("分享失败")
                            }

                            // Download progress is ignored; the loading dialog shows no progress.
                            override fun onDownloading(progress: Long) {
                            }
                        })
                }
            }
    }

    /**
     * Null until onPersonSuccess runs; operls reads it on every tap, and onDownloadSuccess stores
     * the same bean again.
     */
    var userMeBean: UserMeBean? = null

    companion object {
        /**
         * The starter puts no extras on the intent; the screen reads nothing from it.
         */
        fun actionStart(context: Context) {
            val starter = Intent(context, MineBarActivity::class.java)
            context.startActivity(starter)
        }
    }
}
