/*
 * Changes the 乐派号 in two steps, using two instances of this one activity. With no "type" extra it
 * checks the login password: the field is masked, capped at 16 characters, and the button calls
 * validateloginpassword. On success, onpwdSuccess starts a second copy with type 1 for request
 * code 1236. That copy takes up to 20 plain characters and opens a BillSettingDialog whose confirm
 * calls memberlp. When the second copy returns RESULT_OK, the first also sets RESULT_OK and
 * finishes, so the caller gets a single result.
 */
package com.drasadex.group.mall.ui

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ViewUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.BillSettingDialog
import com.drasadex.group.mall.ui.mvp.AlterLepaiPresenter
import com.drasadex.group.mall.ui.mvp.AlterLepaiView

/**
 * 修改乐派号（先验证登录密码）
 */
class AlterLepaiActivity : MVPBaseActivity<AlterLepaiView, AlterLepaiPresenter>(),
    AlterLepaiView {

    override fun initView() {
        // type defaults to 0, so any value other than 1 gives the password-check layout.
        if(intent.getIntExtra("type",0)==1){
            findViewById<EditText>(R.id.et_login_pwd).setHint("请输入新的乐派号")
            findViewById<TextView>(R.id.tvSubTitle).setText("填写新的乐派号")
            findViewById<Button>(R.id.btn_login).setText("填写新的乐派号")
            findViewById<TextView>(R.id.tv_action_name).setText("乐派号长度限制6-20位，建议避免姓名、生日等个人隐私信息")
            ViewUtils.setDrawableLeft(resources!!.getDrawable(R.drawable.ic_lep_left), findViewById<TextView>(R.id.et_login_pwd))
            findViewById<EditText>(R.id.et_login_pwd).inputType = InputType.TYPE_CLASS_TEXT
            // Setting filters replaces any filters from the layout. The cap is enforced while
            // typing, but the 6-character minimum named in the hint text is not checked here.
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
            findViewById<EditText>(R.id.et_login_pwd).filters = filters
        }else{
            findViewById<TextView>(R.id.tvSubTitle).setText("安全验证")
            findViewById<TextView>(R.id.tv_action_name).setText("填写当前乐派号密码，验证本人身份")
            findViewById<EditText>(R.id.et_login_pwd).setHint("请输入账号密码")
            ViewUtils.setDrawableLeft(resources!!.getDrawable(R.drawable.ic_login_pwd), findViewById<TextView>(R.id.et_login_pwd))
            findViewById<EditText>(R.id.et_login_pwd).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
            findViewById<EditText>(R.id.et_login_pwd).filters = filters
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.et_login_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The background only signals whether the field is empty; the click listener does
                // its own emptiness check.
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.demo_login_btn_bg)
                } else {
                    findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.shape_bg_gray_o)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        // Clears the field only when it holds text.
        findViewById<ImageView>(R.id.ivPwdClose).setOnClickListener {
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_login_pwd).getText().toString())) {
                findViewById<EditText>(R.id.et_login_pwd).setText("")
            }
        }
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_login_pwd).getText().toString())) {
                return@setOnClickListener
            }
            // The loading dialog is shown before the branch. In type 1 it stays up while
            // BillSettingDialog is open, until onAlterSuccess or onError dismisses it.
            showLoadingDialog()

            if(intent.getIntExtra("type",0)==1){
                // The dialog shows the entered value, and memberlp reads the field again only when
                // the user confirms.
                var billSettingDialog : BillSettingDialog = BillSettingDialog(this)
                billSettingDialog.setUiData(findViewById<EditText>(R.id.et_login_pwd).text.toString())
                billSettingDialog.setOnConfirmListener {
                    mPresenter.memberlp(findViewById<EditText>(R.id.et_login_pwd).text.toString())
                }
                billSettingDialog.show()
            }else{
                mPresenter.validateloginpassword(findViewById<EditText>(R.id.et_login_pwd).text.toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1236 matches the request code in onpwdSuccess; if the second step is cancelled, this
        // screen stays open.
        if(resultCode== Activity.RESULT_OK&&requestCode==1236){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
    override fun createPresenter(): AlterLepaiPresenter = AlterLepaiPresenter()

    override fun onpwdSuccess() {
        dismissLoadingDialog()
        // This local intent shadows the activity's intent only inside this method.
        var intent: Intent = Intent(this,AlterLepaiActivity::class.java)
        intent.putExtra("type",1)
        startActivityForResult(intent, 1236)
    }

    override fun onError(code: Int, errorMsg: String) {
        // The red colour is not reset when the user types again, so later messages in this line
        // stay red.
        findViewById<TextView>(R.id.tv_action_name).setTextColor(Color.parseColor("#EB5757"))
        findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.shape_bg_gray_o)
        findViewById<TextView>(R.id.tv_action_name).setText(errorMsg)
        dismissLoadingDialog()
    }

    override fun onAlterSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
        dismissLoadingDialog()
    }

    override fun getLayoutResId(): Int = R.layout.activity_lepai_alter

    override fun title(): String = ""
}
