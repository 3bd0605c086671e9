/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one View that ViewUtils.inject sets as the click handler of the views with
 * the given ids.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
