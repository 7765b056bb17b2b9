/*
 * Accounts of the zqswserver stand-in backend: login (password, IMSI, wap token), registration with
 * SMS verification codes, account info and its changes, enterprises of an account, e-card activation
 * and the service-period notice.
 */
package zqswserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static zqswserver.Store.str;
import static zqswserver.ZQServer.err;
import static zqswserver.ZQServer.login;
import static zqswserver.ZQServer.m;
import static zqswserver.ZQServer.ok;

final class Accounts implements ZQServer.Api {

    /** Key of the client's clientHash (its literal in AbstractHttpPostForLogin). */
    static final String CLIENT_HASH_KEY = "<CLIENT_HASH_KEY>";

    private final Store st;
    private final Random random = new Random();

    Accounts(Store st) {
        this.st = st;
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "userLogin.do": return userLogin(r);
            case "userLoginC.do": return byImsi(r, true);
            case "checkRegisterInfo.do": return byImsi(r, false);
            case "userLoginwap.do": return userLoginWap(r);
            case "userRegist.do": return register(r);
            case "getCodeWithRegist.do": return getRegisterCode(r);
            case "checkCodeWithRegist.do": return checkRegisterCode(r);
            case "registerByImsi.do": return registerByImsi(r);
            case "qryAccountInfo.do": return accountInfo(r);
            case "qryEnterpriseListByAccount.do": return enterpriseList(r);
            case "forgetAccountPwd.do": return forgetPassword(r);
            case "modPassword.do": return modPassword(r);
            case "modAccountInfo.do": return modAccountInfo(r);
            case "uploadUserImage.do": return uploadImage(r);
            case "getEcardCode.do": return cardCode(r);
            case "activateEcard.do": return activateCard(r);
            case "qryUseServiceFinished.do": return serviceNotice(r);
            default: return null;
        }
    }

    // ---- login -----------------------------------------------------------------------------

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** The raw password or its MD5 (either case) matches the stored MD5. */
    static boolean passwordOk(JsonObject u, String given) {
        String stored = str(u, "password");
        return !given.isEmpty() && (ZQServer.md5(given).equalsIgnoreCase(stored) || given.equalsIgnoreCase(stored));
    }

    private static String md5OrKeep(String pwd) {
        return pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : ZQServer.md5(pwd);
    }

    /** 0 when the user may log in to the enterprise, else the login result code. */
    private int loginState(JsonObject u, String enterpriseId) {
        if ("0".equals(str(u, "status"))) return 1102;
        JsonObject e = st.enterprise(enterpriseId);
        if (e == null || !memberOf(u, enterpriseId)) return 1006;
        long now = System.currentTimeMillis();
        if (Store.parseTime(str(e, "closeTime")) < now) return 1107;
        if (Store.parseTime(str(u, "closeTime")) < now) return 1106;
        return 0;
    }

    static boolean memberOf(JsonObject u, String enterpriseId) {
        for (JsonElement e : u.getAsJsonArray("enterprises")) {
            if (e.getAsString().equals(enterpriseId)) return true;
        }
        return false;
    }

    /** The enterprise a request means: the one sent when the server knows it, else the user's first. */
    private String enterpriseOf(JsonObject u, String sent) {
        if (st.enterprise(sent) != null) return sent;
        return u.getAsJsonArray("enterprises").get(0).getAsString();
    }

    private ZQServer.Res loggedIn(JsonObject u, boolean mdn) {
        String key = ZQServer.md5(str(u, "account") + System.nanoTime() + random.nextLong());
        u.addProperty("key", key);
        u.addProperty("loginTime", System.currentTimeMillis());
        st.keyOwner.put(key, str(u, "account"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        tag(sb, "UserID", str(u, "userId"));
        tag(sb, "name", str(u, "name"));
        tag(sb, "key", key);
        tag(sb, "account", str(u, "account"));
        if (mdn) tag(sb, "MDN", str(u, "account"));
        tag(sb, "accId", str(u, "accId"));
        tag(sb, "token", str(u, "token"));
        tag(sb, "defTid", str(u, "defTid"));
        sb.append("</Response>");
        return login(0, sb.toString());
    }

    static void tag(StringBuilder sb, String t, String v) {
        sb.append('<').append(t).append('>').append(ZQServer.xmlEsc(v)).append("</").append(t).append('>');
    }

    private static ZQServer.Res loginFailed(int code, String msg) {
        return login(code, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><resultCode>" + code
                + "</resultCode><resultMsg>" + msg + "</resultMsg></Response>");
    }

    private ZQServer.Res userLogin(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return loginFailed(1006, "账号不存在");
        if (!passwordOk(u, r.s("password"))) return loginFailed(1101, "密码错误");
        int state = loginState(u, enterpriseOf(u, r.s("enterpriseId")));
        if (state != 0) return loginFailed(state, "不能登录");
        return loggedIn(u, false);
    }

    private ZQServer.Res byImsi(ZQServer.Req r, boolean mdn) {
        String imsi = r.s("imsi");
        JsonObject u = imsi.isEmpty() ? null : Store.find(st.users, "imsi", imsi);
        if (u == null) return loginFailed(1006, "该号码未注册");
        int state = loginState(u, enterpriseOf(u, r.s("enterpriseId")));
        if (state != 0) return loginFailed(state, "不能登录");
        return loggedIn(u, mdn);
    }

    /** clientHash names the user: the client's keyed hash (HMAC-SHA1, Base64) of his user id, or the id itself. */
    private ZQServer.Res userLoginWap(ZQServer.Req r) {
        String hash = r.s("clientHash");
        for (JsonObject u : st.users) {
            String id = str(u, "userId");
            if (hash.equals(id) || hash.equals(hmacB64(id, CLIENT_HASH_KEY))) {
                int state = loginState(u, enterpriseOf(u, r.s("enterpriseId")));
                return state == 0 ? loggedIn(u, false) : loginFailed(state, "不能登录");
            }
        }
        return loginFailed(1006, "账号不存在");
    }

    static String hmacB64(String data, String key) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    // ---- codes and registration ---------------------------------------------------------------

    /** Sends a new code; returns 0, or 2104 when the last one went out less than a minute ago. */
    private int sendCode(String purpose, String account, String text) {
        long now = System.currentTimeMillis();
        Store.Code old = st.codes.get(purpose + ":" + account);
        if (old != null && now - old.sentAt < Store.CODE_INTERVAL) return 2104;
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.sentAt = now;
        c.expiresAt = now + Store.CODE_TTL;
        st.codes.put(purpose + ":" + account, c);
        st.sendSms(account, String.format(text, c.code));
        return 0;
    }

    /** 0 when the code matches and is still valid (it is then spent), else 2102 expired/none or 2103 wrong. */
    private int useCode(String purpose, String account, String code) {
        Store.Code c = st.codes.get(purpose + ":" + account);
        if (c == null || c.used || c.expiresAt < System.currentTimeMillis()) return 2102;
        if (!c.code.equals(code.trim())) return 2103;
        c.used = true;
        return 0;
    }

    private ZQServer.Res regJson(int code, String msg) {
        return login(0, ZQServer.GSON.toJson(m("resultCode", code, "returnObject", msg)));
    }

    private boolean full(String enterpriseId) {
        JsonObject e = st.enterprise(enterpriseId);
        int max = Store.num(e, "maxUsers", 0);
        if (max <= 0) return false;
        int n = 0;
        for (JsonObject u : st.users) if (memberOf(u, enterpriseId)) n++;
        return n >= max;
    }

    private String enterpriseParam(ZQServer.Req r) {
        return st.enterprise(r.s("enterpriseId")) != null ? r.s("enterpriseId") : st.defaultEnterprise;
    }

    private ZQServer.Res getRegisterCode(ZQServer.Req r) {
        String acct = r.s("account");
        if (!isMobile(acct)) return regJson(1002, "手机号码格式不正确");
        if (st.user(acct) != null) return regJson(1108, "该账号已存在");
        int rc = sendCode("reg", acct, "您的注册验证码为%s，5分钟内有效。");
        return rc == 0 ? regJson(1000, "验证码已发送") : regJson(rc, "验证码获取过于频繁，请稍后再试");
    }

    private ZQServer.Res checkRegisterCode(ZQServer.Req r) {
        String acct = r.s("account");
        if (!isMobile(acct)) return regJson(1002, "手机号码格式不正确");
        if (full(enterpriseParam(r))) return regJson(9999, "注册人数已满");
        int rc = useCode("reg", acct, r.s("code"));
        if (rc != 0) return regJson(rc, rc == 2102 ? "验证码已过期" : "验证码错误");
        st.codes.get("reg:" + acct).expiresAt = System.currentTimeMillis() + Store.CODE_TTL;
        return regJson(1000, "验证成功");
    }

    private ZQServer.Res register(ZQServer.Req r) {
        String acct = r.s("account");
        if (!isMobile(acct)) return regJson(1002, "手机号码格式不正确");
        if (st.user(acct) != null) return regJson(1108, "该账号已存在");
        Store.Code c = st.codes.get("reg:" + acct);
        if (c == null || !c.used || c.expiresAt < System.currentTimeMillis()) return regJson(2102, "请先验证手机号");
        String eid = enterpriseParam(r);
        if (full(eid)) return regJson(9999, "注册人数已满");
        if (r.s("password").isEmpty()) return regJson(1001, "密码不能为空");
        st.codes.remove("reg:" + acct);
        newUser(acct, md5OrKeep(r.s("password")), eid, 365);
        return regJson(1000, "注册成功");
    }

    private JsonObject newUser(String acct, String md5Pwd, String eid, int days) {
        long id = 10001;
        for (JsonObject u : st.users) id = Math.max(id, Store.lng(u, "userId", 0) + 1);
        JsonObject u = new JsonObject();
        u.addProperty("account", acct);
        u.addProperty("password", md5Pwd);
        u.addProperty("userId", id);
        u.addProperty("name", acct);
        u.addProperty("nickName", acct);
        u.addProperty("sex", "-1");
        u.addProperty("birthday", "");
        u.addProperty("age", "");
        u.addProperty("imsi", "");
        JsonArray es = new JsonArray();
        es.add(eid);
        u.add("enterprises", es);
        u.addProperty("closeTime", Store.time(System.currentTimeMillis() + days * 86400000L));
        u.addProperty("status", "1");
        for (String k : new String[]{"staffId", "staffName", "staffPhone", "staffPosition", "department", "headImage", "defTid"}) {
            u.addProperty(k, "");
        }
        u.addProperty("remainder", 0);
        u.addProperty("accId", "zq" + id);
        u.addProperty("token", ZQServer.md5("nim" + id).substring(0, 16));
        st.users.add(u);
        return u;
    }

    private ZQServer.Res registerByImsi(ZQServer.Req r) {
        String imsi = r.s("imsi");
        if (imsi.isEmpty()) return loginFailed(1006, "无法识别手机卡");
        JsonObject u = Store.find(st.users, "imsi", imsi);
        if (u == null) {
            for (Map.Entry<String, Store.Code> e : st.codes.entrySet()) {
                Store.Code c = e.getValue();
                if (e.getKey().startsWith("reg:") && c.code.equals(r.s("code")) && c.expiresAt >= System.currentTimeMillis()) {
                    String acct = e.getKey().substring(4);
                    u = st.user(acct);
                    if (u == null) {
                        String pwd = String.format("%06d", random.nextInt(1000000));
                        u = newUser(acct, ZQServer.md5(pwd), st.defaultEnterprise, 365);
                        st.sendSms(acct, "注册成功，您的初始密码为" + pwd + "。");
                    }
                    c.used = true;
                    break;
                }
            }
            if (u == null) return loginFailed(2103, "验证码错误");
            u.addProperty("imsi", imsi);
        }
        return loggedIn(u, true);
    }

    // ---- account info ------------------------------------------------------------------------

    private ZQServer.Res accountInfo(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        Map<String, Object> o = m();
        for (String k : new String[]{"account", "age", "birthday", "closeTime", "department", "headImage", "imsi",
                "nickName", "sex", "staffId", "staffName", "staffPhone", "staffPosition", "status"}) {
            o.put(k, str(u, k));
        }
        o.put("closeTime", String.valueOf(Store.parseTime(str(u, "closeTime")))); // the client reads it as ms
        o.put("password", "");
        o.put("remainder", Store.num(u, "remainder", 0));
        return ok(o);
    }

    private ZQServer.Res enterpriseList(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        if (!passwordOk(u, r.s("password"))) return err(1101, "密码错误");
        List<Object> l = new ArrayList<Object>();
        for (JsonElement e : u.getAsJsonArray("enterprises")) {
            JsonObject en = st.enterprise(e.getAsString());
            if (en != null) {
                l.add(m("enterpriseId", str(en, "enterpriseId"), "enterpriseName", str(en, "enterpriseName"),
                        "logoUrl", str(en, "logoUrl")));
            }
        }
        return ok(l);
    }

    private ZQServer.Res forgetPassword(ZQServer.Req r) {
        String acct = r.any("account", "phone", "phoneNumber", "mobile");
        if (!isMobile(acct)) return err(1103, "手机号码不合法");
        JsonObject u = st.user(acct);
        if (u == null) return err(1006, "该账号不存在");
        String pwd = String.format("%06d", random.nextInt(1000000));
        u.addProperty("password", ZQServer.md5(pwd));
        st.sendSms(acct, "您的新密码为" + pwd + "，请登录后及时修改。");
        return ok("新密码已发送至您的手机，请注意查收");
    }

    private ZQServer.Res modPassword(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        String oldPwd = r.any("oldPassword", "oldPwd", "password");
        String newPwd = r.any("newPassword", "newPwd");
        if (!passwordOk(u, oldPwd)) return err(1101, "原密码错误");
        if (newPwd.isEmpty()) return err(1001, "新密码不能为空");
        u.addProperty("password", md5OrKeep(newPwd));
        return ok("密码修改成功");
    }

    private ZQServer.Res modAccountInfo(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        String nick = r.any("nickName", "nickname", "nick");
        if (!nick.isEmpty()) u.addProperty("nickName", nick);
        if (!r.s("sex").isEmpty()) u.addProperty("sex", r.s("sex"));
        if (!r.s("birthday").isEmpty()) u.addProperty("birthday", r.s("birthday"));
        if (!r.s("age").isEmpty()) u.addProperty("age", r.s("age"));
        if (!r.s("headImage").isEmpty()) u.addProperty("headImage", r.s("headImage"));
        return ok("修改成功");
    }

    private ZQServer.Res uploadImage(ZQServer.Req r) {
        JsonObject u = st.user(r.any("account", "phone"));
        if (u == null) return err(1006, "账号不存在");
        if ((r.file == null || r.file.length == 0) && !r.s("image").isEmpty()) {
            try {
                r.file = Base64.getMimeDecoder().decode(r.s("image"));
            } catch (IllegalArgumentException e) {
                return err(1001, "图片格式错误");
            }
        }
        if (r.file == null || r.file.length == 0) return err(1001, "未收到图片");
        String path = "img/head_" + str(u, "account") + "_" + (++st.nextId) + ".jpg";
        st.uploads.put(path, r.file);
        u.addProperty("headImage", "{host}/zqswserver/" + path);
        return ok(m("headImage", r.base + "/zqswserver/" + path));
    }

    // ---- e-card and service period -----------------------------------------------------------

    private ZQServer.Res cardCode(ZQServer.Req r) {
        String phone = r.any("phone", "account", "mobile");
        if (!isMobile(phone)) return err(1002, "手机号码格式不正确");
        int rc = sendCode("card", phone, "您的充值卡激活验证码为%s，5分钟内有效。");
        return rc == 0 ? ok("验证码已发送") : err(rc, "验证码获取过于频繁，请稍后再试");
    }

    private ZQServer.Res activateCard(ZQServer.Req r) {
        String id = r.any("id", "account");
        String phone = r.s("phone");
        String codePhone = "1".equals(r.any("phoneAuth", "phone_auth")) && !phone.isEmpty() ? phone : id;
        if (!isMobile(id)) return err(1002, "手机号码格式不正确");
        int rc = useCode("card", codePhone, r.any("checkCode", "code"));
        if (rc != 0) return err(rc, rc == 2102 ? "验证码已过期，请重新获取" : "验证码错误");
        JsonObject card = Store.find(st.ecards, "cardNumber", r.any("cardNumber", "cardNo").trim());
        if (card == null) return err(1201, "充值卡号不存在");
        if (Store.bool(card, "used", false)) return err(1202, "该充值卡已被使用");
        JsonObject u = st.user(id);
        String extra = "";
        if (u == null) {
            String pwd = String.format("%06d", random.nextInt(1000000));
            u = newUser(id, ZQServer.md5(pwd), str(card, "enterpriseId"), 0);
            st.sendSms(id, "您的账号已开通，初始密码为" + pwd + "。");
            extra = "，初始密码已通过短信发送";
        } else if (!memberOf(u, str(card, "enterpriseId"))) {
            u.getAsJsonArray("enterprises").add(str(card, "enterpriseId"));
        }
        long from = Math.max(System.currentTimeMillis(), Store.parseTime(str(u, "closeTime")));
        long until = from + Store.num(card, "days", 0) * 86400000L;
        u.addProperty("closeTime", Store.time(until));
        card.addProperty("used", true);
        card.addProperty("usedBy", id);
        return ok("激活成功，阅读权限有效期至" + Store.day(until) + extra);
    }

    private ZQServer.Res serviceNotice(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return ok("");
        long close = Store.parseTime(str(u, "closeTime"));
        JsonObject e = st.enterprise(enterpriseOf(u, r.s("enterpriseId")));
        close = Math.min(close, Store.parseTime(str(e, "closeTime")));
        long now = System.currentTimeMillis();
        if (close < now) return ok("您的阅读权限已于" + Store.day(close) + "到期");
        if (close - now < 7 * 86400000L) return ok("您的阅读权限将于" + Store.day(close) + "到期");
        return ok("");
    }
}
