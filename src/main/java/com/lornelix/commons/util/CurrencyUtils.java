package com.lornelix.commons.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 关于金额的格式化相关的方法
 * 注意！本类的double类型金额参数或返回值都以元为单位, long类型及12位字符串以分为单位！！
 */
public final class CurrencyUtils {
    /**
     * 金额格式化的常量模式.
     */
    private static final String DEFAULT_FORMAT_PATTERN = "0.00";

    /**
     * 精度处理模式-四舍五入.
     */
    private static final int MY_ROUND_MODE = BigDecimal.ROUND_HALF_UP;

    private CurrencyUtils() {

    }

    /**
     * 返回默认的格式化器, 即定义的常量DEFAULT_FORMAT_PATTERN.
     *
     * @return DecimalFormat对象
     */
    private static DecimalFormat getDefaultFormatter() {
        // Pattern "0.00" always shows two decimals and at least one integer digit, e.g. 5 gives
        // "5.00". The decimal separator follows the default locale.
        return new DecimalFormat(DEFAULT_FORMAT_PATTERN);
    }

    /**
     * 返回12位数字的格式化器.
     *
     * @return DecimalFormat 格式对象
     */
    private static DecimalFormat getTwelveZeroFormatter() {
        // Twelve minimum integer digits: 12 gives "000000000012". Longer values are not cut, and
        // negative values get a leading '-'.
        return new DecimalFormat("000000000000");
    }

    /**
     * 四舍五入保留两位小数.
     *
     * @param b
     *            需要四舍五入处理的数据
     * @return 四舍五入后的双精度型
     */
    public static double round(final BigDecimal b) {
        // HALF_UP rounds ties away from zero: 2.345 gives 2.35, and -2.345 gives -2.35.
        final BigDecimal bd = b.setScale(2, MY_ROUND_MODE);
        final double d = bd.doubleValue();
        return d;
    }

    /**
     * 四舍五入保留两位小数.
     *
     * @param d
     *            需要四舍五入处理的数据
     * @return 四舍五入后的双精度型
     */
    public static double round(final double d) {
        // Double.toString gives the shortest decimal form, so 2.675 rounds to 2.68. new
        // BigDecimal(2.675) would hold 2.67499... and round to 2.67.
        final BigDecimal bd = new BigDecimal(Double.toString(d));
        return CurrencyUtils.round(bd);
    }

    /**
     * 双精度加法.
     *
     * @param v1
     *            被加数
     * @param v2
     *            加数
     * @return 结果
     */
    public static double add(final double v1, final double v2) {
        // Same string conversion as round(double), so 0.1 + 0.2 gives 0.3, not
        // 0.30000000000000004, before rounding to two places.
        final BigDecimal bd1 = new BigDecimal(Double.toString(v1));
        final BigDecimal bd2 = new BigDecimal(Double.toString(v2));
        final BigDecimal bd3 = bd1.add(bd2);
        return CurrencyUtils.round(bd3);
    }

    /**
     * 双精度减法.
     *
     * @param v1
     *            被减数
     * @param v2
     *            减数
     * @return 结果
     */
    public static double sub(final double v1, final double v2) {
        final BigDecimal bd1 = new BigDecimal(Double.toString(v1));
        final BigDecimal bd2 = new BigDecimal(Double.toString(v2));
        final BigDecimal bd3 = bd1.subtract(bd2);
        return CurrencyUtils.round(bd3);
    }

    /**
     * 双精度乘法.
     *
     * @param v1
     *            被乘数
     * @param v2
     *            乘数
     * @return 结果
     */
    public static double multiply(final double v1, final double v2) {
        final BigDecimal bd1 = new BigDecimal(Double.toString(v1));
        final BigDecimal bd2 = new BigDecimal(Double.toString(v2));
        final BigDecimal bd3 = bd1.multiply(bd2);
        return CurrencyUtils.round(bd3);
    }

    /**
     * 双精度除法, 保留两位小数四舍五入.
     *
     * @param v1
     *            被除数
     * @param v2
     *            除数
     * @return 结果
     */
    public static double divide(final double v1, final double v2) {
        final BigDecimal bd1 = new BigDecimal(Double.toString(v1));
        final BigDecimal bd2 = new BigDecimal(Double.toString(v2));
        // divide itself applies scale 2 with HALF_UP, so round is not called afterwards; e.g. 10 /
        // 3 gives 3.33. A zero divisor throws ArithmeticException.
        final BigDecimal bd3 = bd1.divide(bd2, 2, MY_ROUND_MODE);
        return bd3.doubleValue();
    }

    /**
     * 参数以元为单位，四舍五入后再格式化.
     *
     * @param yuan
     *            {@code double} default unit is single yuan.
     * @return {@code String} Currency format to the little money.
     */
    public static String format(final double yuan) {
        final DecimalFormat format = CurrencyUtils.getDefaultFormatter();
        // The value is rounded before formatting, so the formatter's own rounding never applies.
        final String result = format.format(CurrencyUtils.round(yuan));
        return result;
    }

    /**
     * long格式的金额是以分为单位的，不是元为单位.
     *
     * @param fen - 以分为单位的数据.
     * @return - 返回对应的元类型的数据
     */
    public static String format(final long fen) {
        final DecimalFormat format = CurrencyUtils.getDefaultFormatter();
        // Fen are converted to yuan first, e.g. 1234 gives "12.34".
        final String result = format.format(CurrencyUtils.longToDouble(fen));
        return result;
    }

    /**
     * 字符串的以分为单位的金额的字符串. 以分为单位<br>
     * Default format pattern.
     *
     * @param fen
     *            fen
     * @return Currency format to the String.
     */
    public static String format(final String fen) {
        final DecimalFormat format = CurrencyUtils.getDefaultFormatter();
        // A fen string such as "000000001234" gives "12.34"; a non-numeric string throws
        // NumberFormatException.
        final String result = format.format(CurrencyUtils.ascToDouble(fen));
        return result;
    }

    /**
     * 格式化成您想要的样子. 使用指定的格式化掩码.
     *
     * @param yuan
     *            {@code double} default unit is single yuan.
     * @param pattern
     *            {@code string} format mask.
     * @return {@code String} Currency format to the little money.
     */
    public static String format(final double yuan, final String pattern) {
        final DecimalFormat format = new DecimalFormat(pattern);
        // Rounding to two places happens before the pattern is applied, so extra pattern decimals
        // only show zeros: "0.000" on 1.2345 gives "1.230".
        return format.format(CurrencyUtils.round(yuan));
    }

    /**
     *
     * 对yuan的字符串类型转换为double类型.<br>
     *
     * @param yuan - 参数以元为单位<br>
     *
     * @return double - 双精度类型的yuan
     */
    public static double toDouble(final String yuan) {
        final BigDecimal bd = new BigDecimal(yuan);
        // Rounded to two places, e.g. "12.345" gives 12.35.
        return CurrencyUtils.round(bd);
    }

    /**
     *
     * 对分为单位为字符串类型转换为long类型.<br>
     *
     * @param fen - 参数以分为单位<br>
     *
     * @return long -
     *         分为单位为字符串类型转换成长整型
     */
    public static long toLong(final String fen) {
        return Long.parseLong(fen);
    }

    /**
     * 把分为单位的字符串按int解析, 以long返回.
     *
     * @param fen 分为单位的字符串
     * @return 分为单位的整数
     */
    public static long toInt(final String fen) {
        // Parsed as int, so values beyond the int range throw NumberFormatException even though
        // the return type is long.
        return Integer.parseInt(fen);
    }

    /**
     * 把指定的雙精度元为单位的yuan变成12(定.宽)左补0格式的分为单位字符串.
     *
     * @param yuan double
     * @return {@code String} 高位补零完整金额(12位)
     */
    public static String doubleToAsc(final double yuan) {
        final long longValue = CurrencyUtils.doubleToLong(yuan);
        // Example: 12.34 yuan gives "000000001234".
        final String result = CurrencyUtils.getTwelveZeroFormatter().format(longValue);
        return result;
    }

    /**
     * 把指定的分为单位的12(定.宽)左补0格式字符串转换为以分为单位的long.
     *
     * @param fen
     *            fen
     * @return long 分为单位 e.g. 000000000012 -> 12
     */
    public static long ascToLong(final String fen) {
        return Long.parseLong(fen);
    }

    /**
     * 把指定的以分为单位的12定.宽左补0格式字符串转换为以元为单位的双精度形式.
     *
     * @param fen
     *            分为单位
     * @return double 元为单位
     */
    public static double ascToDouble(final String fen) {
        final BigDecimal bd2 = new BigDecimal(fen).movePointLeft(2);
        return CurrencyUtils.round(bd2);
    }

    /**
     * 把以元为单位的yuan变为以分为单位的long类型.
     *
     * @param yuan double
     * @return long 以分为单位的整型
     */
    public static long doubleToLong(final double yuan) {
        // Round first, then go through the decimal string so the shift by two places is exact:
        // 12.34 gives 1234. BigDecimal also accepts the exponent form, such as "1.0E7", that
        // Double.toString uses for large values.
        final String strValue = Double.toString(CurrencyUtils.round(yuan));
        final BigDecimal bd2 = new BigDecimal(strValue).movePointRight(2);
        final long longValue = bd2.longValue();
        return longValue;
    }

    /**
     * 把分为单位的fen变为以元为单位的双精度类型.
     *
     * @param fen
     *            fen为分为单位
     * @return yuan以元为单位
     */
    public static double longToDouble(final long fen) {
        // 1234 fen gives 12.34; going through the string keeps the value exact.
        final BigDecimal bd2 = new BigDecimal(Long.toString(fen)).movePointLeft(2);
        return CurrencyUtils.round(bd2);
    }

    /**
     * 把分为单位的金额转换为元为单位.
     *
     * @param fen 分为单位
     * @return 元为单位
     */
    public static double fenToYuan(final long fen) {
        return CurrencyUtils.longToDouble(fen);
    }

    /**
     * 把分为单位的金额字符串转换为元为单位.
     *
     * @param fen 分为单位
     * @return 元为单位
     */
    public static double fenToYuan(final String fen) {
        return CurrencyUtils.longToDouble(Long.parseLong(fen));
    }

    /**
     * 把元为单位的金额转换为分为单位.
     *
     * @param yuan 元为单位
     * @return 分为单位
     */
    public static long yuanToFen(final double yuan) {
        return CurrencyUtils.doubleToLong(yuan);
    }

    /**
     * 把元为单位的金额转换为分为单位的int.
     *
     * @param yuan 元为单位
     * @return 分为单位
     */
    public static int yuanToFenInt(final double yuan) {
        // intValue keeps only the low 32 bits, so amounts above Integer.MAX_VALUE fen wrap around.
        return Long.valueOf(CurrencyUtils.doubleToLong(yuan)).intValue();
    }

    /**
     * 把元为单位的金额转换为分为单位的字符串.
     *
     * @param yuan 元为单位
     * @return 分为单位的字符串
     */
    public static String yuanToFenStr(final double yuan) {
        return String.valueOf(CurrencyUtils.doubleToLong(yuan));
    }

    /**
     * 把元为单位的金额转换为12位左补0的分为单位字符串.
     *
     * @param yuan 元为单位
     * @return 12位分为单位的字符串
     */
    public static String yuanToFenStr12(final double yuan) {
        return CurrencyUtils.doubleToAsc(yuan);
    }

    /**
     * 把分为单位的金额转换为12位左补0的字符串.
     *
     * @param fen 分为单位
     * @return 12位分为单位的字符串
     */
    public static String longToAsc(final long fen) {
        final String result = CurrencyUtils.getTwelveZeroFormatter().format(fen);
        return result;
    }

    /**
     * 以元为单位(保留两位小数)判断两个double是否相等.
     *
     * @param target
     *            双精度数
     * @param compareTo
     *            双精度数
     * @return <code>true</code> - 如果相等; otherwise <code>false</code>
     */
    public static boolean isEquals(final double target, final double compareTo) {
        BigDecimal bd1 = new BigDecimal(Double.toString(target));
        BigDecimal bd2 = new BigDecimal(Double.toString(compareTo));
        // Both sides are rounded to two places first, so 1.004 and 1.001 both become 1.00 and
        // count as equal.
        bd1 = bd1.setScale(2, MY_ROUND_MODE);
        bd2 = bd2.setScale(2, MY_ROUND_MODE);
        final boolean result = bd1.compareTo(bd2) == 0 ? true : false;
        return result;
    }

    /**
     * 以元为单位(保留两位小数)判断两个double是否相等.
     *
     * @param target
     *            双精度数
     * @param compareTo
     *            双精度数
     * @return <code>true</code> - 如果相等; otherwise <code>false</code>
     */
    public static boolean equals(final double target, final double compareTo) {
        return isEquals(target, compareTo);
    }

    /**
     * 以元为单位(保留两位小数)判断两个double不相等.
     *
     * @param arg1
     *            双精度数
     * @param arg2
     *            双精度数
     * @return <code>true</code> - 如果不相等; otherwise <code>false</code>
     */
    public static boolean isNotEquals(final double arg1, final double arg2) {
        final boolean result = !CurrencyUtils.isEquals(arg1, arg2);
        return result;
    }

    /**
     * 以元为单位(保留两位小数)判断两个double不相等.
     *
     * @param arg1
     *            双精度数
     * @param arg2
     *            双精度数
     * @return <code>true</code> - 如果不相等; otherwise <code>false</code>
     */
    public static boolean notEquals(final double arg1, final double arg2) {
        return !CurrencyUtils.isEquals(arg1, arg2);
    }

    /**
     * 判断arg1参数是否大于arg2.
     *
     * @param arg1
     *            双精度数
     * @param arg2
     *            双精度数
     * @return <code>true</code> - arg1 > arg2; otherwise
     *         <code>false</code>
     */
    public static boolean isArg1GreaterThanArg2(final double arg1, final double arg2) {
        final boolean result = CurrencyUtils.compare(arg1, arg2) > 0 ? true : false;
        return result;
    }

    /**
     * 以元为单位(保留两位小数)比较arg1与arg2.
     *
     * @param arg1
     *            双精度数
     * @param arg2
     *            双精度数
     * @return 正数 - arg1 > arg2; 0 - 相等; 负数 - arg1 < arg2
     */
    public static int compare(final double arg1, final double arg2) {
        BigDecimal bd1 = new BigDecimal(Double.toString(arg1));
        BigDecimal bd2 = new BigDecimal(Double.toString(arg2));
        // Same rounding as isEquals, so amounts that round to the same fen compare as 0.
        bd1 = bd1.setScale(2, MY_ROUND_MODE);
        bd2 = bd2.setScale(2, MY_ROUND_MODE);
        return bd1.compareTo(bd2);
    }

}
