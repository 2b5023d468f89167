/*
 * Reply to a question the user posted: the add result text plus every answer received.
 */
package com.calmeto.mops.manager.response;

import com.calmeto.mops.manager.response.asking.MyAskingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyAskingResult implements Serializable {
	public String addResult;// 提问结果
	public ArrayList<MyAskingBean> anslist;// 所有回答内容
}
