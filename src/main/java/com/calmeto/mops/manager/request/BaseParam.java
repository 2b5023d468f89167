/*
 * Empty serializable parent extended by the request parameter classes here.
 */
package com.calmeto.mops.manager.request;

import java.io.Serializable;

public class BaseParam implements Serializable {
}
