/*
 * Empty serializable type with no fields or methods.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class UserQuestionType implements Serializable{
}
