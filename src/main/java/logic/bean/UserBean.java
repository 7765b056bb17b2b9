package logic.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    /**
     * Fixed serialVersionUID keeps serialized users readable across builds while fields stay
     * compatible.
     */
    private static final long serialVersionUID = 7211046465598670905L;
    // 会话用户的ID
    public long user_id;
    // 用户账号
    public String account;
    // 用户密码
    public String password;
    // 登录tocken
    public String loginToken = "";
    // 用户登陆过程状态
    public int loginStatus;
    //用户手机imsi
    public String imsi;

    public String sex ;// 	性别
    public String birthday ;// 	生日
    public String age ;// 	年龄
    public String headImage ;// 	头像地址
    public String nickName ;// 	昵称
    public String staffId = "";//  员工id
    public String staffName = "";// 	员工真实姓名
    public String staffPhone = "";//  员工手机号码
    public String staffPosition = "";// 	员工职位
    public String status = "";// 	账户状态
    /**
     * Kept as a string. Parse it before comparing against a millisecond clock.
     */
    public String closeTime = "";// 账户关闭时间，毫秒
    public String department ;// 	部门
    public String remainder = "";// 	余额（阅读劵）
    //登录时是否保存密码
    public boolean iskeeppwd;
}
