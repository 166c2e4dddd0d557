/*
 * Stand-in for the SDK's user server (login, registration, SMS codes, tokens), all under /api/user/.
 * Accounts, SMS codes and tokens live in memory; every answer is derived from the request.
 *
 * Replies: {"code":200,"msg":..,"data":..}; refusals carry these codes:
 *   20001 unknown user, 20002 wrong password, 20003 token not valid, 20005 account exists,
 *   20010 wrong or missing SMS code, 20011 malformed phone number, 20031 no bound phone,
 *   20040 identity not valid, 2001 one-click login refused. A password login from a device_id other
 *   than the account's last one: 20060 when it has a bound phone (msg is JSON {"phone","msg"}; an SMS
 *   code login follows), 2100 when it has none (data {utoken}; bindPhoneLogin follows). A password
 *   login of an account with a bound phone and no device_id: 2101 (data {uphone masked, utoken};
 *   v4t/sendsms and v4t/phoneLogin follow).
 * A login reply's data is the user: uid, token, username, mobile, uphone, utoken, age_status (0 until
 *   cheackAuthentication identifies the account, then its status), bind_phone (1 when the switch
 *   state "login.bindPhone" is Boolean.TRUE and the account has no phone, else 0), user_cancel (1 from
 *   userCancel until a login sent with is_cancel 1), is_first_login, is_first_reg, open_chat_service,
 *   chat_service. v4a/checkToken answers with the token it checked.
 * Body keys chosen here (not given by the SDK's code):
 *   modifyPassword {tmpToken, password, uid}; cheackAuthentication {realName, cardNo (18 chars, birth
 *   date at 7-14), uid} -> {age_status: 1 adult, 2 minor}; userCancel {uid} -> {top, mid, down, cancel_time}.
 * SMS codes sent are kept in state "login.smsCodes" (phone -> code) for tests to read.
 * /h5/gift, /h5/contact, /h5/invoice (the addresses loadSdkData hands out): plain small pages.
 */
package standin;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginEndpoints implements StandInServer.Endpoints {

    public static final String USER_API = "/api/user/";

    static final class Account {
        String uid, username, password, mobile = "", lastDevice = "";
        int ageStatus;
        boolean cancelling;
    }

    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private final Map<String, Account> byUToken = new ConcurrentHashMap<>();
    private final Map<String, Account> byTmpToken = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUid = 100001;
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.state.put("login.smsCodes", smsCodes);
        server.handle(USER_API + "initYidun", r -> StandInServer.Reply.ok(map("switch", 0, "businessId", "", "firstShow", 0, "quickRegStatus", 1)));
        server.handle(USER_API + "v4a/userYidunLogin", r -> StandInServer.Reply.sdk(2001, "一键登录校验失败", null));
        server.handle(USER_API + "reg", r -> register(r.params()));
        server.handle(USER_API + "generateAccountAndPassword", r -> StandInServer.Reply.ok(map(
                "account", "gm" + (10000000 + random.nextInt(89999999)), "password", "pw" + (100000 + random.nextInt(899999)))));
        server.handle(USER_API + "v4a/loginv2", r -> passwordLogin(r.params()));
        server.handle(USER_API + "v4a/checkToken", r -> {
            Account a = byToken.get(String.valueOf(r.header("X-Token")));
            if (a == null || !a.uid.equals(r.params().get("uid"))) return StandInServer.Reply.sdk(20003, "登录已失效，请重新登录", null);
            return StandInServer.Reply.ok(user(a, false, r.header("X-Token")));
        });
        server.handle(USER_API + "sendSms", r -> sendCode(r.params().get("phone")));
        server.handle(USER_API + "v4t/sendsms", r -> {
            Account a = byUToken.get(String.valueOf(r.params().get("utoken")));
            return a == null ? StandInServer.Reply.sdk(20003, "凭证无效", null) : sendCode(a.mobile);
        });
        server.handle(USER_API + "sendSmsInId", r -> {
            Account a = byUid(r.params().get("uid"));
            if (a == null) return StandInServer.Reply.sdk(20001, "用户不存在", null);
            return a.mobile.isEmpty() ? StandInServer.Reply.sdk(20031, "未绑定手机", null) : sendCode(a.mobile);
        });
        server.handle(USER_API + "v4a/phoneLogin", r -> {
            Map<String, String> p = r.params();
            if (!codeOk(p.get("phone"), p.get("code"))) return wrongCode();
            Account a = byPhone(p.get("phone"));
            if (a == null) a = create(p.get("phone"), "", p.get("phone"));
            return login(a, p);
        });
        server.handle(USER_API + "v4t/phoneLogin", r -> {
            Map<String, String> p = r.params();
            Account a = byUToken.get(String.valueOf(p.get("utoken")));
            if (a == null) return StandInServer.Reply.sdk(20003, "凭证无效", null);
            return codeOk(a.mobile, p.get("code")) ? login(a, p) : wrongCode();
        });
        server.handle(USER_API + "bindPhoneLogin", r -> {
            Map<String, String> p = r.params();
            Account a = byUToken.get(String.valueOf(p.get("utoken")));
            if (a == null) return StandInServer.Reply.sdk(20003, "凭证无效", null);
            if (!codeOk(p.get("phone"), p.get("code"))) return wrongCode();
            a.mobile = p.get("phone");
            return login(a, p);
        });
        server.handle(USER_API + "bindPhone", r -> {
            Map<String, String> p = r.params();
            Account a = byToken.get(String.valueOf(p.get("token")));
            if (a == null || !a.uid.equals(p.get("uid"))) return StandInServer.Reply.sdk(20003, "登录已失效，请重新登录", null);
            if (!codeOk(p.get("phone"), p.get("code"))) return wrongCode();
            a.mobile = p.get("phone");
            return StandInServer.Reply.ok(null);
        });
        server.handle(USER_API + "editBindingPhone", r -> {
            Map<String, String> p = r.params();
            Account a = byPhone(p.get("old_phone"));
            if (a == null) return StandInServer.Reply.sdk(20031, "未绑定手机", null);
            if (!codeOk(p.get("new_phone"), p.get("code"))) return wrongCode();
            a.mobile = p.get("new_phone");
            return StandInServer.Reply.ok(null);
        });
        server.handle(USER_API + "forgetPasswordV3", r -> {
            String name = r.params().get("username");
            Account a = name == null ? null : byName.get(name);
            if (a == null) a = byPhone(name);
            if (a == null) return StandInServer.Reply.sdk(20001, "用户不存在", map("username", name));
            if (a.mobile.isEmpty()) return StandInServer.Reply.sdk(20031, "当前账户未绑定手机号", map("username", name));
            return StandInServer.Reply.ok(map("uid", a.uid, "username", a.username, "mobile", a.mobile));
        });
        StandInServer.Handler verify = r -> {
            Map<String, String> p = r.params();
            Account a = byUid(p.get("uid"));
            if (a == null) return StandInServer.Reply.sdk(20001, "用户不存在", null);
            String phone = p.get("phone") == null || p.get("phone").isEmpty() ? a.mobile : p.get("phone");
            if (!codeOk(phone, p.get("code"))) return wrongCode();
            String tmp = UUID.randomUUID().toString();
            byTmpToken.put(tmp, a);
            return StandInServer.Reply.ok(tmp);
        };
        server.handle(USER_API + "verifyCodeV3", verify);
        server.handle(USER_API + "verifyCodeV2", verify);
        server.handle(USER_API + "modifyPassword", r -> {
            Map<String, String> p = r.params();
            Account a = byTmpToken.remove(String.valueOf(p.get("tmpToken")));
            if (a == null) return StandInServer.Reply.sdk(20003, "凭证无效", null);
            a.password = p.get("password");
            return StandInServer.Reply.ok(null);
        });
        server.handle(USER_API + "changePwd", r -> {
            Map<String, String> p = r.params();
            Account a = byName.get(String.valueOf(p.get("username")));
            if (a == null) return StandInServer.Reply.sdk(20001, "用户不存在", null);
            if (!a.password.equals(p.get("password"))) return StandInServer.Reply.sdk(20002, "原密码错误", null);
            a.password = p.get("newpassword");
            return StandInServer.Reply.ok(null);
        });
        for (String page : new String[]{"gift", "contact", "invoice"}) {
            server.handle("/h5/" + page, r -> StandInServer.Reply.html("<html><body><h1>Stand-in " + page + " page</h1></body></html>"));
        }
        server.handle(USER_API + "loadSdkData", r -> {
            String base = "http://" + r.header("Host");
            return StandInServer.Reply.ok(map("buttons", map("gift_url", base + "/h5/gift", "contact_url", base + "/h5/contact", "privacy", 1),
                    "invoice_h5", base + "/h5/invoice"));
        });
        server.handle(USER_API + "boxLogin", r -> {
            Account a = byToken.get(String.valueOf(r.header("X-Token")));
            if (a == null) return StandInServer.Reply.sdk(20003, "登录已失效，请重新登录", null);
            return StandInServer.Reply.ok(map("certificate", "box-" + a.uid, "certificateTime", System.currentTimeMillis() / 1000));
        });
        server.handle(USER_API + "user_play", r -> StandInServer.Reply.ok(null));
        server.handle(USER_API + "cheackAuthentication", r -> {
            String card = String.valueOf(r.params().get("cardNo"));
            if (card.length() != 18 || String.valueOf(r.params().get("realName")).isEmpty()) return StandInServer.Reply.sdk(20040, "身份信息有误", null);
            try {
                LocalDate birth = LocalDate.of(Integer.parseInt(card.substring(6, 10)), Integer.parseInt(card.substring(10, 12)), Integer.parseInt(card.substring(12, 14)));
                int status = birth.plusYears(18).isAfter(LocalDate.now()) ? 2 : 1;
                Account a = byUid(r.params().get("uid"));
                if (a != null) a.ageStatus = status;
                return StandInServer.Reply.ok(map("age_status", status));
            } catch (RuntimeException e) {
                return StandInServer.Reply.sdk(20040, "身份信息有误", null);
            }
        });
        server.handle(USER_API + "userCancel", r -> {
            Account a = byUid(r.params().get("uid"));
            if (a == null) return StandInServer.Reply.sdk(20001, "用户不存在", null);
            a.cancelling = true;
            return StandInServer.Reply.ok(map("top", "账号" + a.username + "已申请注销", "mid", "注销期内登录将撤销申请",
                    "down", "", "cancel_time", LocalDate.now().plusDays(15).toString()));
        });
    }

    private StandInServer.Reply register(Map<String, String> p) {
        String name = p.get("username"), pwd = p.get("password");
        if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) return StandInServer.Reply.sdk(20001, "账号或密码为空", null);
        if (byName.containsKey(name)) return StandInServer.Reply.sdk(20005, "账号已存在", null);
        return StandInServer.Reply.ok(user(create(name, pwd, ""), true));
    }

    private StandInServer.Reply passwordLogin(Map<String, String> p) {
        Account a = byName.get(String.valueOf(p.get("username")));
        if (a == null) return StandInServer.Reply.sdk(20001, "用户不存在", null);
        if (!a.password.equals(p.get("password"))) return StandInServer.Reply.sdk(20002, "密码错误", null);
        String device = String.valueOf(p.get("device_id"));
        if (!a.mobile.isEmpty() && device.isEmpty()) {
            String uToken = "u" + UUID.randomUUID().toString().replace("-", "");
            byUToken.put(uToken, a);
            return StandInServer.Reply.sdk(2101, "无法识别设备，请验证手机号", map("uphone", a.mobile.substring(0, 3) + "****" + a.mobile.substring(7), "utoken", uToken));
        }
        if (!a.lastDevice.isEmpty() && !a.lastDevice.equals(device)) {
            a.lastDevice = "";
            if (a.mobile.isEmpty()) {
                String uToken = "u" + UUID.randomUUID().toString().replace("-", "");
                byUToken.put(uToken, a);
                return StandInServer.Reply.sdk(2100, "新设备登录，请先绑定手机号", map("utoken", uToken));
            }
            return StandInServer.Reply.sdk(20060, StandInServer.GSON.toJson(map("phone", a.mobile, "msg", "检测到您在新设备登录，请验证手机号")), null);
        }
        a.lastDevice = device;
        return login(a, p);
    }

    /** A login reply; is_cancel 1 takes the account's cancellation back first. */
    private StandInServer.Reply login(Account a, Map<String, String> p) {
        if ("1".equals(p.get("is_cancel"))) a.cancelling = false;
        return StandInServer.Reply.ok(user(a, false));
    }

    private StandInServer.Reply sendCode(String phone) {
        if (phone == null || !phone.matches("^1\\d{10}$")) return StandInServer.Reply.sdk(20011, "手机号格式错误", null);
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return StandInServer.Reply.ok(null);
    }

    private boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private static StandInServer.Reply wrongCode() {
        return StandInServer.Reply.sdk(20010, "验证码错误", null);
    }

    private synchronized Account create(String name, String password, String mobile) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = name;
        a.password = password;
        a.mobile = mobile;
        byName.put(name, a);
        return a;
    }

    private Account byUid(String uid) {
        for (Account a : byName.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : byName.values()) if (!a.mobile.isEmpty() && a.mobile.equals(phone)) return a;
        return null;
    }

    /** A fresh session token (and phone-verification token) for the account, as a login reply. */
    private Map<String, Object> user(Account a, boolean registered) {
        return user(a, registered, UUID.randomUUID().toString().replace("-", ""));
    }

    private Map<String, Object> user(Account a, boolean registered, String token) {
        String uToken = "u" + token;
        boolean phoneRequired = Boolean.TRUE.equals(server.state.get("login.bindPhone"));
        byToken.put(token, a);
        byUToken.put(uToken, a);
        return map("uid", a.uid, "token", token, "username", a.username, "mobile", a.mobile, "uphone", a.mobile,
                "utoken", uToken, "age_status", a.ageStatus, "bind_phone", phoneRequired && a.mobile.isEmpty() ? 1 : 0,
                "user_cancel", a.cancelling ? 1 : 0, "is_first_login", registered,
                "is_first_reg", registered, "open_chat_service", 0, "chat_service", "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
