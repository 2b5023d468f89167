/*
 * Profile update request for a user's real name, email in field eamil, and phone.
 */
package com.calmeto.mops.manager.request.user;

import com.calmeto.mops.manager.request.BaseParam;

public class UserUpdateParam extends BaseParam {
	public String userID;//用户ID
	public String App_key;//考试类别KEY
	public String trueName;//真实姓名
	public String eamil;//邮箱
	public String mobile;//电话
}
