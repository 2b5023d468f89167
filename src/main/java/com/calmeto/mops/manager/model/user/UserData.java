package com.calmeto.mops.manager.model.user;

import java.io.Serializable;

/**
 * Login and profile data; several flags are strings, so compare them as text, e.g. IsPerfect "0"
 * means the profile page must be shown.
 */
public class UserData implements Serializable {
    public String loginResult;// 返回登录验证结果。
    public int isUse; //是否授权 1 已授权 0.未授权
    public String userID;// 用户ID
    public String userName;// 用户名
    public String trueName;// 真实姓名
    public String mobileNum;// 用户手机
    public String orgID;// 机构ID
    public String orgName;// 机构名称
    public String email;// E-Mail
    public String classID;// 班级ID
    public String isOnline;// 是否是正式用户
    public String packageID;// 权限包ID
    public String PackName;// 权限包名称
    /**
     * Integer flag, unlike the string flags below; 1 means jump to the guide screen.
     */
    public int isKG; // 是否跳转引导界面 0是不跳转，1是跳转
    public String appKey;
    public int removeCount;
    /**
     * Compared as a string: "2" over the licence limit, "1" near it, "0" otherwise.
     */
    public String isClose;//许可数量是否接近或超出,超出时为2，即将到达为1，否则为0
    public String IsPerfect;//是否完善资料,完善为 1/不完善 为0 ,如果此字段为0则跳转到完善资料页面
    public String beginTime;//用户权限包的开始时期
    public String endTime;//用户权限包的到期时期
}
