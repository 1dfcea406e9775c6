// Stand-in for the app's backend: the yw_api/... endpoints of ApiInterface (accounts, login,
// profile, settings, app version) plus a file upload, answering in the {code, message, data} envelope.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Field names follow the app's response beans. Those are Kotlin classes with non-null String
 * fields, so every field is sent and none is null. Calls that need a user read the header
 * "Authorization: Bearer token" and answer HTTP 401 without a valid token.
 */
final class Backend {
    private static final String V = "yw_api/v1/";
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_CODE = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern LP_ID = Pattern.compile("[A-Za-z0-9_]{6,20}");
    private static final String APP_VERSION = "1.0.2";
    private static final String APK = "app-" + APP_VERSION + ".apk";

    private final Store store;

    Backend(Store store) {
        this.store = store;
        // The served APK is one line of UTF-8 text, not a zip archive, so Android cannot install
        // it, though it is labelled with the APK content type.
        store.files.put(APK, ("stand-in package for version " + APP_VERSION + "\n").getBytes(StandardCharsets.UTF_8));
        store.fileTypes.put(APK, "application/vnd.android.package-archive");
    }

    void register(StubServer s) {
        s.route("POST", V + "login", this::login);
        s.route("POST", V + "oauth", this::oauth);
        s.route("POST", V + "wx/login", req -> thirdPartyLogin(req, "1"));
        s.route("POST", V + "ali/login", req -> thirdPartyLogin(req, "2"));
        s.route("POST", V + "user/binding", this::binding);
        s.route("POST", "yw_api/sms", this::sms);
        s.route("POST", V + "registered", this::registered);
        s.route("POST", V + "change/password", this::changePassword);
        s.route("GET", V + "cryptogram", this::cryptogram);
        s.route("GET", V + "member", this::member);
        s.route("PUT", V + "member/detail", this::memberDetail);
        s.route("PUT", V + "member/lp", this::memberLp);
        s.route("POST", V + "member/identity", this::identity);
        s.route("GET", V + "member/identity/detail", this::identityDetail);
        s.route("POST", V + "member/quit", this::quit);
        s.route("POST", V + "member/logOff", this::logOff);
        s.route("POST", V + "validate/login/password", this::validatePassword);
        s.route("GET", V + "im/getFriends", this::friends);
        s.route("GET", V + "app/version", this::appVersion);
        s.route("POST", V + "upload", this::upload);
        s.prefix("GET", V + "public/setting/", this::setting);
        s.prefix("GET", "files/", this::file);
    }

    /** POST v1/login: username (the phone) and password. */
    private void login(Req req) throws IOException {
        Store.User u = req.blank("username") ? null : store.users.get(req.param("username"));
        if (u == null || !u.password.equals(req.params.get("password"))) {
            req.fail(400, "账号或密码错误");
            return;
        }
        String token = store.issueToken(u);
        req.ok(Req.map("access_token", token, "token_type", "Bearer",
                "expires_in", String.valueOf(Store.TOKEN_TTL_S), "password", u.imPassword, "user", useInfo(u, token)));
    }

    /**
     * POST v1/oauth: token from the carrier's one-tap login. This stand-in has no carrier, so the
     * token is taken to be the phone number it vouches for. A new phone gets a new account.
     */
    private void oauth(Req req) throws IOException {
        String phone = req.param("token");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            req.fail(400, "一键登录失败");
            return;
        }
        Store.User u = store.users.get(phone);
        if (u == null) {
            u = store.createUser(phone, Store.randomHex(8), null);
        }
        req.ok(Req.map("password", u.imPassword, "token", store.issueToken(u), "username", u.phone));
    }

    /** POST v1/wx/login and v1/ali/login: uuid, openid. status false means the id is not bound yet. */
    private void thirdPartyLogin(Req req, String type) throws IOException {
        if (req.blank("uuid") || req.blank("openid")) {
            req.fail(400, "授权参数不完整");
            return;
        }
        Store.User u = store.findByThirdParty(type, req.param("uuid"));
        if (u == null) {
            req.ok(Req.map("status", false, "token", "", "type", type, "username", "", "password", ""));
            return;
        }
        req.ok(Req.map("status", true, "token", store.issueToken(u), "type", type,
                "username", u.phone, "password", u.imPassword));
    }

    /**
     * POST v1/user/binding: type ("1" WeChat, "2" Alipay), phone, uuid, openid, and either an SMS
     * code or the phone owner's token. A phone with no account gets one, with password and
     * password_confirmation.
     */
    private void binding(Req req) throws IOException {
        String type = req.param("type");
        String phone = req.param("phone");
        if (!"1".equals(type) && !"2".equals(type) || req.blank("uuid") || req.blank("openid")) {
            req.fail(400, "绑定参数不完整");
            return;
        }
        if (!validPhone(req, phone)) {
            return;
        }
        boolean byCode = !req.blank("code");
        if (byCode ? !store.smsValid(phone, req.param("code")) : !ownsPhone(req, phone)) {
            req.fail(400, byCode ? "验证码错误或已过期" : "请输入验证码");
            return;
        }
        String uuid = req.param("uuid");
        Store.User other = store.findByThirdParty(type, uuid);
        if (other != null && !other.phone.equals(phone)) {
            req.fail(400, "1".equals(type) ? "该微信已绑定其他账号" : "该支付宝已绑定其他账号");
            return;
        }
        Store.User u = store.users.get(phone);
        if (u == null) {
            if (!validNewPassword(req)) {
                return;
            }
            u = store.createUser(phone, req.params.get("password"), null);
        }
        if ("1".equals(type)) {
            u.wxUuid = uuid;
            u.wxOpenid = req.param("openid");
        } else {
            u.aliUuid = uuid;
            u.aliOpenid = req.param("openid");
        }
        u.updatedAt = Store.now();
        if (byCode) {
            store.sms.remove(phone);
        }
        req.ok(Req.map("status", true, "access_token", store.issueToken(u), "username", u.phone, "password", u.imPassword));
    }

    /** POST yw_api/sms: phone. Makes a 6-digit code; only the last one per phone counts. */
    private void sms(Req req) throws IOException {
        String phone = req.param("phone");
        if (!validPhone(req, phone)) {
            return;
        }
        String code = store.sendSms(phone);
        // The code is only printed to the server's standard output; no text message is sent to the
        // phone, so it has to be read from the console.
        System.out.println("[sms] " + phone + " " + code);
        req.ok(null);
    }

    /** POST v1/registered: phone, code, password, password_confirmation. */
    private void registered(Req req) throws IOException {
        String phone = req.param("phone");
        if (!validPhone(req, phone) || !validNewPassword(req)) {
            return;
        }
        if (store.users.containsKey(phone)) {
            req.fail(400, "该手机号已注册");
            return;
        }
        if (!checkCode(req, phone)) {
            return;
        }
        store.createUser(phone, req.params.get("password"), null);
        req.ok(null);
    }

    /** POST v1/change/password: phone, code, password, password_confirmation. */
    private void changePassword(Req req) throws IOException {
        String phone = req.param("phone");
        if (!validPhone(req, phone) || !validNewPassword(req)) {
            return;
        }
        Store.User u = store.users.get(phone);
        if (u == null) {
            req.fail(400, "该手机号未注册");
            return;
        }
        if (!checkCode(req, phone)) {
            return;
        }
        u.password = req.params.get("password");
        u.updatedAt = Store.now();
        req.ok(null);
    }

    /** GET v1/cryptogram?phone: success when the phone has no account yet, code 500 when it has. */
    private void cryptogram(Req req) throws IOException {
        String phone = req.param("phone");
        if (!validPhone(req, phone)) {
            return;
        }
        if (store.users.containsKey(phone)) {
            req.fail(500, "该手机号已注册");
            return;
        }
        req.ok(null);
    }

    /** GET v1/member: the caller's profile (UserMeBean). */
    private void member(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            req.ok(userMe(u, Contacts.qrcode(store, req, u)));
        }
    }

    /** PUT v1/member/detail: any of nickname, icon, gender, city, birthday, signature, personalized_signature. */
    private void memberDetail(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String nickname = req.param("nickname");
        String gender = req.param("gender");
        if (nickname != null && nickname.isEmpty()) {
            req.fail(400, "昵称不能为空");
            return;
        }
        if (gender != null && !gender.equals("1") && !gender.equals("2")) {
            req.fail(400, "性别参数错误");
            return;
        }
        u.nickname = nickname != null ? nickname : u.nickname;
        u.gender = gender != null ? gender : u.gender;
        u.avatar = req.param("icon") != null ? req.param("icon") : u.avatar;
        u.city = req.param("city") != null ? req.param("city") : u.city;
        u.birthday = req.param("birthday") != null ? req.param("birthday") : u.birthday;
        u.signature = req.param("signature") != null ? req.param("signature") : u.signature;
        String ps = req.param("personalized_signature");
        u.personalizedSignature = ps != null ? ps : u.personalizedSignature;
        u.updatedAt = Store.now();
        req.ok(userMe(u, Contacts.qrcode(store, req, u)));
    }

    /** PUT v1/member/lp: lp_id, the user's new public ID (l_id; 6-20 letters, digits or _), once per account. */
    private void memberLp(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String lp = req.param("lp_id");
        if (lp == null || !LP_ID.matcher(lp).matches()) {
            req.fail(400, "ID须为6-20位字母、数字或下划线");
        } else if (u.lpAmended) {
            req.fail(400, "ID只能修改一次");
        } else if (store.findByLId(lp) != null) {
            req.fail(400, "该ID已被使用");
        } else {
            u.lId = lp;
            u.lpAmended = true;
            u.updatedAt = Store.now();
            req.ok(null);
        }
    }

    /** POST v1/member/identity: name, phone, identity_code, sex, identity_front_pic, identity_reverse_pic. */
    private void identity(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        for (String f : new String[]{"name", "phone", "identity_code", "sex", "identity_front_pic", "identity_reverse_pic"}) {
            if (req.blank(f)) {
                req.fail(400, "请填写完整的认证信息");
                return;
            }
        }
        if (!ID_CODE.matcher(req.param("identity_code")).matches()) {
            req.fail(400, "身份证号格式不正确");
            return;
        }
        String now = Store.now();
        Map<String, Object> old = u.identity;
        u.identity = Req.map("app_id", "1", "name", req.param("name"),
                "created_at", old == null ? now : old.get("created_at"), "id", String.valueOf(u.id),
                "identity_code", req.param("identity_code"), "identity_front_pic", req.param("identity_front_pic"),
                "identity_reverse_pic", req.param("identity_reverse_pic"), "member_id", String.valueOf(u.id),
                "phone", req.param("phone"), "sex", "1".equals(req.param("sex")) ? "1" : "0", "updated_at", now);
        req.ok(u.identity);
    }

    /** GET v1/member/identity/detail: the stored record (IdDetailInfo), or null data when none. */
    private void identityDetail(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            req.ok(u.identity);
        }
    }

    /** POST v1/member/quit: ends the session of the token sent. */
    private void quit(Req req) throws IOException {
        if (store.auth(req) != null) {
            store.tokens.remove(req.bearer());
            req.ok(null);
        }
    }

    /** POST v1/member/logOff: deletes the account with its IM account. */
    private void logOff(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            store.deleteUser(u);
            req.ok(null);
        }
    }

    /** POST v1/validate/login/password: password. */
    private void validatePassword(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        if (!u.password.equals(req.params.get("password"))) {
            req.fail(400, "密码错误");
            return;
        }
        req.ok(null);
    }

    /** GET v1/im/getFriends: the caller's friends (ContactListBean: username, nickname, icon, friend_id, remark_name). */
    private void friends(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (String phone : store.friends.get(u.phone)) {
            Store.User f = store.users.get(phone);
            list.add(Req.map("username", f.phone, "nickname", f.nickname, "icon", f.avatar,
                    "friend_id", String.valueOf(f.id), "remark_name", store.remarkOf(u.phone, f.phone)));
        }
        req.ok(list);
    }

    /** GET v1/app/version: the latest version, whose APK this server serves. */
    private void appVersion(Req req) throws IOException {
        String date = "2024-01-01 00:00:00";
        req.ok(Req.map("an_uni_url", "", "an_url", req.base() + "files/" + APK, "an_version", APP_VERSION,
                "content", "修复已知问题", "created_at", date, "hot_update", 0, "hot_url", "", "id", 1,
                "ios_uni_url", "", "ios_url", "", "ios_version", APP_VERSION, "logo", "",
                "mandatory_upgrade", 0, "update_content", "修复已知问题", "updated_at", date, "whetherTheStorePopsUp", 0));
    }

    /** GET v1/public/setting/{key}: admin_setting, order_setting or real_auth_setting. */
    private void setting(Req req) throws IOException {
        switch (req.rest) {
            case "admin_setting":
                req.ok(Req.map("admin_name", "客服热线", "phone", "400-000-0000"));
                break;
            case "order_setting":
                // These four values are fixed placeholders, not a real Alipay app ID or key pair,
                // so no payment can be signed or checked with them.
                req.ok(Req.map("ALI_APP_ID", "stub-app-id", "ALI_PRIVATE_KEY", "stub-private-key",
                        "ALI_COMMERCIAL_ID", "stub-pid", "ALI_PUBLIC_KEY", "stub-public-key"));
                break;
            case "real_auth_setting":
                req.ok(Req.map("status", "1", "ios_version", APP_VERSION, "an_status", "1"));
                break;
            default:
                req.fail(404, "配置不存在");
        }
    }

    /** POST v1/upload: a multipart form with the file in field "file"; data is the file's URL here. */
    private void upload(Req req) throws IOException {
        if (store.auth(req) == null) {
            return;
        }
        byte[][] part = filePart(req, "file");
        if (part == null || part[1].length == 0) {
            req.fail(400, "请选择文件");
            return;
        }
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(new String(part[0], StandardCharsets.UTF_8));
        String ext = m.find() ? m.group(1).toLowerCase() : "bin";
        String name = Store.randomHex(8) + "." + ext;
        store.files.put(name, part[1]);
        store.fileTypes.put(name, contentType(ext));
        req.ok(req.base() + "files/" + name);
    }

    /** GET files/{name}: an uploaded file or the APK. */
    private void file(Req req) throws IOException {
        byte[] data = store.files.get(req.rest);
        if (data == null) {
            req.send(404, Req.envelope(404, "文件不存在", null));
            return;
        }
        req.send(200, store.fileTypes.get(req.rest), data);
    }

    /** Whether the request carries a valid token of the phone's owner. */
    private boolean ownsPhone(Req req, String phone) {
        Store.User u = store.userForToken(req.bearer());
        return u != null && u.phone.equals(phone);
    }

    private boolean validPhone(Req req, String phone) throws IOException {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            req.fail(400, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    /** Checks password and password_confirmation, answering the failure. */
    private boolean validNewPassword(Req req) throws IOException {
        String pwd = req.params.get("password");
        if (pwd == null || pwd.isEmpty()) {
            req.fail(400, "请输入密码");
        } else if (!pwd.equals(req.params.get("password_confirmation"))) {
            req.fail(400, "两次密码输入不一致");
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            req.fail(400, "密码长度须为6-20位");
        } else {
            return true;
        }
        return false;
    }

    /** Checks the SMS code sent for the phone and uses it up, answering the failure. */
    private boolean checkCode(Req req, String phone) throws IOException {
        if (req.blank("code")) {
            req.fail(400, "请输入验证码");
            return false;
        }
        if (!store.smsValid(phone, req.param("code"))) {
            req.fail(400, "验证码错误或已过期");
            return false;
        }
        store.sms.remove(phone);
        return true;
    }

    /** UseInfo, the profile sent with a login. */
    private static Map<String, Object> useInfo(Store.User u, String token) {
        return Req.map("app_id", "1", "balance", u.balance, "birthday", u.birthday, "city", u.city,
                "create_time", u.createdAt, "created_at", u.createdAt, "gender", u.gender, "growth", "0",
                "history_integration", "0", "icon", u.avatar, "id", String.valueOf(u.id), "im_uuid", u.phone,
                "integration", "0", "job", "", "luckey_count", "0", "member_level_id", "1", "nickname", u.nickname,
                "openid", u.wxOpenid, "password", "", "personalized_signature", u.personalizedSignature,
                "phone", u.phone, "signature", u.signature, "source_type", "1", "status", "1", "superior_id", "0",
                "token", token, "transaction_password", "", "updated_at", u.updatedAt, "username", u.phone,
                "weixin_session_key", "");
    }

    /** UserMeBean, the profile of v1/member. */
    private static Map<String, Object> userMe(Store.User u, String qrcode) {
        return Req.map("city", u.city, "gender", u.gender, "icon", u.avatar, "id", String.valueOf(u.id),
                "identity", u.identity != null ? "1" : "0", "l_id", u.lId, "wx_status", !u.wxUuid.isEmpty(),
                "ali_status", !u.aliUuid.isEmpty(), "qrcode", qrcode, "personalized_signature", u.personalizedSignature,
                "nickname", u.nickname, "balance", u.balance, "phone", u.phone, "alipay_username", u.alipayUsername,
                "alipay_name", u.alipayName, "signature", u.signature, "lp_status", "0", "phone_status", "1",
                "group_status", "1", "qrcode_status", "1", "wx_number", u.wxNumber, "wx_name", u.wxName, "business_status", "0",
                "lp_amend_status", u.lpAmended, "transaction_status", u.payPassword != null);
    }

    private static String contentType(String ext) {
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    /** The named part of a multipart/form-data body as {file name, content}, or null. */
    private static byte[][] filePart(Req req, String field) {
        String type = req.header("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || !bm.find()) {
            return null;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = req.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(b, delim, start);
            int head = next < 0 ? -1 : indexOf(b, headEnd, start);
            if (head < 0 || head + 4 > next - 2) {
                return null;
            }
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals(field)) {
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String fileName = fn.find() ? fn.group(1) : "";
                return new byte[][]{fileName.getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(b, head + 4, next - 2)};
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
