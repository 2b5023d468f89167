/*
 * Callback that receives a typed result and its payload from the observer hub.
 */
package com.calmeto.mops.common;

/**
 * 观察者接口 动态设置监听器
 */
public interface ObServerListener {
	void ObServerResult(int resultType, Object object);
}
