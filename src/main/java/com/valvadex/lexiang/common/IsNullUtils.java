/*
 * Checks whether a value is blank before it is shown; a string of spaces still counts as present.
 */
package com.valvadex.lexiang.common;

public class IsNullUtils {

	//null、""、"null" 都算空
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}
}
