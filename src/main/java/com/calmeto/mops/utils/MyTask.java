/*
 * Declares an empty public class with no fields or methods.
 */
package com.calmeto.mops.utils;

public class MyTask {
}
