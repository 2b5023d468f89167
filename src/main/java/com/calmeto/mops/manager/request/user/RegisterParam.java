/*
 * Registration request holding user name, password, dynamic code, user type, organization numbers
 * and inviter. Every field is public and also has a getter and setter that read or write that same
 * field directly, so assigning through either path gives the same state. No accessor checks or
 * converts its value, so a null stays null.
 */
package com.calmeto.mops.manager.request.user;

import com.calmeto.mops.manager.request.BaseParam;

public class RegisterParam extends BaseParam {
    public String userName;
    public String password;
    public String dynamicCode; // 动态码
    public String userType; // 用户类型（0-老用户，1-新用户）
    public String orgIdNo; // 机构号（指定）
    public String managerCode;//机构码，
    public String inviter;// 邀请人

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The password is stored and returned unchanged; this class applies no hashing of its own.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDynamicCode() {
        return dynamicCode;
    }

    public void setDynamicCode(String dynamicCode) {
        this.dynamicCode = dynamicCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgIdNo() {
        return orgIdNo;
    }

    public void setOrgIdNo(String orgIdNo) {
        this.orgIdNo = orgIdNo;
    }

    public String getManagerCode() {
        return managerCode;
    }

    public void setManagerCode(String managerCode) {
        this.managerCode = managerCode;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }
}
