/*
 * Logout reply holding a single integer result code.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class LoginOutResutl implements Serializable {
	public int loginOutResult;// 登出返回结果(0:失败;1:成功)
}
