// Stand-in for the app backend's help centre, feedback and complaints (yw_api/v1/help/..., feedback/...,
// management/list, submit/...), plus test paths for the staff's side: replying to a feedback, reading the complaints.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Help articles and complaint categories are fixed here; feedback and complaints are kept in the
 * {@link Store}. Every v1 call needs the user's token.
 */
final class Help {
    private static final String V = "yw_api/v1/";
    /** Help categories: a name, then title and text of each article. The first is the common questions. */
    private static final String[][] HELP = {
            {"常见问题", "如何修改登录密码？", "在“我的”页点“修改账号密码”，验证手机号后设置新密码。",
                    "忘记密码怎么办？", "在登录页点“忘记密码”，用短信验证码重设密码。"},
            {"账号与安全", "如何实名认证？", "在“我的”页点“实名认证”，填写姓名和身份证号后提交。",
                    "如何注销账号？", "在“我的”页点“注销账号”，验证密码后注销，注销后无法恢复。"},
            {"红包与钱包", "红包多久过期？", "红包发出后24小时未领完，余额退回发送人。",
                    "如何提现？", "在钱包页点“提现”，输入金额和支付密码，提现到绑定的支付宝。"},
            {"群聊", "如何创建群聊？", "在首页右上角点“发起群聊”，选择好友后创建。",
                    "如何投诉群聊？", "在群设置页点“投诉”，选择类型、填写内容后提交。"},
    };
    /** Complaint categories: a title, then its sub-categories' titles. Ids: category n, sub-category n * 10 + m. */
    private static final String[][] MANAGEMENT = {
            {"欺诈骗钱", "冒充他人", "诱导转账"},
            {"色情低俗", "色情图片或视频"},
            {"骚扰广告", "广告推销", "恶意骚扰"},
            {"其他", "其他违规"},
    };
    private static final String SEEDED = "2026-01-01 00:00:00";

    private final Store store;

    Help(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.route("GET", V + "help/list", this::helpList);
        s.route("POST", V + "help/submit", this::submit);
        s.route("GET", V + "feedback/list", this::feedbackList);
        s.prefix("GET", V + "feedback/detail/", this::feedbackDetail);
        s.route("POST", V + "feedback/delete", this::feedbackDelete);
        s.route("GET", V + "management/list", this::managementList);
        s.route("POST", V + "submit/complain", req -> complain(req, false));
        s.route("POST", V + "submit/group/complain", req -> complain(req, true));
        s.route("POST", "test/feedback/reply", this::reply);
        s.route("GET", "test/complaints", this::complaints);
    }

    /** GET v1/help/list: page, limit, keyword. A keyword keeps the articles whose title or text has it. */
    private void helpList(Req req) throws IOException {
        if (store.auth(req) == null) {
            return;
        }
        String keyword = req.blank("keyword") ? "" : req.param("keyword");
        List<Object> categories = new ArrayList<>();
        for (int c = 0; c < HELP.length; c++) {
            List<Object> articles = new ArrayList<>();
            for (int a = 1; a + 1 < HELP[c].length; a += 2) {
                if (HELP[c][a].contains(keyword) || HELP[c][a + 1].contains(keyword)) {
                    articles.add(Req.map("app_id", "1", "category_id", String.valueOf(c + 1), "created_at", SEEDED,
                            "id", String.valueOf(c * 10 + a / 2 + 1), "sort", String.valueOf(a / 2 + 1),
                            "title", HELP[c][a], "updated_at", SEEDED, "value", HELP[c][a + 1]));
                }
            }
            if (keyword.isEmpty() || !articles.isEmpty()) {
                categories.add(Req.map("app_id", "1", "created_at", SEEDED, "help_list", articles,
                        "id", String.valueOf(c + 1), "name", HELP[c][0], "isOpen", false,
                        "sort", String.valueOf(c + 1), "updated_at", SEEDED));
            }
        }
        page(req, categories, 10);
    }

    /** POST v1/help/submit: text and pic (comma-joined picture URLs, may be empty). */
    private void submit(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        if (req.blank("text")) {
            req.fail(400, "请填写反馈内容");
            return;
        }
        Store.Feedback f = new Store.Feedback();
        f.id = store.feedback.size() + 1;
        f.phone = u.phone;
        f.text = req.param("text");
        f.pic = req.blank("pic") ? "" : req.param("pic");
        f.createdAt = f.updatedAt = Store.now();
        store.feedback.add(f);
        req.ok(Req.map("created_at", f.createdAt, "id", String.valueOf(f.id), "member_id", String.valueOf(u.id),
                "member_name", u.nickname, "phone", u.phone, "pic", f.pic, "text", f.text, "updated_at", f.updatedAt));
    }

    /** GET v1/feedback/list: page, limit; the user's own feedback, newest first. */
    private void feedbackList(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        List<Object> mine = new ArrayList<>();
        for (int i = store.feedback.size() - 1; i >= 0; i--) {
            Store.Feedback f = store.feedback.get(i);
            if (f.phone.equals(u.phone) && !f.deleted) {
                mine.add(feedback(f, u));
            }
        }
        page(req, mine, 20);
    }

    /** GET v1/feedback/detail/{id}: one of the user's own feedback. */
    private void feedbackDetail(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        Store.Feedback f = find(req.rest);
        if (f == null || f.deleted || !f.phone.equals(u.phone)) {
            req.fail(404, "反馈不存在");
            return;
        }
        req.ok(feedback(f, u));
    }

    /** POST v1/feedback/delete: feedback_id, or empty for all of the user's feedback. */
    private void feedbackDelete(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String id = req.blank("feedback_id") ? null : req.param("feedback_id");
        for (Store.Feedback f : store.feedback) {
            if (f.phone.equals(u.phone) && (id == null || id.equals(String.valueOf(f.id)))) {
                f.deleted = true;
            }
        }
        req.ok(null);
    }

    /** GET v1/management/list: the complaint categories with their sub-categories. */
    private void managementList(Req req) throws IOException {
        if (store.auth(req) == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (int c = 0; c < MANAGEMENT.length; c++) {
            List<Object> children = new ArrayList<>();
            for (int m = 1; m < MANAGEMENT[c].length; m++) {
                children.add(Req.map("app_id", 1, "created_at", SEEDED, "id", (c + 1) * 10 + m, "sort", m,
                        "superior_id", c + 1, "title", MANAGEMENT[c][m], "updated_at", SEEDED));
            }
            list.add(Req.map("app_id", 1, "children", children, "created_at", SEEDED, "id", c + 1, "isOpen", false,
                    "sort", c + 1, "superior_id", 0, "title", MANAGEMENT[c][0], "updated_at", SEEDED));
        }
        req.ok(list);
    }

    /**
     * POST v1/submit/complain (username) and v1/submit/group/complain (group_id): management_id (a
     * sub-category), complain_detail, complain_pic (comma-joined picture URLs, may be empty).
     */
    private void complain(Req req, boolean group) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String target = req.param(group ? "group_id" : "username");
        if (target == null || (group ? !store.imGroups.containsKey(target) : !store.users.containsKey(target))) {
            req.fail(400, group ? "群不存在" : "用户不存在");
            return;
        }
        if (!subCategory(req.param("management_id"))) {
            req.fail(400, "请选择投诉类型");
            return;
        }
        if (req.blank("complain_detail")) {
            req.fail(400, "请填写投诉内容");
            return;
        }
        Store.Complaint c = new Store.Complaint();
        c.id = store.complaints.size() + 1;
        c.phone = u.phone;
        if (group) {
            c.groupId = target;
        } else {
            c.username = target;
        }
        c.managementId = req.param("management_id");
        c.detail = req.param("complain_detail");
        c.pic = req.blank("complain_pic") ? "" : req.param("complain_pic");
        c.createdAt = Store.now();
        store.complaints.add(c);
        req.ok(Req.map("complain_detail", c.detail, "complain_id", c.id, "complain_pic", c.pic,
                "complain_time", c.createdAt, "group_id", c.groupId, "created_at", c.createdAt, "id", c.id,
                "management_id", c.managementId, "member_id", u.id, "updated_at", c.createdAt));
    }

    /** POST test/feedback/reply: id, text and pic (comma-joined URLs): the staff answers a feedback. */
    private void reply(Req req) throws IOException {
        Store.Feedback f = find(req.param("id"));
        if (f == null || req.blank("text")) {
            req.fail(400, f == null ? "反馈不存在" : "请填写回复内容");
            return;
        }
        f.status = "1";
        f.revertDetail = req.param("text");
        f.revertPic = req.blank("pic") ? "" : req.param("pic");
        f.revertTime = f.updatedAt = Store.now();
        req.ok(null);
    }

    /** GET test/complaints: every complaint as stored, oldest first. */
    private void complaints(Req req) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Complaint c : store.complaints) {
            list.add(Req.map("id", c.id, "from", c.phone, "username", c.username, "group_id", c.groupId,
                    "management_id", c.managementId, "complain_detail", c.detail, "complain_pic", c.pic,
                    "created_at", c.createdAt));
        }
        req.ok(list);
    }

    private boolean subCategory(String id) {
        for (int c = 0; c < MANAGEMENT.length; c++) {
            for (int m = 1; m < MANAGEMENT[c].length; m++) {
                if (String.valueOf((c + 1) * 10 + m).equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Store.Feedback find(String id) {
        for (Store.Feedback f : store.feedback) {
            if (String.valueOf(f.id).equals(id)) {
                return f;
            }
        }
        return null;
    }

    private static Map<String, Object> feedback(Store.Feedback f, Store.User u) {
        return Req.map("app_id", "1", "created_at", f.createdAt, "id", String.valueOf(f.id), "is_deleted", f.deleted ? "1" : "0",
                "member_id", String.valueOf(u.id), "member_name", u.nickname, "phone", u.phone, "pic", f.pic,
                "revert_detail", f.revertDetail, "revert_pic", f.revertPic, "revert_time", f.revertTime,
                "status", f.status, "text", f.text, "updated_at", f.updatedAt);
    }

    /** Answers one page (page, limit; 1 and the default limit when absent) of the list, as a paginator would. */
    private static void page(Req req, List<Object> all, int defaultLimit) throws IOException {
        int page = Math.max(1, req.blank("page") ? 1 : Integer.parseInt(req.param("page")));
        int limit = Math.max(1, req.blank("limit") ? defaultLimit : Integer.parseInt(req.param("limit")));
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        int last = Math.max(1, (all.size() + limit - 1) / limit);
        String path = req.base() + req.path;
        req.ok(Req.map("current_page", String.valueOf(page), "data", new ArrayList<>(all.subList(from, to)),
                "first_page_url", path + "?page=1", "from", String.valueOf(from + 1), "last_page", String.valueOf(last),
                "last_page_url", path + "?page=" + last, "next_page_url", page < last ? path + "?page=" + (page + 1) : "",
                "path", path, "per_page", String.valueOf(limit), "prev_page_url", page > 1 ? path + "?page=" + (page - 1) : "",
                "to", String.valueOf(to), "total", all.size()));
    }
}
