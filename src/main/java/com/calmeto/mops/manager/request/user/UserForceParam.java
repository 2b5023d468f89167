/*
 * Request naming a user and an app key, plus a type code held as a string.
 */
package com.calmeto.mops.manager.request.user;

import com.calmeto.mops.manager.request.BaseParam;

public class UserForceParam extends BaseParam {

	public String userID;
	public String App_key;
	// 0 代表不启动另外的代码。1代表启动另外的强制代码。 其他为表示取消。
	public String type;
}
