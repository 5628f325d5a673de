/*
 * Static string checks that case 3 of the decode handler uses to choose between UTF-8 and GB2312:
 * replacement characters and a fixed substring.
 */
package com.zalrobex.msc.capture;

public class IsChineseOrNot {

	// true when no character is U+FFFD or U+FFFF
	public static final boolean isChineseCharacter(String chineseStr) {
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			if ((charArray[i] >= 0) && (charArray[i] < 0xfffd)) {
				continue;

			}
			if ((charArray[i] > 0xfffd) && (charArray[i] < 0xffff)) {
				continue;

			}
			return false;

		}
		return true;

	}
	
	public static final boolean isSpecialCharacter(String str){
		// Plain substring test on the text as given, with no decoding.
		return str.contains("茂驴陆");
	}

}
