/*
 * Substitutes characters reversibly. Encrypt shifts each ASCII digit by nums mod 10 and each ASCII
 * letter by chars mod 26, swapping the letter's case, and puts a random uppercase letter before
 * every output character, so the output is twice as long. Decrypt reads the second character of
 * each pair and undoes the shifts, so a round trip needs the same nums and chars on both sides.
 * Other characters pass through unchanged, and null gives "".
 */
package com.talletia.handservice.develop.util;

public class Cipher {
	/**
	 * 解密
	 * @param nums  数字位置的偏移量
	 * @param chars 字母表的偏移量
	 */
	public static String Decrypt(String str, int nums, int chars)
	{		       
		char nTemp;
		 String strReturn = "";
	     if (str == null)
	    	 strReturn = "";
	     else
	     {
	         int nLength = str.length();
	         // Reads index i + 1 of each pair to skip the random padding letter; the last
	         // character of an odd-length input is dropped.
	         for (int i = 0; i <= nLength - 2; i+=2)
	         {
	             char cTemp = str.charAt(i + 1);
	             if (cTemp >= '0' && cTemp <= '9')
	             {
	                 nTemp = (char)(cTemp - '0');
	                 // Adding 10 keeps the sum non-negative for nums up to 10; e.g. '2' with nums
	                 // 5 gives (2+10-5)%10 = 7, undoing Encrypt's (7+5)%10 = 2.
	                 cTemp = (char)((char)((nTemp + 10 - nums) % 10) + '0');
	             }
	             else if (cTemp >= 'A' && cTemp <= 'Z')
	             {
	                 nTemp = (char)(cTemp - 'A');
	                 cTemp = (char)((char)((nTemp + 26 - chars) % 26) + 'a');
	             }
	             else if (cTemp >= 'a' && cTemp <= 'z')
	             {
	                 nTemp = (char)(cTemp - 'a');
	                 cTemp = (char)((char)((nTemp + 26 - chars) % 26) + 'A');
	             }
				strReturn = strReturn + cTemp;
	         }
	     }
	     return strReturn;
	}
	
	/**
	 * 加密
	 * @param str 原始串
	 * @param nums  数字位置的偏移量
	 * @param chars 字母表的偏移量
	 * @return 加密后的字符串
	 */
	public static String Encrypt(String str, int nums, int chars)
	{
		char nTemp;
	     String strReturn = "";
	     if (str == null)
	     {
	    	 strReturn = "";
	     }
	     else
	     {
	         int nLength = str.length();
	         for (int i = 0; i <= nLength - 1; i++)
	         {
	             char cTemp = str.charAt(i);
	             if (cTemp >= '0' && cTemp <= '9')
	             {
	                 nTemp = (char)(cTemp - '0');
	                 cTemp = (char)((char)((nTemp + nums) % 10) + '0');
	             }
	             else if (cTemp >= 'A' && cTemp <= 'Z')
	             {
	                 nTemp = (char)(cTemp - 'A');
	                 // Uppercase becomes lowercase; with chars 1, 'B' gives (1+1)%26 = 2, so 'c',
	                 // which Decrypt maps back to 'B'.
	                 cTemp = (char)((char)((nTemp + chars) % 26) + 'a');
	             }
	             else if (cTemp >= 'a' && cTemp <= 'z')
	             {
	                 nTemp = (char)(cTemp - 'a');
	                 cTemp = (char)((char)((nTemp + chars) % 26) + 'A');
	             }

	             // 每个字符前插入一个随机大写字母
	             strReturn = strReturn + (char)((int)(26 * Math.random()) + 'A') + cTemp;
	         }
	     }
	     return strReturn;
	}
}
