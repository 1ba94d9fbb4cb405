/*
 * Card-number helpers: computing a Luhn check digit for a number that lacks one, taking the
 * account number out of track-2 data, and masking the middle of a card number with asterisks. The
 * one-argument masking call and getCardNoFromTrack2 delegate to the general methods.
 */
package com.lornelix.commons.util;

/**
 * 卡片工具类. <br>
 */
public final class CardUtil {

    private CardUtil() {

    }

    /**
     * 将一个字符表示的整型数据转换为int类型的数据.
     *
     * @param ch - 要转换的字符
     * @return int类型的整型数据
     */
    private static int toIntValue(final char ch) {
        // 48 is the character code of '0', so '7' gives 7.
        return ch - 48;
    }

    /**
     * 生成卡号Luhn校验位.
     *
     * @param cardNo 卡号
     * @return 卡号Luhn校验位; 卡号长度小于2时返回null
     */
    public static String genCardNoLuhnBit(final String cardNo) {
        final int len = cardNo == null ? 0 : cardNo.length();

        int i, j = 0, k;
        int l_total = 0;
        if (len < 2) {
            return null;
        }

        // The check digit is appended on the right, so the digits doubled are those at odd
        // distance from the end: odd indexes for an even length, even indexes including the last
        // for an odd length. A doubled value is reduced to its digit sum, e.g. 16 gives 7.
        if (len % 2 == 0) {
            for (k = 0; k < len / 2; k++) {
                l_total += CardUtil.toIntValue(cardNo.charAt(k * 2));
                i = CardUtil.toIntValue(cardNo.charAt(k * 2 + 1)) * 2;
                l_total += i / 10 + i % 10;
            }
            // Example: 7992739871 gives undoubled sum 39 and doubled sum 28, total 67, so
            // (10-7)%10=3; the outer %10 turns a total ending in 0 into 0, not 10.
            j = (10 - l_total % 10) % 10;
        }

        else {
            for (k = 0; k < len / 2; k++) {
                i = CardUtil.toIntValue(cardNo.charAt(k * 2)) * 2;
                l_total += i / 10 + i % 10;
                l_total += CardUtil.toIntValue(cardNo.charAt(k * 2 + 1));
            }
            // After the loop k equals len/2, the index of the last character; for 123 the total is
            // 2+2+6=10, giving 0.
            i = CardUtil.toIntValue(cardNo.charAt(k * 2)) * 2;
            l_total += i / 10 + i % 10;
            j = (10 - l_total % 10) % 10;
        }
        return Integer.toString(j);
    }

    /**
     * 从二磁道数据中提取主账号, 分隔符为'='或'D', 最长取19位.
     *
     * @param track2 - 二磁道数据
     * @return 主账号; 二磁道数据为空时返回空串
     */
    public static String getPanFromTrack2(final String track2) {
        String cardNo = "";

        // 从二磁道数据中直接读取
        if (track2 != null && track2.length() > 0) {
            // Upper-casing first lets a lower-case d act as a separator too; the substring is
            // taken from the original string.
            final int pos = track2.toUpperCase().replace('D', '=').indexOf("=");
            if (pos >= 0 && pos <= 19) {
                cardNo = track2.substring(0, pos);
            } else if (pos > 19) {
                // A separator past position 19 keeps the 19 characters just before it; one at
                // position 0 yields an empty string.
                cardNo = track2.substring(pos - 19, pos);
            }

            else if (pos < 0 && track2.length() <= 19) {
                cardNo = track2;
            } else if (pos < 0 && track2.length() > 19) {
                cardNo = track2.substring(0, 19);
            }
        }
        return cardNo;
    }

    /**
     * 从二磁道数据中提取卡号.
     *
     * @param track2 - 二磁道数据
     * @return 卡号
     */
    public static String getCardNoFromTrack2(final String track2) {
        return CardUtil.getPanFromTrack2(track2);
    }

    /**
     * 对输入的卡号字符串数据进行掩盖，用*替换其中间数据，保留前6后4数据;
     *
     * @param cardNo
     * @return 返回掩盖后的新字符串
     */
    public static String shieldingCardNo(final String cardNo) {
        return CardUtil.shieldingCardNo(cardNo, 6, 4);
    }

    /**
     * 对输入的卡号字符串数据进行掩盖，用*替换其中间数据, 左边部分保留leftPlainLen长度， 右边部分保留rightPlainLen长度;
     *
     * @param cardNo
     * @param leftPlainLen 左边保留长度
     * @param rightPlainLen 右边保留长度
     * @return 返回掩盖后的新字符串
     */
    public static String shieldingCardNo(final String cardNo, final int leftPlainLen, final int rightPlainLen) {

        // 长度不足以掩盖时, 返回原样
        if (cardNo == null || cardNo.length() <= leftPlainLen + rightPlainLen) {
            return cardNo;
        }

        // Example: a 19-digit number with the defaults keeps 6 leading and 4 trailing digits with
        // 9 asterisks between.
        final int shieldLen = cardNo.length() - (leftPlainLen + rightPlainLen);

        final StringBuffer sb = new StringBuffer();
        sb.append(cardNo.substring(0, leftPlainLen));
        for (int i = 0; i < shieldLen; i++) {
            sb.append("*");
        }
        sb.append(cardNo.substring(cardNo.length() - rightPlainLen, cardNo.length()));

        return sb.toString();
    }
}
