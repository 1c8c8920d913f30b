/*
 * Static string checks: blank tests, mainland mobile number patterns grouped by carrier prefix,
 * decimal text, and byte conversion with an optional charset. The patterns are compiled once at
 * class load and shared by all callers.
 */
package com.zaltedex.express.smc.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	/**
	 * Eleven digits: a listed three-digit prefix, then eight digits. "13812345678" matches;
	 * "17012345678" does not.
	 */
	static Pattern pMobile = Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-9])|(18[0-9]))\\d{8}$");
	static Pattern pMobileCM = Pattern.compile("^((13[4-9])|(147)|(15[0-2,7-9])|(18[2,3,4,7,8]))\\d{8}$");
	static Pattern pMobileUC = Pattern.compile("^((13[0-2])|145|(15[2,5-6])|(18[5-6]))\\d{8}$");
	static Pattern pMobileCT = Pattern.compile("^((133)|(153)|(18[0-1,9]))\\d{8}$");
	/**
	 * Needs at least one digit and at most one dot. "12.5", ".5" and "5." match; ".", "" and
	 * "1.2.3" do not.
	 */
	static Pattern pDecimal = Pattern.compile("^(?=.*[0-9])[0-9]*(\\.?)[0-9]*$");

	/**
     * Check whether the given String has actual text.
     * More specifically, returns <code>true</code> if the string is not <code>null</code>,
     * its length is greater than 0, and it contains at least one non-whitespace character.
     * @param str the String to check (can be <code>null</code>)
     * @return <code>true</code> if the String is not <code>null</code>,
     * its length greater than 0, and it does not contain whitespace only
     * @see #isEmpty(String)
     */
    public static boolean hasText(String str) {
        return !isEmpty(str);
    }

    /**
     * Check whether the given String is <code>null</code>, empty or whitespace only.
     * @param str the String to check (can be <code>null</code>)
     * @return <code>true</code> if the String is <code>null</code>,
     * of length 0, or contains whitespace only
     */
    public static boolean isEmpty(String str) {
        // trim drops leading and trailing whitespace, so "   " counts as empty.
        return (str == null || "".equals(str.trim()) || str.length() == 0);
    }
    
    public static boolean isMobileNO(String mobiles){
    	// Null gives false here; getMobileInstCode, is10086No and isDecimal have no such check and
    	// throw NullPointerException on null.
    	if(mobiles == null) return false;
		Matcher m = pMobile.matcher(mobiles);
		boolean lm = m.matches();
		return lm;
	}

    //获得手机运行商构架
    public static String getMobileInstCode(String mobiles){
    	// Carriers are tried in the order CM, UC, CT, and the first match wins. "13912345678"
    	// gives "CM" and "13012345678" gives "UC". "15212345678" fits both CM and UC and gives
    	// "CM". An unlisted prefix gives "".
    	Matcher m = pMobileCM.matcher(mobiles);
    	if(m.matches()){
    		return "CM";
    	}
    	m = pMobileUC.matcher(mobiles);
    	if(m.matches()){
    		return "UC";
    	}
    	m = pMobileCT.matcher(mobiles);
    	if(m.matches()){
    		return "CT";
    	}
    	return "";
    }

    public static boolean is10086No(String mobiles) {
		Matcher m = pMobileCM.matcher(mobiles);
		boolean lm = m.matches();
    	return lm;
    }
    
    public static boolean isDecimal(String str){
    	Matcher m = pDecimal.matcher(str);
		boolean lm = m.matches();
    	
    	
    	return lm;
    }


    public static byte[] getContentBytes(String content, String charset) {
        // A null or empty charset uses the platform default. An unknown charset name becomes
        // IllegalArgumentException carrying the cause, and null content throws
        // NullPointerException.
        if (charset == null || "".equals(charset)) {
            return content.getBytes();
        }
        try {
            return content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Not support:" + charset, e);
        }
    }
}
