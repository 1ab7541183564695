/*
 * Static helpers used by the record classes: hex encoding and decoding of byte arrays, turning
 * canBt date bytes into text, rendering a byte's low bits as a binary string, null and blank
 * string checks, a string resource lookup, and UTC date formatting and parsing. The date methods
 * share one pattern, so text from getUtcDateString can be read back by parseUtcDateString.
 */
package com.melneren.evphv.common.generic;

import android.content.Context;
import android.content.res.Resources;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	
	/**
	 * Both constants describe the same layout: a space-separated year, month and day, a literal T,
	 * then the time. The pattern is used by SimpleDateFormat, and the format string rebuilds the
	 * same layout from numbers in canBtDateToTscDate.
	 */
	private final static String TSC_DATE_FORMAT = "yyyy MM dd 'T'HH:mm:ss";
	private final static String TSC_DATE_FORMAT_STRING = "%04d %02d %02d T%02d:%02d:%02d";
    
    public static String bytesToHexString(byte[] bytes) {
    	return bytesToHexString(bytes, 0, bytes.length);
    }

    /**
     * Writes two uppercase hex digits for each byte from offset to offset + length - 1, so that
     * range must lie inside the array. A negative byte still prints as two digits, e.g. (byte)0xAB
     * gives AB.
     */
    public static String bytesToHexString(byte[] bytes, int offset, int length) {

    	StringBuffer strBuffer = new StringBuffer(bytes.length * 2);

    	for (int i = offset; i < offset + length; i++) {
    		strBuffer.append(String.format("%02X", bytes[i]));
    	}
    	return strBuffer.toString();
    }
    
    /**
     * Expects at least seven bytes. Bytes 0-1 are read as a big-endian year (ByteBuffer's default
     * order), and bytes 2-6 become month, day, hour, minute and second, each printed as a signed
     * decimal.
     */
    public static String canBtDateToTscDate(byte[] canBtYear) {
    	ByteBuffer strBuffer = ByteBuffer.allocate(2);
    	strBuffer.put(canBtYear, 0, 2);
    	return String.format(TSC_DATE_FORMAT_STRING,
    						 strBuffer.getShort(0), canBtYear[2], canBtYear[3], canBtYear[4], canBtYear[5], canBtYear[6]);
    }
    
    /**
     * An empty array returns TRUE, because no byte fails the test.
     */
    public static Boolean checkAllFF(byte[] data) {
    	int	i;

		for (i = 0; i < data.length; i++) {
		    if ((data[i] & 0xFF) != 0xFF) {
                return Boolean.FALSE;
            }
        }
		return Boolean.TRUE;
	}
    
    /**
     * OR-ing in the bit just above the wanted range forces toBinaryString to emit at least numBit
     * + 1 digits, and the substring keeps the low numBit, so leading zeros survive. For example,
     * data 5 with numBit 4 gives 0x15, then 10101, then 0101. Any other numBit returns an empty
     * string.
     */
    public static String createByteString(byte data, int numBit) {
    	String  ret;
    	int     start, stop;
    	
    	switch (numBit) {
		case 1:
			ret = Integer.toBinaryString(data | 0x02);
			start = ret.length() - 1;
			stop = start + 1;
			break;
		case 2:
			ret = Integer.toBinaryString(data | 0x04);
			start = ret.length() - 2;
			stop = start + 2;
			break;
		case 4:
			ret = Integer.toBinaryString(data | 0x10);
			start = ret.length() - 4;
			stop = start + 4;
			break;
		case 8:
			ret = Integer.toBinaryString(data | 0x100);
			start = ret.length() - 8;
			stop = start + 8;
			break;
		default:
			return "";
		}
    	return ret.substring(start, stop);
    }
    
    /**
     * Finds the string resource named evphv_type by name at run time in the app's own package; if
     * it is absent, getString fails with Resources.NotFoundException.
     */
    public static String getEvphvType(Context context) {
    	Resources res;
    	String value;
    	
    	res = context.getResources();
    	value = context.getString(res.getIdentifier("evphv_type", "string", context.getPackageName()));
    	
    	return value;
    }
    
    public static Calendar getUtcCalendar() {
    	return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * The formatter's time zone, set to UTC here, decides which fields are printed for the current
     * instant.
     */
    public static String getUtcDateString() {
		SimpleDateFormat df = new SimpleDateFormat(TSC_DATE_FORMAT);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar cal = Utils.getUtcCalendar();

		return df.format(cal.getTime());
	}
	
	public static String getUtcDateString(long date) {
		SimpleDateFormat df = new SimpleDateFormat(TSC_DATE_FORMAT);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar cal = Utils.getUtcCalendar();
		cal.setTimeInMillis(date);

		return df.format(cal.getTime());
	}
    
    /**
     * Decodes two characters per byte: a digit has '0' subtracted, and anything at or above 'A'
     * has 'A' - 10 subtracted, so A-F map to 10-15. For example, 1F gives 0x10 plus 15, which is
     * 0x1F. Input must be even-length and use uppercase hex letters; null returns null.
     */
    public static byte[] hexStringToBytes(String hexString) {
    	
    	if (hexString == null) {
    		return null;
    	}
    	
        byte[]  buffer = new byte[hexString.length() / 2];
        char[]  hex = hexString.toCharArray();
        
        int     i, j;
        
        for (i = 0, j = 0; i < hex.length; i += 2, j++) {
            hex[i] -= (hex[i] >= 'A') ? 'A' - 10 : '0';
            buffer[j] = (byte) (hex[i] << 4);
            hex[i + 1] -= (hex[i + 1] >= 'A') ? 'A' - 10 : '0';
            buffer[j] += hex[i + 1];
        }
        return buffer;
    }
    
    public static boolean isNullBlank(String check) {
    	return (check == null || check.length() == 0)? true : false;
    }
    
    /**
     * Unlike isNullBlank, a string made only of whitespace also counts as blank.
     */
    public static boolean isNullTrimBlank(String check) {
    	return (check == null || check.trim().length() == 0)? true : false;
    }
    
    /**
     * Reads text in the same UTC pattern that getUtcDateString writes, and throws ParseException
     * when the text does not match.
     */
    public static Date parseUtcDateString(String dateString) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(TSC_DATE_FORMAT);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return df.parse(dateString);
	}
}
