/*
 * Login request with user name, password, product ID, organization code and a uuid string.
 */
package com.calmeto.mops.manager.request.user;

import com.calmeto.mops.manager.request.BaseParam;

public class UserParam extends BaseParam {

    public String userName;//用户名/手机号
    public String password;//密码（md5加密）
    public String examtypeid;//产品ID
    public String organizationcode;//机构号
    public String uuid;

}
