/*
 * Empty Serializable base; the model beans that extend it inherit Serializable.
 */
package com.calmeto.mops.manager.model;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public BaseResult() {
    }

}
