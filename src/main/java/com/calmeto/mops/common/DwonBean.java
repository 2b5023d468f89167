/*
 * Serializable wrapper that carries one HomeQuestionResult.TypeBean between components.
 */
package com.calmeto.mops.common;

import com.calmeto.mops.manager.response.HomeQuestionResult;

import java.io.Serializable;

/**
 * 下载数据传参bean
 */
public class DwonBean implements Serializable {
    public HomeQuestionResult.TypeBean bean;

}
