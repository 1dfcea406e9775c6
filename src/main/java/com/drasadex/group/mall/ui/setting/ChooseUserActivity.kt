/*
 * Shows the accounts saved as a JSON list in shared preferences, marks the one whose name came in
 * the intent as current, and lets the user add, delete or switch to an account. Adding opens
 * LoginActivity for result 226 and reloads the list when it returns. Deleting rewrites the stored
 * JSON and then reloads. Switching runs in a fixed order: a server quit request, then DemoHelper
 * logout, then loginPwd on the view model. The outcome of that login reaches the observers set up
 * in initData, which open MainActivity on success.
 */
package com.drasadex.group.mall.ui.setting

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.common.library.util.sp.SPHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.easeui.domain.EaseUser
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.MainActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.section.base.BaseInitActivity
import com.drasadex.group.mall.section.login.activity.LoginActivity
import com.drasadex.group.mall.section.login.viewmodels.LoginFragmentViewModel
import com.drasadex.group.mall.ui.adapter.ChooseUserAdapter
import com.drasadex.group.mall.ui.mvp.bean.ChooseUserBean
import com.drasadex.group.mall.ui.net.ApiInterface
import com.drasadex.group.mall.ui.utils.PageUtils
import kotlinx.android.synthetic.main.activity_lepai_bill_choose.*
import rx.subscriptions.CompositeSubscription

class ChooseUserActivity : BaseInitActivity() {

    /**
     * Set by the manage button; a delete resets it to false.
     */
    private var isDeleteMode = false

    override fun initSystemFit() {
        setFitSystemForTheme(false, R.color.transparent)
    }


    /**
     * Created in initView; initData dereferences it with !!, so initView must run before initData.
     */
    var mFragmentViewModel: LoginFragmentViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mFragmentViewModel = ViewModelProvider(this).get(LoginFragmentViewModel::class.java)
        // The "userName" extra is required, because !! throws when it is absent.
        userName = intent.getStringExtra("userName")!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        // Runs after userName is assigned, since initJsonData compares every stored entry against
        // it.
        initJsonData()
    }

    private var userName = ""


    override fun initData() {
        super.initData()

        // A successful login turns on auto-login, opens the main screen and closes this one.
        mFragmentViewModel!!.getLoginObservable().observe(this) {
            parseResource(it, object : OnResourceParseCallback<EaseUser>(true) {
                override fun onSuccess(data: EaseUser?) {
                    DemoHelper.getInstance().setAutoLogin(true)
                    MainActivity.startAction(mContext)
                    finish()
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    // An authentication failure shows a fixed string resource; any other error
                    // shows the message as received.
                    if (code == EMError.USER_AUTHENTICATION_FAILED) {
                        ToastUtils.showToast(R.string.demo_error_user_authentication_failed)
                    } else {
                        ToastUtils.showToast(message)
                    }
                }

                override fun onLoading(data: EaseUser?) {
                    super.onLoading(data)
                    showLoading()
                }

                override fun hideLoading() {
                    super.hideLoading()
                    dismissLoading()
                }
            })
        }

        // 订阅网络请求
        mFragmentViewModel!!.getLoginSubObservable().observe(this) {
            // Every emission dismisses the loading view, but a toast appears only for a failed
            // result.
            dismissLoading()
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message)
            }
        }
    }

    /**
     * Holds the quit-login request started in chooseBillLogin so onDestroy can unsubscribe it.
     */
    private val mCompositeSubscription = CompositeSubscription()


    private val mAdapter = ChooseUserAdapter()

    private fun initJsonData() {
        // An empty stored value leaves the adapter unchanged rather than clearing it.
        val stringValue = SPHelper.getInstance().getString("ad_task_type_time")
        if (!TextUtils.isEmpty(stringValue)) {
            // TypeToken keeps the ArrayList element type so Gson builds ChooseUserBean objects
            // instead of maps.
            val userListType = object : TypeToken<ArrayList<ChooseUserBean>>() {}.type
            val arrayList = Gson().fromJson<ArrayList<ChooseUserBean>>(stringValue, userListType)
            for (bean in arrayList) {
                // For example, with userName "a" and stored entries "a" and "b", only "a" gets
                // curt set to true.
                bean.curt = bean.userName == userName
            }
            mAdapter.setNewInstance(arrayList)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 226 is the request code used by the add-account button, so a successful return reloads
        // the list to include the new account.
        if (requestCode == 226 && resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            initJsonData()
        }
    }


    override fun initListener() {
        super.initListener()
        iv_login_back.setOnClickListener {
            finish()
        }
        tvAddUser.setOnClickListener {
            tvManage.text = "管理"
            val intent = Intent(this@ChooseUserActivity, LoginActivity::class.java)
            intent.putExtra("type", LoginActivity.TYPE_ADD_ACCOUNT)
            startActivityForResult(intent, 226)
        }
        tvManage.setOnClickListener {
            val dataList = mAdapter.data
            // The manage mode cannot be entered while only one account is listed; a toast is shown
            // instead.
            if (dataList.size == 1) {
                ToastUtils.showToast("列表只有一个登录账号")
                return@setOnClickListener
            }
            // The same bean objects are copied into a new list with isDel flipped, so the adapter
            // redraws with or without delete buttons.
            val arrayList = java.util.ArrayList<ChooseUserBean>()
            if (!isDeleteMode) {
                tvManage.text = "取消"
                for (bean in dataList) {
                    bean.isDel = true
                    arrayList.add(bean)
                }
                isDeleteMode = true
            } else {
                tvManage.text = "管理"
                for (bean in dataList) {
                    bean.isDel = false
                    arrayList.add(bean)
                }
                isDeleteMode = false
            }
            mAdapter.setNewInstance(arrayList)
        }

        mAdapter.setOnItemClickListener { _, _, i ->
            val item = mAdapter.getItem(i)
            // Tapping the account that is already logged in does nothing.
            if (item.userName == DemoHelper.getInstance().getCurrentLoginUser()) {
                return@setOnItemClickListener
            }
            tvManage.text = "管理"
            chooseBillLogin(item.userName, item.pwd)
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivDel) {
                val item = mAdapter.getItem(position)
                val name = item.userName
                val dataList = mAdapter.data
                // Deletion is applied to the stored JSON, matching the first entry with the same
                // userName, so the stored data stays in step with the list.
                val stringValue = SPHelper.getInstance().getString("ad_task_type_time")

                if (!TextUtils.isEmpty(stringValue)) {
                    val type = object : TypeToken<ArrayList<ChooseUserBean>>() {}.type
                    val arrayList =
                        Gson().fromJson<ArrayList<ChooseUserBean>>(stringValue, type)
                    if (arrayList != null && arrayList.size > 0) {
                        var index = -1
                        var i = 0
                        for (bean in arrayList) {
                            if (bean.userName == name) {
                                index = i
                                break
                            }
                            i++
                        }
                        // The shortened list is serialised and written back under the same key.
                        arrayList.removeAt(index)
                        val newData = Gson().toJson(arrayList)
                        SPHelper.getInstance().put("ad_task_type_time", newData)
                    }
                }
                // The adapter row is removed right away; initJsonData then replaces the adapter
                // contents with the updated stored list and leaves delete mode.
                dataList.removeAt(position)
                mAdapter.notifyDataSetChanged()
                tvManage.text = "管理"
                isDeleteMode = false
                initJsonData()
            }
        }
    }


    /**
     * Switches to another account. A progress dialog that outside touches cannot dismiss stays up
     * while the server quit request runs on the default schedulers. Only after that request
     * succeeds does the IM logout run, and only after the logout succeeds is the new login started
     * with the stored password.
     */
    fun chooseBillLogin(username: String, pwd: String) {


        val pd = ProgressDialog(mContext)
        pd.setMessage(resources.getString(R.string.Are_logged_out))
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        mCompositeSubscription.add(RetrofitManager.getInstance()
            .getApiService(ApiInterface::class.java).quitlogin()
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(
                DefaultHttpSubscriber(object : RequestCallBack<BaseResult<*>> {
                    override fun onSuccess(result: BaseResult<*>) {
                        DemoHelper.getInstance().logout(true, object : EMCallBack {
                            override fun onSuccess() {
                                // runOnUiThread moves the dialog, toast and navigation work onto
                                // the main thread, whichever thread the SDK callback runs on.
                                runOnUiThread {
                                    pd.dismiss()
                                    PageUtils.spSave()
                                    // Other activities are closed before the new login begins; the
                                    // login observer in initData then opens MainActivity.
                                    finishOtherActivities()
                                    mFragmentViewModel?.loginPwd(true, username, pwd)
                                }
                            }

                            override fun onError(code: Int, message: String) {
                                runOnUiThread {
                                    pd.dismiss()
                                    ToastUtils.showToast("切换账号失败")
                                }
                            }

                            // Logout progress is not reported to the user.
                            override fun onProgress(progress: Int, status: String) {

                            }

                        })
                    }

                    // The dialog is always dismissed, but the failure toast appears only when the
                    // server gives a non-empty message.
                    override fun onError(code: Int, errorMsg: String) {
                        pd.dismiss()
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast("切换账号失败")
                        }
                    }
                })
            ))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops pending request callbacks from reaching this activity after it is
        // destroyed.
        mCompositeSubscription.unsubscribe()
    }

    override fun getLayoutId(): Int = R.layout.activity_lepai_bill_choose
}
