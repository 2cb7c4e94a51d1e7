/*
 * Formats a number with at least one integer digit and exactly two or three decimals, so 3.14159
 * becomes "3.14" or "3.142".
 */
package com.welsatro.ccbike.utils;

import java.text.DecimalFormat;

public class NumberUtil {
	
	public static String formatDecimal2(Object data){
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(data);
	}
	public static String formatDecimal3(Object data){
		DecimalFormat df = new DecimalFormat("#0.000");
		return df.format(data);

	}

}
