/*
 * Common reply envelope: a success flag, a token-expiry flag, a business code, a message, and the
 * payload as a JSON string.
 */
package com.calmeto.mops.manager.model.base;

import java.io.Serializable;

public class BaseResp implements Serializable {
    public boolean isSuceed;// 业务是否成功,默认有参数TRUE:成功,FALSE:失败
    public boolean isTokenMiss = false;// Token是否过期
    public boolean isOffline;
    public String code;// 业务代码，请以此和业务状态为准
    public String errMsg;// 业务描述信息，仅供参考
    public String jsonData;// 返回参数
}
