package com.melneren.econnect.generic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melneren.econnect.R;

import java.io.UnsupportedEncodingException;
import java.text.BreakIterator;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility functions.
 */
public class EvUtils {

	/**
	 * Verify if the string is alpha numeric
	 * 
	 * @param value string
	 * @return true or false
	 */
    public static boolean isAlphanumeric(String value) {
        // Matches the whole string against ASCII letters and digits only. The empty string passes
        // and null throws.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

	
	/**
	 * Check if the app is installed based on the package prefix
	 * 
	 * @param packagePrefix string
	 * @return true or false
	 */
	public static boolean isPackageInstalled(Application app, String packagePrefix) {
		PackageManager packageManager = app.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data. The
		// match is by prefix, so "com.a" also matches "com.ab".
		List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo applicationInfo : applicationInfos) {
			if (applicationInfo.packageName.startsWith(packagePrefix)) {
				return true;
			}
		}
		
		return false;
	}

    
    /**
     * 半角カナ・英数字記号であるか否かのチェック<br>
     * 
     * @param str 入力値
     * @return 結果
     */
    public static boolean isHalfWidthString(String str) {
        // Accepts printable ASCII from space through tilde, plus half-width katakana and its
        // punctuation. The empty string passes.
        Pattern pattern = Pattern.compile("[\\u0020-\\u007E\\uFF61-\\uFF9F]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    
    /**
     * 短い縦横比の機種か否かの判定
     * 
     * @return 結果
     */
    public static boolean isModelAspectRatioShort2() {
        boolean ret = false;
        String model = Build.MODEL;
        AppLog.debug("EVPHV_UI", "isModelAspectRatioShort() MODEL:" + model);
        // Needs an exact match with one of the listed model names. Any other model, or null, gives
        // false.
        if (model != null && model.matches("^(IS03|L-04C)$")) {
            // 短い縦横比の機種
            ret = true;
        }

        return ret;
    }

    
    /**
     * String is null or zero length.
     * 
     * @param str string
     * @return true when null.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    
    /**
     * String is null or blank (zero length ignoring leading and trailing spaces).
     * 
     * @param str string
     * @return true when null.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    
    /**
     * ワイド画面非対応端末判定<br>
     * 
     * @param metrics 画面座標
     * @return 常にfalse
     */
    public static boolean isWideScreenUnsupported(DisplayMetrics metrics) {
        // Always false, and metrics is never read.
        return false;
    }

    
    public static boolean isWidthAtLeast360Dp(DisplayMetrics metrics) {
        // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 is exactly
        // 360 dp, which passes here.
        float dp = metrics.widthPixels / metrics.density;
        return dp >= 360;
    }

    
    public static boolean isWidthOver360Dp(DisplayMetrics metrics) {
        // Strictly greater, so exactly 360 dp gives false.
        float dp = metrics.widthPixels / metrics.density;
        return dp > 360;
    }

    
    /**
     * 文字コードがUTF-8に変換可能か否か
     * 
     * @param str 変換文字列
     * @return Boolean true 変換可能 false 変換不可能
     */
    public static boolean isUtf8Encodable(String str) {
        String rets = "";

        try {
            // A null str throws here. Decoding uses the platform default charset, which is UTF-8
            // on Android. Unpaired surrogates encode as '?', so the round trip differs and the
            // result is false.
            rets = new String(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        return str.equals(rets);
    }

    
    /**
     * null => "" conversion.
     * 
     * @param str string.
     * @return When str is null, "". Otherwise, str as it is.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    
    /**
     * Normalize date representation from format "yyyy MM dd 'T'HH:mm:ss" in UTC timezone to format "'更新日時'\nM/d
     * h:mm aaa" in local timezone.
     * 
     * @param date date string in format "yyyy MM dd 'T'HH:mm:ss" (should be parsable to date)
     * @return date string in format "'更新日時'\nM/d h:mm aaa"
     * @throws ParseException when parsing the string failed.
     */
    public static String formatUtcToLocalUpdateTime(String date) throws ParseException {
        // This resolves to the device's default zone, so the output is in local time.
        String timezoneString = TimeZone.getDefault().getID();

        // A new formatter is made on each call because SimpleDateFormat holds state. For example,
        // 08:24 UTC in a UTC+9 zone prints its time as 5:24 PM, and Locale.US keeps AM/PM in
        // English.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy MM dd 'T'HH:mm:ss");
        // タイムゾーンをUTCに指定
        sd.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 文字列を日付型に変換
        Date datetime = sd.parse(date);
        // フォーマットを指定
        SimpleDateFormat sf = new SimpleDateFormat("'更新日時'\nM/d h:mm aaa", Locale.US);
        // タイムゾーンを端末のものに指定
        sf.setTimeZone(TimeZone.getTimeZone(timezoneString));
        // フォーマット済み文字列
        return sf.format(datetime);
    }

    
    /**
     * Parses a UTC date string e.g. "yyyy MM dd 'T'HH:mm:ss" into a Date instance.
     * 
     * @param date input string
     * @return parsed Date instance
     * @throws ParseException when parsing date fails
     */
    public static Date parseUtcDate(String date) throws ParseException {
        // Fields are separated by spaces and read as UTC. Parsing starts at the beginning and
        // ignores any trailing text.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy MM dd 'T'HH:mm:ss");
        // タイムゾーンをUTCに指定
        sd.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 文字列を日付型に変換
        return sd.parse(date);
    }
    
    /**
     * (連携アプリ起動)<br>
     * 
     * @param activity 画面
     * @return 結果
     */
    public static boolean launchEcophv(Activity activity) {
        AppLog.debug("EVPHV_UI", "runEcophv()");
        try {
            Intent intent = new Intent();
            // An explicit component is given, so only this one activity of the linked app is
            // started.
            intent.setClassName("jp.co.toyota_ms.ecogazoopets",
                    "jp.co.toyota_ms.ecogazoopets.activity.SplashActivity");
            // NEW_TASK starts the linked app in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only a missing activity makes this return false. Other exceptions reach the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error("EVPHV_UI", ": runEcophv() ActivityNotFoundException " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * (連携H2V起動)<br>
     * 
     * @param activity 画面
     * @return 結果
     */
    public static boolean launchH2v(Activity activity) {
        AppLog.debug("EVPHV_UI", "runH2V()");
        try {
            Intent intent = new Intent();
            intent.setClassName("jp.co.toyota_ms.h2v", "jp.co.toyota_ms.h2v.contents.login.SplashActivity");
            // CLEAR_TOP with NEW_TASK reuses an existing instance and closes the activities above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error("EVPHV_UI", ": runH2V() ActivityNotFoundException " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * (オーナー向け連携アプリ起動)<br>
     * 
     * @param activity 画面
     * @return 結果
     */
    public static boolean launchOwnerApp(Activity activity) {
        AppLog.debug("EVPHV_UI", "runMyToyota()");
        try {
            Intent intent = new Intent();
            intent.setClassName("jp.co.toyotaconnected.myt", "jp.co.toyota_ms.mytoyota.activities.main.MainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error("EVPHV_UI", ": runMyToyota() ActivityNotFoundException " + e.getMessage());
            return false;
        }
        return true;
    }

    
    /**
     * ダイアログメッセージを表示する<br>
     * 
     * @param context 画面のContext
     * @param messageId メッセージID
     */
    public static void showMessageResource(Context context, int messageId) {
        // toString drops any styling in the resource text.
        showMessage(context, context.getText(messageId).toString());
    }

    
    /**
     * ダイアログメッセージを表示する<br>
     * 
     * @param context 画面のContext
     * @param message メッセージ本文
     */
    public static void showMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Back press and outside touch do not close it; only OK does.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new CancelDialogListener());
        builder.show();
    }
    
    /**
     * 等間隔で表示されるダイアログメッセージを表示する<br>
     * 
     * @param context 画面のContext
     * @param messageId メッセージID
     */
    public static void showEvenButtonMessageResource(Context context, int messageId) {
    	showEvenButtonMessage(context, context.getText(messageId).toString());
    }

    
    /**
     * 等間隔で表示されるダイアログメッセージを表示する<br>
     * 
     * @param context 画面のContext
     * @param message メッセージ本文
     */
    public static void showEvenButtonMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog;

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new CancelDialogClickListener());
        alertDialog = builder.create();
        // Must be set before show. The buttons exist only once the dialog is shown, and that is
        // when this listener runs.
        alertDialog.setOnShowListener(new DialogButtonWeightAdjuster());

        alertDialog.show();
    }

    
    /**
     * 文字列がASCII文字で構成されている場合のコード範囲をチェックする<br>
     * 
     * @param str チェック対象文字列
     * @param min 許容される最小コード
     * @param max 許容される最大コード
     * @return true:許容範囲內の文字構成、false:許容範囲外の文字構成
     */
    public static boolean isCharsInRange(String str, int min, int max) {
        for (int i = 0; i < str.length(); i++) {
            // Bounds are inclusive and checked per UTF-16 unit. The empty string always passes.
            if (min > str.charAt(i) || str.charAt(i) > max) {
                return false;
            }
        }
        return true;
    }

    
    /**
     * 入力値チェック<br>
     * 
     * @param str チェック対象文字列
     * @return InputCheckResult チェック結果
     */
    public static InputCheckResult validateInput(String str) {
        InputCheckResult result = null;

        // Encoding is checked first, so a string that fails both checks reports ENCODING_ERROR.
        if (!isUtf8Encodable(str)) {
            // エンコードエラー
            result = InputCheckResult.ENCODING_ERROR;
        } else {
            int min = 1;
            // Text that is half-width only may have up to 20 graphemes, anything else up to 10.
            // Because min is 1, the empty string gives LENGTH_ERROR.
            int max = isHalfWidthString(str) ? 20 : 10;
            if (!isGraphemeCountInRange(str, min, max)) {
                // サイズエラー
                result = InputCheckResult.LENGTH_ERROR;
            } else {
                // 正常
                result = InputCheckResult.OK;
            }
        }
        return result;
    }

    
    /**
     * 連結文字対応の文字列の長さチェック<br>
     * 連結されている場合は1文字としてカウントして長さをチェックする
     * 
     * @param str チェック対象文字列
     * @param min 許容される最小の文字数
     * @param max 許容される最大の文字数
     * @return true:許容範囲內の文字列の長さ、false:許容範囲外の文字列の長さ
     */
    public static boolean isGraphemeCountInRange(String str, int min, int max) {
        // Counts user-perceived characters. A letter with a combining mark, or a surrogate pair,
        // counts as 1, and the empty string counts 0.
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(str);
        int count = 0;
        while (boundary.next() != BreakIterator.DONE)
            count++;
        return (min <= count && count <= max);
    }

    
    /**
     * 入力値チェック<br>
     * 
     * @param str1 メールアドレス
     * @param str2 メールアドレス（確認)
     * @return MailValidationResult チェック結果
     */
    public static MailValidationResult validateMailAddress(String str1, String str2) {

        int min = 0;
        int max = 255;

        // If both fields are empty the result is REQUIRE_ERROR. If only one is empty, that one
        // passes every later check because min is 0 and the @ test skips empty strings.
        MailValidationResult result = null;
        // 未入力エラー判定
        if (str1.length() == 0 && str2.length() == 0) {
            // 未入力エラー
            result = MailValidationResult.REQUIRE_ERROR;
        }
        // 長さチェック
        else if (!isGraphemeCountInRange(str1, min, max) || !isGraphemeCountInRange(str2, min, max)) {
            // サイズエラー
            result = MailValidationResult.LENGTH_ERROR;
        }
        // アットマーク判定
        else if ((str1.length() != 0 && -1 == str1.indexOf("@"))
                || (str2.length() != 0 && -1 == str2.indexOf("@"))) {
            // アットマークがない
            result = MailValidationResult.AT_ERROR;
        } else if (!isUtf8Encodable(str1) || !isUtf8Encodable(str2)) {
            // エンコードエラー
            result = MailValidationResult.ENCODING_ERROR;
        } else {
            // 正常
            result = MailValidationResult.OK;
        }
        return result;
    }

    
    /**
     * 範囲内の数字であるかをチェックする<br>
     * 
     * @param value input value
     * @param minValue value min value
     * @param maxValue value max value
     * @param defaultValue to return if value not in range
     * @return the input value if the value is within the range or the default value otherwise.
     */
    public static String getIntInRangeOrDefault(String value, int minValue, int maxValue, String defaultValue) {
        // Returns the original string, not a reparsed one, so an in-range "007" stays "007". Null
        // or non-integer input is logged and gives defaultValue.
        String result = defaultValue;
        try {
            int iValue = Integer.parseInt(value);
            if (minValue <= iValue && iValue <= maxValue) {
                result = value;
            }
        } catch (Exception ex) {
            AppLog.error("EVPHV_UI", "Utils.validateValue() " + ex.getMessage());
        }
        return result;
    }

    
    /**
     * 文字列で入力された値が1-100であるかのチェックを行い-1か正の整数値の文字列を返却する<br>
     * 
     * @param value input value
     * @return input value or "" if not in range
     */
    public static String normalizeOneToHundred(String value) {
        // There are three outcomes. Unparseable input gives "-1", out of range gives "", and in
        // range gives the reparsed number, so "007" gives "7".
        String result = "-1";
        try {
            int nval = Integer.parseInt(value);
            if (1 <= nval && 100 >= nval) {
            	result = String.valueOf(nval);
            } else {
            	result = "";
            }
        } catch (Exception e) {
            // 弾く
        }
        return result;
    }

    
    /**
     * Format String value to have at most 1 decimal places and 3 digits or fixed value.<br>
     * 
     * @param value input value string
     * @param defaultValue value fixed default
     * @return formatted String
     */
    public static String formatOneDecimal(String value, String defaultValue) {
        String result = defaultValue;
        double min = 0;
        double max = 999.9;
        try {
            Double iValue = Double.parseDouble(value);
            // Truncates toward zero to one decimal. 12.345 gives 12.3, and -0.05 gives 0.0, which
            // then passes the inclusive 0 to 999.9 check.
            iValue = (double) (((int) (iValue * 10)) / 10.0);
            if (!(min > iValue) && !(max < iValue)) {
                result = String.valueOf(iValue);
            }
        } catch (Exception ex) {
            // ここは弾く（何もしない）
        }
        return result;
    }

    
    /**
     * Truncates the value to an integer and formats it with thousands separators (0-99999), or returns the default.
     * 
     * @param value input value string
     * @param defaultValue value fixed default
     * @return formatted String
     */
    public static String formatNumberDecimal(String value, String defaultValue) {
        String result = defaultValue;
        NumberFormat formatter;
        double min = 0;
        double max = 99999;
        // Uses the default locale, so grouping and decimal marks follow the device.
        formatter = NumberFormat.getNumberInstance();
        Double iValue;
        try {
            iValue = Double.parseDouble(value);
            iValue = (double) ((int) (iValue * 10));
            // These two steps truncate to a whole number. 1234.56 becomes 12345 and then 1234.0,
            // shown as "1,234". An input of -0.9 becomes 0 and is shown as "0".
            iValue = (int) (iValue / 10.0) / 1.0;
            if (!(min > iValue) && !(max < iValue)) {
                result = formatter.format(iValue).toString();
            }
        } catch (Exception ex) {
            // ここは弾く（何もしない）
        }
        return result;
    }

    
    /**
     * (距離単位を返す)<br>
     * 
     * @param strDouble 値
     * @param strDistanceUnit 単位
     * @return 単位
     */
    public static String getDistanceUnit(String strDouble, String strDistanceUnit) {
        String displayDistanceUnit = "Km";
        if (!isNullOrEmpty(strDistanceUnit)) {
            displayDistanceUnit = strDistanceUnit;
        }

        // A placeholder value ("-" or "") shows no unit. A null value keeps the unit.
        if ("-".equals(strDouble) || "".equals(strDouble)) {
            displayDistanceUnit = "";
        }
        return displayDistanceUnit;
    }

    
    /**
     * value is a non-decimal numeric string e.g. "123" formatted as thousand separated string (e.g. "123", "1,234").
     * 
     * @param value numeric string to be parsed
     * @return thousand-separated string, or "-" if value cannot be parsed or is out of bounds.
     */
    public static String formatThousands(String value) {
        String result = "-";
        int min = 1;
        // Zero and negative numbers are out of range and give "-", and so does 1234567.
        int max = 999999;
        NumberFormat formatter;
        formatter = NumberFormat.getNumberInstance();
        try {
            int iValue = Integer.parseInt(value);
            if (min <= iValue && max >= iValue) {
                result = formatter.format(iValue).toString();
            }
        } catch (Exception ex) {
            // ここは弾く（何もしない）
        }
        return result;
    }

    
    /**
     * Parse the given string as a percent.
     * 
     * @param value string to be parsed
     * @return null if the string is null, the integer parsed as a percent number, or -1 if the string cannot be
     *         parsed or the number is outside the range [0,100].
     */
    public static Integer parsePercent(String value) {
        if (value == null) {
            return null;
        }

        Integer result = -1;
        try {
            // A parse failure and an out-of-range number both give -1. Only null input gives null.
            result = new Integer(value);
            if (result < 0 || 100 < result) {
                result = -1;
            }
        } catch (Exception ex) {
            // ここは弾く（何もしない）
        }
        return result;
    }

    
    /**
     * Format the value as an integer, or a fixed default value.
     * 
     * @param value input value
     * @param defaultValue value fixed default
     * @return formatted value e.g. 23, or default if not in range [0,100].
     */
    public static String formatIntPercent(String value, String defaultValue) {
        String result = defaultValue;
        try {
            double iValue = Double.parseDouble(value);
            // The range is checked before truncation, so 100.5 is rejected and 99.9 gives "99".
            if (!(0 > iValue) && !(100 < iValue)) {
                result = String.valueOf((int) iValue);
            }
        } catch (Exception ex) {
            // ここは弾く（何もしない）
        }
        return result;
    }

    
    /**
     * 燃費単位を変換する<br>
     * 
     * @param strDouble 値
     * @param strFuelEconomyUnit 単位
     * @param servicetype 車種
     * @return 単位
     */
    public static String getFuelEconomyUnit(String strDouble, String strFuelEconomyUnit, String servicetype) {
        String displayFuelEconomyUnit = strFuelEconomyUnit;
        // An explicit unit always wins; servicetype is used only when the unit is empty.
        if (isNullOrEmpty(strFuelEconomyUnit)) {
            // 単位が未設定の場合は車種から決める
            if ("_EV_".equals(servicetype)) {
                // EVの場合
                displayFuelEconomyUnit = "Km/kWh";
            } else {
                // それ以外の場合
                displayFuelEconomyUnit = "Km/L";
            }
        }
        // A placeholder value blanks the unit even when a unit was given.
        if ("-".equals(strDouble) || "".equals(strDouble)) {
            displayFuelEconomyUnit = "";
        }
        return displayFuelEconomyUnit;
    }

    
    /**
     * すべてのviewに関連づけられているDrawableを解除する.
     * 
     * @param view View
     */
    public static final void releaseViewDrawables(View view) {
        // Walks the tree depth-first. The view must not be null.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                releaseViewDrawables(viewGroup.getChildAt(i));
            }
        }
    }

    
    /**
     * Converts EV range in Mile or Km to String.
     * 
     * @param evRange numeric value e.g. "23.45"
     * @param unit display unit
     * @param armyFlag 表示形式フラグ
     * @return formatted range
     */
    public static String formatPlugInRange(String evRange, String unit, String armyFlag) {
        String string = "";
        double range = 0;

        // A null or empty unit gives "" before evRange is parsed.
        if (unit == null || unit.equals("")) {
            return string;
        }
        try {
            range = Double.parseDouble(evRange);

            if (unit.equals("Mile")) {
                // Bounds per unit are 0 to 254.5 for Mile and 0 to 409.4 for Km, inclusive. Values
                // outside give "-.-", and any other unit gives "".
                if (range < 0 || range > 254.5) {
                    return "-.-";
                }
            } else if (unit.equals("Km")) {
                if (range < 0 || range > 409.4) {
                    return "-.-";
                }
            } else {
                return string;
            }

            // A null armyFlag ends in the generic catch and gives "-.-".
            if (armyFlag.equals("1")) {
                // 10以上は整数に切捨て
                if (unit.equals("Km")) {

                    // For Km with flag 1, 123.7 gives "123", 9.5 stays "9.5", and 0 gives "-.-".
                    if (range >= 10.0) {
                        // 10km以上は小数点以下切捨て
                        return String.valueOf((int) range);
                    } else if (range > 0) {
                        // 10km未満はそのまま
                        return String.valueOf(range);
                    } else {
                        // range <= 0
                        return "-.-";
                    }
                } else if (unit.equals("Mile")) {
                    // For Mile with flag 1, values below 10 keep one truncated decimal, so 3.47
                    // gives "3.4".
                    if (range >= 10.0) {
                        // 10miles以上は小数点以下切捨て
                        return String.valueOf((int) range);
                    } else if (range > 0) {
                        // 10miles未満は小数点以下第二位以下切捨て
                        return String.valueOf(((int) (range * 10)) / 10.0);
                    } else {
                        // range <= 0
                        return "-.-";
                    }
                }
            } else if (armyFlag.equals("0")) {
                // Kmはそのまま、Mileは小数点以下切捨て
                if (unit.equals("Km")) {

                    // With flag 0, Km is shown unchanged (0 shows as "0.0") and Mile is truncated
                    // (12.9 gives "12").
                    return String.valueOf(range);

                } else if (unit.equals("Mile")) {
                    return String.valueOf((int) range);
                }
            } else {
                // Any flag other than "0" or "1" gives "-.-".
                return "-.-";
            }

        } catch (NumberFormatException e) {
            AppLog.errorWithException("EVPHV_UI", "compPlugInEVRange() NumberFormat Error.", e);
            return "-.-";
        } catch (Exception e) {
            AppLog.errorWithException("EVPHV_UI", "compPlugInEVRange() failed.", e);
            return "-.-";
        }
        return string;
    }

    
    /**
     * Formats a date string for UI e.g. '10月11日(木)'.
     * 
     * @param dateUtc date string e.g. "yyyy MM dd 'T'HH:mm:ss"
     * @return formatted output string.
     * @throws ParseException when date cannot be parsed.
     */
    public static String formatDateString(String dateUtc) throws ParseException {
        Date date = EvUtils.parseUtcDate(dateUtc);
        return formatDate(date);
    }

    
    /**
     * Formats a date for UI e.g. '10月11日(木)'.
     *
     * @param date date.
     * @return formatted output string.
     */
    public static String formatDate(Date date) {
        // Uses the default locale and zone. 'dd' pads the day but 'M' does not, as in
        // "3月05日(...)", and the weekday name follows the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("M'月'dd'日('EEE')'");
        return sdf.format(date);
    }

    
    /**
     * Formats a local time string as e.g. '5:24 PM'.
     * 
     * @param dateUtc time string e.g. "yyyy MM dd 'T'HH:mm:ss"
     * @return formatted time string "h:mm am"
     * @throws ParseException parsing of date failed.
     */
    public static String formatTime12h(String dateUtc) throws ParseException {
        Date date = EvUtils.parseUtcDate(dateUtc);
        // Parsed as UTC but printed in the device zone. Locale.US keeps AM/PM in English.
        SimpleDateFormat dfTime12h = new SimpleDateFormat("h:mm aaa", Locale.US);
        return dfTime12h.format(date);
    }

    
    /**
     * Parses an UTC timestamp and output the date in the format 'yyyy MM dd'.
     * 
     * @param date date in the format "yyyy MM dd 'T'HH:mm:ss" (should be parsable to date)
     * @return formatted date in format 'yyyy MM dd'.
     * @throws ParseException parsing of date failed.
     */
    public static String formatIsoDate(String date) throws ParseException {
        Date datetime = parseUtcDate(date);
        // Printed in the device zone, so near midnight the date can differ from the UTC date.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy MM dd");
        return sf.format(datetime);
    }

    
    /**
     * Formats the given date as an update timestamp.
     * 
     * @param date date and time
     * @return String in format "'更新日時'\nM/d h:mm aaa" e.g. '更新日時\n1/21 5:24 PM'
     */
    public static String formatUpdateTimestamp(Date date) {
        // Uses the device zone. Locale.ENGLISH fixes the AM/PM wording.
        SimpleDateFormat sf = new SimpleDateFormat("'更新日時'\nM/d h:mm aaa", Locale.ENGLISH);
        return sf.format(date);
    }

    
    /**
     * Returns the weekday name (from Sunday to Saturday) for the given datetime in UTC.
     * 
     * @param context context
     * @param utcDatetime time string in format "yyyy MM dd 'T'HH:mm:ss"
     * @return the weekday name, or "-" on failure
     */
    public static String getWeekdayName(Context context, String utcDatetime) {
        String result = "-";
        try {
            // Uses the default zone, so this is the weekday of the local date, which can differ
            // from the UTC one.
            Calendar c = Calendar.getInstance();
            c.setTime(parseUtcDate(utcDatetime));
            int resid = 0;
            switch (c.get(Calendar.DAY_OF_WEEK)) {

            case 1: // SUNDAY
                resid = R.string.sunday;
                break;
            case 2: // MONDAY
                resid = R.string.monday;
                break;
            case 3: // TUESDAY
                resid = R.string.tuesday;
                break;
            case 4: // WEDNESDAY
                resid = R.string.wednesday;
                break;
            case 5: // THURSDAY
                resid = R.string.thursday;
                break;
            case 6: // FRIDAY
                resid = R.string.friday;
                break;
            case 7: // SATURDAY
                resid = R.string.saturday;
                break;
            default:
                break;
            }
            // Any failure, a parse error included, leaves the result as "-".
            result = context.getString(resid);
        } catch (Exception e) {
            // 何もしない
        }

        return result;
    }

    /**
     * Produces a label for the economy unit for UI headers.
     * 
     * @param context context
     * @param fuelEconomyUnitString e.g. "Km/L" or "Miles/kWh" or "MPG"
     * @return label or empty string if fuelEconomyUnitString is null or unknown.
     */
    public static String getEconomyUnitLabel(Context context, String fuelEconomyUnitString) {
        if (fuelEconomyUnitString == null) {
            return "";
        }

        // Only exact, case-sensitive matches are recognised.
        if ("Km/kWh".equals(fuelEconomyUnitString)) {
            return context.getString(R.string.km_per_kwh_label);
        }
        if ("Km/L".equals(fuelEconomyUnitString)) {
            return context.getString(R.string.km_per_l_label);
        }
        if ("Miles/kWh".equals(fuelEconomyUnitString)) {
            return context.getString(R.string.miles_per_kwh_label);
        }
        if ("MPG".equals(fuelEconomyUnitString)) {
            return context.getString(R.string.mpg_label);
        }
        return "";
    }

    /**
     * Returns the label shown when there is no data.
     * 
     * @param context context
     * @return label string
     */
    public static String getNoDataLabel(Context context) {
        return context.getString(R.string.no_data);
    }

    /**
     * Produces a short label for the economy unit for UI headers.
     * 
     * @param context context
     * @param fuelEconomyUnitString e.g. "Km/L" or "Miles/kWh" or "MPG"
     * @param isEco is an EV flag
     * @return short label
     */
    public static String getEconomyUnitShortLabel(Context context, String fuelEconomyUnitString, boolean isEco) {
        if (fuelEconomyUnitString == null) {
            return "";
        }

        // isEco picks the per-kWh label or the fuel label whatever the given unit. Unknown units
        // fall back to the km labels.
        if ("Km/kWh".equals(fuelEconomyUnitString) || "Km/L".equals(fuelEconomyUnitString)) {
            return isEco ? context.getString(R.string.economy_unit_km_per_kwh_short_label) : context
                    .getString(R.string.economy_unit_km_per_l_short_label);
        }
        if ("Miles/kWh".equals(fuelEconomyUnitString) || "MPG".equals(fuelEconomyUnitString)) {
            return context.getString(isEco ? R.string.economy_unit_miles_per_kwh_short_label
                    : R.string.economy_unit_mpg_short_label);
        }
        return isEco ? context.getString(R.string.economy_unit_km_per_kwh_short_label) : context
                .getString(R.string.economy_unit_km_per_l_short_label);
    }

    /**
     * Produces a short label for the distance unit for UI headers.
     * 
     * @param context context
     * @param distanceUnitString e.g. "Km" or "Miles"
     * @return label or empty string if distanceUnitString is null or unknown.
     */
    public static String getDistanceUnitLabel(Context context, String distanceUnitString) {
        if (distanceUnitString == null) {
            return "";
        }

        if ("Km".equals(distanceUnitString)) {
            return context.getString(R.string.short_distance_unit_km);
        }
        if ("Miles".equals(distanceUnitString)) {
            return context.getString(R.string.short_distance_unit_miles);
        }
        return "";
    }

    /**
     * エコ運転Week ECO-drive week levels
     * 
     * @param weeklyDrivingLevel 運転評価（週集計）(1-3)
     * @param context context used to retrieve the action title by a resource ID number.
     * @return title for the action level, or the "nothing" title if the level is not 1-3
     */
    public static String getOptionLabel(String weeklyDrivingLevel, Context context) {
        String result;
        int actionLabelStringId;
        // 表示項目取得
        if ("1".equals(weeklyDrivingLevel)) {
            actionLabelStringId = R.string.optionButtonEcoActionLevel1;
        } else if ("2".equals(weeklyDrivingLevel)) {
            actionLabelStringId = R.string.optionButtonEcoActionLevel2;
        } else if ("3".equals(weeklyDrivingLevel)) {
            actionLabelStringId = R.string.optionButtonEcoActionLevel3;
        } else {
            // なし
            actionLabelStringId = R.string.optionButtonEcoActionLevelNothing;
        }
        result = context.getString(actionLabelStringId);
        return result;
    }

    /**
     * Returns a string resource id for the prefix, with a suffix chosen by the flag.
     * 
     * @param context context
     * @param prefix resource name prefix
     * @param armyFlag 0=_395A, 1/2=_230A, otherwise no suffix
     * @return resource id, or 0 if not found
     */
    public static int getTemplateStringId(Context context, String prefix, String armyFlag) {
        String suffix = "";
        // armyFlag must not be null. Any other flag uses the bare prefix.
        if (armyFlag.equals("0")) {
            suffix = "_395A";
        } else if (armyFlag.equals("1") || armyFlag.equals("2")) {
            suffix = "_230A";
        }

        // getIdentifier returns 0 when no string resource has that name.
        return context.getResources().getIdentifier(prefix + suffix, "string", context.getPackageName());
    }

    /**
     * Returns the SB resource Id, or 0 if not found.
     * 
     * @param context context
     * @param name name of resource without the "sb_" prefix
     * @param type type of resource e.g. "drawable"
     * @return SB resource id or 0 if not found.
     */
    public static int getSbResourceId(Context context, String name, String type) {
        return (context.getResources().getIdentifier("sb_" + name, type, context.getPackageName()));
    }

    /**
     * Gets the application's common shared preferences.
     * 
     * @param context context
     * @return shared preferences
     */
    public static SharedPreferences getAppPreferences(Context context) {
        // Every caller sharing these settings must use this exact file name.
        return context.getSharedPreferences("com.melneren.econnect.preference", Context.MODE_PRIVATE);
    }

    /**
     * UTCカレンダーの取得.
     * 
     * @return UTCカレンダー
     */
    public static Calendar getUtcCalendar() {

        // Returns a new calendar set to the current time on each call.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * UTF-8でのバイト数が文字数と異なるか否か（変換できない場合もtrue）
     * 
     * @param input 入力値
     * @return 結果
     */
    public static boolean hasMultibyteChars(String input) {
        byte[] bytes = null;
        
        try {
            bytes = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            
        }
        
        if (bytes == null) {
            return true;
        }
        
        // Compares the char count with the UTF-8 byte count. "abc" is 3 against 3, giving false.
        // "あ" is 1 against 3, giving true.
        return input.length() != bytes.length;
    }
}
