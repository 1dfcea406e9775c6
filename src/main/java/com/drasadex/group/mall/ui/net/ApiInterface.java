/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Retrofit turns each
 * annotated method into a request whose relative path resolves against the base URL of the
 * Retrofit instance that builds the proxy. Every method returns an RxJava 1 Observable of
 * BaseResult, typed with the bean the payload is bound to, or left raw where only the wrapper is
 * read. Most paths sit under yw_api/v1; SMS sending is under yw_api, and the final recall call
 * leaves that prefix, carries its own Authorization header and sends a prebuilt RequestBody.
 * Writes go mostly as form-encoded POST or PUT and reads as GET with query parameters, and several
 * paths are shared by methods differing only in verb or response type. No state is kept here, and
 * nothing is sent until a caller subscribes, with each subscription issuing the request again.
 */
package com.drasadex.group.mall.ui.net;

import com.common.library.base.BaseResult;
import com.common.library.util.wx.WxPayBean;
import com.hyphenate.easeui.domain.ContactListBean;
import com.drasadex.group.mall.common.widget.navagation.CrashInfo;
import com.drasadex.group.mall.common.widget.navagation.HomeClsBeanItem;
import com.drasadex.group.mall.common.widget.navagation.HomeZtBean;
import com.drasadex.group.mall.ui.mvp.bean.AboutPhoneBean;
import com.drasadex.group.mall.ui.mvp.bean.AliSettingBean;
import com.drasadex.group.mall.ui.mvp.bean.AppVersionBean;
import com.drasadex.group.mall.ui.mvp.bean.BillDetailBean;
import com.drasadex.group.mall.ui.mvp.bean.BillOrder;
import com.drasadex.group.mall.ui.mvp.bean.BillOrderDetail;
import com.drasadex.group.mall.ui.mvp.bean.CrashOrderDetail;
import com.drasadex.group.mall.ui.mvp.bean.CrashRecordBean;
import com.drasadex.group.mall.ui.mvp.bean.CrashVeryBean;
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionDetail;
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionItem;
import com.drasadex.group.mall.ui.mvp.bean.FriendLogListBean;
import com.drasadex.group.mall.ui.mvp.bean.GroupHelperInfo;
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean;
import com.drasadex.group.mall.ui.mvp.bean.HomeBannerBean;
import com.drasadex.group.mall.ui.mvp.bean.IdDetailInfo;
import com.drasadex.group.mall.ui.mvp.bean.ImInfoBean;
import com.drasadex.group.mall.ui.mvp.bean.LoginData;
import com.drasadex.group.mall.ui.mvp.bean.ManageGroupBean;
import com.drasadex.group.mall.ui.mvp.bean.MemberData;
import com.drasadex.group.mall.ui.mvp.bean.MsgCollectResultBean;
import com.drasadex.group.mall.ui.mvp.bean.MsgListBean;
import com.drasadex.group.mall.ui.mvp.bean.NoDisBean;
import com.drasadex.group.mall.ui.mvp.bean.NotHyBean;
import com.drasadex.group.mall.ui.mvp.bean.OftenQuestionList;
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean;
import com.drasadex.group.mall.ui.mvp.bean.PhoneKeyData;
import com.drasadex.group.mall.ui.mvp.bean.QuestionCommit;
import com.drasadex.group.mall.ui.mvp.bean.RealAuthBean;
import com.drasadex.group.mall.ui.mvp.bean.RechargeOrderSign;
import com.drasadex.group.mall.ui.mvp.bean.RedDelayList;
import com.drasadex.group.mall.ui.mvp.bean.RedDetailBean;
import com.drasadex.group.mall.ui.mvp.bean.RedOpenStateBean;
import com.drasadex.group.mall.ui.mvp.bean.RedStateBean;
import com.drasadex.group.mall.ui.mvp.bean.SearchListInfoBean;
import com.drasadex.group.mall.ui.mvp.bean.StartFriendItem;
import com.drasadex.group.mall.ui.mvp.bean.SubmitComplainBean;
import com.drasadex.group.mall.ui.mvp.bean.TsListInfo;
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem;
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean;
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBean;
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean;
import com.drasadex.group.mall.ui.mvp.bean.YouMayAlsoBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit.create builds the implementation at runtime from these annotations, so each signature
 * is the whole contract. Changing a path string, verb or field name changes the request on the
 * wire, and changing a generic return type changes how the response JSON is bound. Methods
 * declared with a raw BaseResult give callers no typed payload at all.
 */
public interface ApiInterface {

    /**
     * Posts the caller's map to the login endpoint as form fields, one key=value pair per entry in
     * the urlencoded body, with values converted to strings. Retrofit rejects a map holding a null
     * key or value with an IllegalArgumentException while building the request, so nothing is sent
     * in that case. A successful response binds its payload to LoginData.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/login")
    Observable<BaseResult<LoginData>> login(@FieldMap Map<String, Object> params);

    /**
     * Posts a single form field named token and binds the reply to PhoneKeyData. Unlike login it
     * takes no map, so the token is the only value in the body. A null token is skipped by
     * Retrofit rather than sent as an empty field.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/oauth")
    Observable<BaseResult<PhoneKeyData>> phoneKeyLogin(@Field("token") String token);

    /**
     * Registration posts its form map the same way as login, including the same null-entry rule.
     * The raw BaseResult means callers can judge the outcome only from the wrapper.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/registered")
    Observable<BaseResult> registered(@FieldMap Map<String, Object> params);

    /**
     * Takes no arguments, so the request has neither query nor body of its own, and nothing in
     * this signature names a member. The payload is bound to UserMeBean.
     */
    @GET("yw_api/v1/member")
    Observable<BaseResult<UserMeBean>> userMe();

    /**
     * Sends the phone as a query parameter on a GET, so it ends up in the URL, as in
     * yw_api/v1/cryptogram?phone=123, with the value percent-encoded. A null phone drops the
     * parameter entirely instead of sending it empty.
     */
    @GET("yw_api/v1/cryptogram")
    Observable<BaseResult> cryptogram(@Query("phone") String phone);

    // 发布短信
    @FormUrlEncoded
    @POST("yw_api/sms")
    Observable<BaseResult> sms(@Field("phone") String phone);

    /**
     * Posts its map as form fields to the change/password path, following the same null-entry rule
     * as login. Only the untyped wrapper comes back.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/change/password")
    Observable<BaseResult> changepassword(@FieldMap Map<String, Object> params);

    /**
     * Substitutes rows into the {row} segment, so passing "8" requests yw_api/v1/homeCategory/8.
     * Retrofit percent-encodes the value and throws on null, because a path segment cannot be
     * omitted. randomGoods below fills the same kind of segment from an int.
     */
    @GET("yw_api/v1/homeCategory/{row}")
    Observable<BaseResult<List<HomeClsBeanItem>>> homeCategory(@Path("row") String rows);

    //宝贝列表
    @GET("yw_api/v1/random/{row}")
    Observable<BaseResult<PageLimitBean<YouMayAlsoBean>>> randomGoods(@Path("row") int row,
                                                                      @QueryMap Map<String, Object> params);

    //获取首页轮播
    @GET("yw_api/v1/marketAdvertise")
    Observable<BaseResult<List<HomeBannerBean>>> marketAdvertise();

    // 获取首页专题
    @GET("yw_api/v1/subject/activity/list")
    Observable<BaseResult<List<HomeZtBean>>> marketSubject();

    // 关于我们热线等
    @GET("yw_api/v1/public/setting/{key}")
    Observable<BaseResult<AboutPhoneBean>> aboutSetting(@Path("key") String type);

    /**
     * Shares the public/setting/{key} template with aboutSetting and realAuthSetting; the three
     * differ only in the bean the payload is bound to. The key a caller passes must therefore name
     * a setting whose JSON matches AliSettingBean, or the bound object will not reflect the
     * response.
     */
    @GET("yw_api/v1/public/setting/{key}")
    Observable<BaseResult<AliSettingBean>> aliSetting(@Path("key") String type);

    /**
     * This is the third method on the same setting template, here bound to RealAuthBean. Which
     * setting is fetched depends only on the key string, not on which of the three methods is
     * called.
     */
    @GET("yw_api/v1/public/setting/{key}")
    Observable<BaseResult<RealAuthBean>> realAuthSetting(@Path("key") String type);

    // 获取微信登录标识
    @FormUrlEncoded
    @POST("yw_api/v1/wx/login")
    Observable<BaseResult<WxLoginBean>> wxlogin(@FieldMap Map<String, Object> params);

    // 支付宝登录
    @FormUrlEncoded
    @POST("yw_api/v1/ali/login")
    Observable<BaseResult<WxLoginBean>> alilogin(@FieldMap Map<String, Object> params);

    // 微信登录绑定手机
    @FormUrlEncoded
    @POST("yw_api/v1/user/binding")
    Observable<BaseResult<WxLoginBindBean>> userbinding(@FieldMap Map<String, Object> params);

    //验证密码
    @FormUrlEncoded
    @POST("yw_api/v1/member/validate/password")
    Observable<BaseResult> valiPayPwd(@Field("password") String password);

    //提交身份认证
    @FormUrlEncoded
    @POST("yw_api/v1/member/identity")
    Observable<BaseResult> memberIdentity(@FieldMap Map<String, Object> params);

    //身份认证详情
    @GET("yw_api/v1/member/identity/detail")
    Observable<BaseResult<IdDetailInfo>> memberidentitydetail();

    // 余额支付
    @FormUrlEncoded
    @POST("yw_api/v1/balance/pay")
    Observable<BaseResult> balancePay(@FieldMap Map<String, Object> params);

    // 支付宝支付
    @FormUrlEncoded
    @POST("yw_api/v1/ali/pay")
    Observable<BaseResult<String>> aliPay(@FieldMap Map<String, Object> params);

    // 微信支付获取sign
    @FormUrlEncoded
    @POST("yw_api/v1/pay")
    Observable<BaseResult<WxPayBean>> wxPay(@FieldMap Map<String, Object> params);

    // 创建充值订单
    @FormUrlEncoded
    @POST("yw_api/v1/recharge/order")
    Observable<BaseResult<RechargeOrderSign>> rechargeorder(@FieldMap Map<String, Object> params);

    /**
     * Fetches AppVersionBean with a bare GET. No parameter in this signature identifies the
     * installed build.
     */
    @GET("yw_api/v1/app/version")
    Observable<BaseResult<AppVersionBean>> appversion();


    //设置用户资料
    @FormUrlEncoded
    @PUT("yw_api/v1/member/detail")
    Observable<BaseResult> memberdetail(@FieldMap Map<String, Object> params);

    //账单记录
    @GET("yw_api/v1/member/change")
    Observable<BaseResult<PageLimitBean<BillOrder>>> billOrder(@QueryMap Map<String, Object> params);

    // 变更详情
    @GET("yw_api/v1/member/change/detail/{id}")
    Observable<BaseResult<BillOrderDetail>> changeDetail(@Path("id") String id);

    // 获取提现详情
    @GET("yw_api/v1/withdraw/detail")
    Observable<BaseResult<CrashInfo>> withdrawDetail();

    // 支付宝验证权限
    @POST("yw_api/v1/withdraw/alipay/verify")
    Observable<BaseResult<CrashVeryBean>> withdrawVery();

    // 提现申请
    @FormUrlEncoded
    @POST("yw_api/v1/withdraw/apply")
    Observable<BaseResult> withdrawApply(@FieldMap Map<String, Object> params);

    /**
     * Posts the map to member/alipay as form fields and returns only the wrapper. This path is
     * separate from withdraw/alipay/verify above, which is a POST without any fields and binds
     * CrashVeryBean.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/member/alipay")
    Observable<BaseResult> bindalipay(@FieldMap Map<String, Object> params);

    // 提现记录
    @GET("yw_api/v1/withdraw/log/list")
    Observable<BaseResult<PageLimitBean<CrashRecordBean>>> withdrawLogList(@QueryMap Map<String, Object> params);

    // 提现记录详情
    @GET("yw_api/v1/withdraw/log/detail/{id}")
    Observable<BaseResult<CrashOrderDetail>> withdrawLogListDetail(@Path("id") String id);

    // 反馈列表
    @GET("yw_api/v1/feedback/list")
    Observable<BaseResult<PageLimitBean<FeedQuestionItem>>> feedbackList(@QueryMap Map<String, Object> params);

    //意见反馈列表下的清除浏览记录操作
    @FormUrlEncoded
    @POST("yw_api/v1/feedback/delete")
    Observable<BaseResult> feedbackListClear(@Field("feedback_id") String feedbackId);

    //意见反馈-详情/反馈详情
    @GET("yw_api/v1/feedback/detail/{id}")
    Observable<BaseResult<FeedQuestionDetail>> feedbackDetail(@Path("id") String id);

    //常见问题列表
    @GET("yw_api/v1/help/list")
    Observable<BaseResult<PageLimitBean<OftenQuestionList>>> helpList(@QueryMap Map<String, Object> params);

    //提交反馈
    @FormUrlEncoded
    @POST("yw_api/v1/help/submit")
    Observable<BaseResult<QuestionCommit>> helpSubmit(@FieldMap Map<String, Object> params);

    //投诉
    @FormUrlEncoded
    @POST("yw_api/v1/submit/complain")
    Observable<BaseResult<SubmitComplainBean>> submitcomplain(@FieldMap Map<String, Object> params);

    //群投诉
    @FormUrlEncoded
    @POST("yw_api/v1/submit/group/complain")
    Observable<BaseResult<SubmitComplainBean>> submitgroupcomplain(@FieldMap Map<String, Object> params);

    //设置支付密码
    @FormUrlEncoded
    @POST("yw_api/v1/member/transaction/password")
    Observable<BaseResult> settingPayPwd(@FieldMap Map<String, Object> params);

    //修改支付密码
    @FormUrlEncoded
    @PUT("yw_api/v1/member/update/password")
    Observable<BaseResult> updatePayPwd(@Field("password") String password);

    //判断用户刚登录是否设置支付密码
    @GET("yw_api/v1/member/privacy/verify")
    Observable<BaseResult<Integer>> privacyverify(@QueryMap Map<String, Object> params);

    //用户信息主动点击设置隐私
    @FormUrlEncoded
    @PUT("yw_api/v1/member/privacy")
    Observable<BaseResult> memberprivacy(@FieldMap Map<String, Object> params);

    //用户获取IM的个人资料
    @GET("yw_api/v1/im/postcard")
    Observable<BaseResult<ImInfoBean>> imInfo(@Query("username") String username);

    //设置备注
    @FormUrlEncoded
    @POST("yw_api/v1/im/setRemark")
    Observable<BaseResult> setRemark(@FieldMap Map<String, Object> params);

    //设置免打扰
    @FormUrlEncoded
    @POST("yw_api/v1/im/noDisturbing")
    Observable<BaseResult> noDisturbing(@FieldMap Map<String, Object> params);

    //免打扰状态获取
    @GET("yw_api/v1/im/notification")
    Observable<BaseResult<NoDisBean>> noDisturbingQuery(@Query("username") String username);

    //IM账号黑名单/banned设置
    @FormUrlEncoded
    @POST("yw_api/v1/im/banned")
    Observable<BaseResult> banned(@FieldMap Map<String, Object> params);

    // 设置黑名单
    @FormUrlEncoded
    @POST("yw_api/v1/im/banned/addBanned")
    Observable<BaseResult> addBanned(@FieldMap Map<String, Object> params);

    //获取IM账号好友状态/isFriend
    @GET("yw_api/v1/im/isFriend")
    Observable<BaseResult<Boolean>> isImFriend(@Query("username") String username);

    //删除IM好友
    @DELETE("yw_api/v1/im/delFriend")
    Observable<BaseResult> delImFriend(@QueryMap Map<String, Object> params);

    //好友状态日志/im/friend/log
    @FormUrlEncoded
    @POST("yw_api/v1/im/friend/log")
    Observable<BaseResult> friendLog(@FieldMap Map<String, Object> params);

    //好友列表日志/group/friend/
    @GET("yw_api/v1/im/group/friend/list")
    Observable<BaseResult<PageLimitBean<FriendLogListBean>>> friendList(@QueryMap Map<String, Object> params);

    //修改好友申请状态/group/friend/
    @FormUrlEncoded
    @PUT("yw_api/v1/im/group/friend/")
    Observable<BaseResult> alterFriendLog(@Field("username") String username,
                                          @Field("friend_status") String friendStatus);

    //转让提交支付密码后设置转账状态
    @FormUrlEncoded
    @POST("yw_api/v1/im/transfer/getTransfer")
    Observable<BaseResult> getTransfer(@FieldMap Map<String, Object> params);

    //转让提交/yw_api/v1/im/transfer/submit
    @FormUrlEncoded
    @POST("yw_api/v1/im/transfer/submit")
    Observable<BaseResult<String>> transfersubmit(@FieldMap Map<String, Object> params);

    //转让记录/transfer/record
    @FormUrlEncoded
    @POST("yw_api/v1/im/transfer/record")
    Observable<BaseResult> transferRecord(@FieldMap Map<String, Object> params);

    //转让详情/im/transfer/detail
    @GET("yw_api/v1/im/transfer/detail")
    Observable<BaseResult<BillDetailBean>> billDetail(@QueryMap Map<String, Object> params);

    //用户限制邀请口令/member/lp
    @FormUrlEncoded
    @PUT("yw_api/v1/member/lp")
    Observable<BaseResult> memberlp(@FieldMap Map<String, Object> params);

    //昵称搜索/im/member/search
    @GET("yw_api/v1/im/member/search")
    Observable<BaseResult<List<SearchListInfoBean>>> membersearch(@Query("keyword") String keyword);

    //群详情/im/group/detail
    @GET("yw_api/v1/im/group/detail")
    Observable<BaseResult<GroupInfoBean>> groupInfo(@Query("group_id") String groupId);

    //群管理详情/im/group/assistant
    @GET("yw_api/v1/im/group/assistant")
    Observable<BaseResult<GroupHelperInfo>> groupassistant(@Query("group_id") String groupId);

    /**
     * Takes no group id, unlike groupInfo and groupassistant above, which each pass group_id as a
     * query parameter. It returns a whole list of ManageGroupBean rather than the detail of a
     * single group.
     */
    @GET("yw_api/v1/im/member/admin/group")
    Observable<BaseResult<List<ManageGroupBean>>> adminGroupInfo();

    //群设置/im/group/set
    @FormUrlEncoded
    @PUT("yw_api/v1/im/group/set")
    Observable<BaseResult> groupSet(@FieldMap Map<String, Object> params);

    //群内单人红包/im/group/packet/one
    @FormUrlEncoded
    @POST("yw_api/v1/im/group/packet/one")
    Observable<BaseResult> grouppacketone(@FieldMap Map<String, Object> params);

    //红包领取状态/im/packet/isGet
    @FormUrlEncoded
    @POST("yw_api/v1/im/packet/isGet")
    Observable<BaseResult<RedStateBean>> ispacketGet(@FieldMap Map<String, Object> params);

    //红包详情/im/packet/list
    @GET("yw_api/v1/im/packet/list")
    Observable<BaseResult<RedDetailBean>> redDetail(@QueryMap Map<String, Object> params);

    //设置免单红板／im/group/forbid/packet
    @FormUrlEncoded
    @POST("yw_api/v1/im/group/forbid/packet")
    Observable<BaseResult> forbidpacket(@FieldMap Map<String, Object> params);

    //免单状态查询im/group/forbid/packet
    @GET("yw_api/v1/im/group/forbid/packet")
    Observable<BaseResult<Boolean>> forbidpacketquery(@QueryMap Map<String, Object> params);

    //免单列表／im/group/forbid/packet/list
    @GET("yw_api/v1/im/group/forbid/packet/list")
    Observable<BaseResult<PageLimitBean<MemberData>>> forbidPacketList(@QueryMap Map<String, Object> params);

    //禁言列表／im/group/log
    @GET("yw_api/v1/im/group/log")
    Observable<BaseResult<PageLimitBean<MemberData>>> groupLogList(@QueryMap Map<String, Object> params);

    //发放红包/im/packet/grant
    @FormUrlEncoded
    @POST("yw_api/v1/im/packet/grant")
    Observable<BaseResult<String>> packetgrant(@FieldMap Map<String, Object> params);

    //领取红包/im/packet
    @FormUrlEncoded
    @POST("yw_api/v1/im/packet")
    Observable<BaseResult<RedOpenStateBean>> packetlead(@FieldMap Map<String, Object> params);

    //群成员设置 yw_api/v1/im/group/log
    @FormUrlEncoded
    @POST("yw_api/v1/im/group/log")
    Observable<BaseResult> groupLog(@FieldMap Map<String, Object> params);

    //退出登录
    @POST("yw_api/v1/member/quit")
    Observable<BaseResult> quitlogin();


    //群禁言／yw_api/v1/im/group/mute/status
    @GET("yw_api/v1/im/group/mute/status")
    Observable<BaseResult<Boolean>> groupmutestatus(@QueryMap Map<String, Object> params);

    //增加群成员/yw_api/v1/im/addMember
    @FormUrlEncoded
    @POST("yw_api/v1/im/addMember")
    Observable<BaseResult<Boolean>> addMember(@FieldMap Map<String, Object> params);

    //重置token /yw_api/v1/im/group/reset/token
    @FormUrlEncoded
    @PUT("yw_api/v1/im/group/reset/token")
    Observable<BaseResult> resetGrouptoken(@Field("group_id") String groupId);

    //红包记录 /yw_api/v1/im/group/red/record
    @FormUrlEncoded
    @POST("yw_api/v1/im/group/red/record")
    Observable<BaseResult> redRecord(@FieldMap Map<String, Object> params);

    //群撤回//yw_api/v1/im/group/returned/packet
    @FormUrlEncoded
    @POST("yw_api/v1/im/group/returned/packet")
    Observable<BaseResult> returnedpacket(@FieldMap Map<String, Object> params);

    //yw_api/v1/im/group/returned/packet/list
    @GET("yw_api/v1/im/group/returned/packet/list")
    Observable<BaseResult<PageLimitBean<TuiRedItem>>> unreceivedpacket(@QueryMap Map<String, Object> params);

    //yw_api/v1/im/group/unreceived/packet
    @GET("yw_api/v1/im/group/unreceived/packet")
    Observable<BaseResult<PageLimitBean<TuiRedItem>>> returnedPacketList(@QueryMap Map<String, Object> params);

    //消息撤回//yw_api/v1/im/reCall
    @FormUrlEncoded
    @POST("yw_api/v1/im/reCall")
    Observable<BaseResult> reCallMessage(@FieldMap Map<String, Object> params);

    //过期设置默认时间
    @GET("yw_api/v1/im/group/red/delay")
    Observable<BaseResult<List<RedDelayList>>> redDelayList();

    // 退回转账//yw_api/v1/im/transfer/returned
    @FormUrlEncoded
    @POST("yw_api/v1/im/transfer/returned")
    Observable<BaseResult> returnedTransfer(@FieldMap Map<String, Object> params);

    //注销账号
    @POST("yw_api/v1/member/logOff")
    Observable<BaseResult> logOff();

    //管理列表
    @GET("yw_api/v1/management/list")
    Observable<BaseResult<List<TsListInfo>>> tsList();

    //收藏im
    @FormUrlEncoded
    @POST("yw_api/v1/im/collect")
    Observable<BaseResult<MsgCollectResultBean>> imcollect(@FieldMap Map<String, Object> params);

    //收藏列表
    @GET("yw_api/v1/im/collect")
    Observable<BaseResult<PageLimitBean<MsgListBean>>> imcollectList(@QueryMap Map<String, Object> params);

    //删除收藏
    @DELETE("yw_api/v1/im/collect/{id}")
    Observable<BaseResult> imcollectDel(@Path("id") String type);

    //星标好友im
    @FormUrlEncoded
    @POST("yw_api/v1/im/star")
    Observable<BaseResult> imstar(@Field("username") String username);

    //星标好友列表
    @GET("yw_api/v1/im/star/list")
    Observable<BaseResult<List<StartFriendItem>>> starList();

    /**
     * Posts the map to validate/login/password as form fields, and callers learn the outcome only
     * from the untyped wrapper. This differs from valiPayPwd, which posts a single password field
     * to member/validate/password.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/validate/login/password")
    Observable<BaseResult> validateloginpassword(@FieldMap Map<String, Object> params);

    /**
     * Binds the friend list directly to ContactListBean from the chat UI library's domain package.
     * The response JSON therefore has to match that library class rather than a bean defined in
     * this app.
     */
    @GET("yw_api/v1/im/getFriends")
    Observable<BaseResult<List<ContactListBean>>> getContactFriends();

    /**
     * Posts the map to im/group/add as form fields, with only the wrapper typed. Null map entries
     * are rejected before sending, as with every FieldMap here.
     */
    @FormUrlEncoded
    @POST("yw_api/v1/im/group/add")
    Observable<BaseResult> groupAdd(@FieldMap Map<String, Object> params);

    /**
     * The path keeps its trailing slash, so the request goes to yw_api/v1/im/inactive/list/ with
     * the map's entries appended as query parameters after it. The paged payload is bound to
     * PageLimitBean of NotHyBean, like the other QueryMap list endpoints, and a null key or value
     * in the map makes Retrofit throw before anything is sent.
     */
    @GET("yw_api/v1/im/inactive/list/")
    Observable<BaseResult<PageLimitBean<NotHyBean>>> inactiveList(@QueryMap Map<String, Object> params);

    //创建微信订单
    @FormUrlEncoded
    @POST("yw_api/v1/member/wechat")
    Observable<BaseResult> wechatpay(@FieldMap Map<String, Object> params);

    //撤回
    @POST("messages/recall")
    Observable<BaseResult<WxLoginBindBean>> recallMessage(@Header("Authorization") String authorizaiton,
                                                          @Body RequestBody description);

}
