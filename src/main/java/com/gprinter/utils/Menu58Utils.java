/*
 * Builds fixed-width text lines for a 32-byte receipt line, padding columns with spaces. Widths
 * are counted in GB18030 bytes, so most Chinese characters take two cells and ASCII characters
 * take one. printTwoData, printThreeData and printFourData measure their fields with
 * getBytesLength and add spaces up to fixed column widths. The three- and four-column forms first
 * cut the first field with getStrList, place the first piece on the row and append the remaining
 * pieces as extra lines after it. Each returned string ends with a newline.
 */
package com.gprinter.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于打印58毫米纸张、最大一行字节数。
 */
public class Menu58Utils {


    // 字节数定义长度
    private static final int FIRST_PIECE = 16, SECOND_PIECE = 6, THIRD_PIECE = 4,
            FOURTH_PIECE = 6, LEFT_LENGTH = 18, RIGHT_LENGTH = 8, CENTER_LENGTH = 6,
            LINE_BYTE_SIZE = 32;
    public static String TAG = Menu58Utils.class.getSimpleName();


    /**
     *
     * 打印三列数据，左列超过 9 个字符的部分换行打印。
     *
     * @param oneData
     *            左列文字
     * @param twoData
     *            中列文字
     * @param threeData
     *            右列文字
     */
    public static String printThreeData(String oneData, String twoData,
                                        String threeData) {
        StringBuilder sp = new StringBuilder();
        String leftText = "";
        String midText = "";
        String rightText = "";
        int leftTextLength = 0;
        int midTextLength = 0;
        int rightTextLength = 0;
        String one = "";
        // The left field is cut every 9 characters, not bytes, so 20 characters give pieces of 9,
        // 9 and 2. The first piece stays on the row and the other two follow as lines of their
        // own. An empty field gives no pieces, and leftText stays empty.
        List<String> list = getStrList(oneData, 9);
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                leftText = list.get(i);
            } else {
                one += list.get(i) + "\n";
            }
        }

        leftTextLength = getBytesLength(leftText);
        midText = twoData;
        midTextLength = getBytesLength(midText);
        rightText = threeData;
        rightTextLength = getBytesLength(rightText);

        sp.append(leftText);

        // 计算空格数量
        int marginBetweenMiddleAndRight = LEFT_LENGTH - leftTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sp.append(" ");
        }
        marginBetweenMiddleAndRight = CENTER_LENGTH - midTextLength;
        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sp.append(" ");
        }
        sp.append(midText);

        // 计算空格数量
        marginBetweenMiddleAndRight = RIGHT_LENGTH - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sp.append(" ");
        }
        sp.append(rightText);

        sp.append("\n");
        return sp.toString() + one;
    }
    /**
     *
     * 打印两列数据，左右对齐
     *
     * @param leftText
     *            左侧文字
     * @param rightText
     *            右侧文字
     * @return 合并两个字符串
     */
    public static String printTwoData(String leftText, String rightText) {
        StringBuilder sp = new StringBuilder();
        int leftTextLength = 0;
        int rightTextLength = 0;

        leftTextLength = getBytesLength(leftText);
        rightTextLength = getBytesLength(rightText);
        sp.append(leftText);

        // 计算空格数量
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength
                - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sp.append(" ");
        }
        sp.append(rightText);
        sp.append("\n");
        return sp.toString();
    }



    /**
     *
     * 打印四列数据，第一列超过 8 个字符的部分换行打印。
     *
     * @param oneData
     * @param twoData
     * @param threeData
     * @param fourData
     * @return
     */
    public static String printFourData(String oneData, String twoData,
                                        String threeData, String fourData) {
        StringBuilder sp = new StringBuilder();
        String name = "";
        String price = "";
        String number = "";
        String amount = "";
        String one = "";
        int nameLength = 0;
        int priceLength = 0;
        int numberLength = 0;
        int amountLength = 0;

        // The first column is cut every 8 characters, and continuation pieces follow the row as
        // separate lines.
        List<String> list = getStrList(oneData, 8);
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                name = list.get(i);
            } else {
                one += list.get(i) + "\n";
            }
        }
        nameLength = getBytesLength(name);
        price = twoData;
        priceLength = getBytesLength(price);
        number = threeData;
        numberLength = getBytesLength(number);
        amount = fourData;
        amountLength = getBytesLength(amount);

        sp.append(name);

        // The name is padded to 16 bytes, then price is right-aligned in 6, quantity in 4 and
        // amount in 6, for 32 in total. A negative margin adds nothing.
        int marginBetweenNamePrice = FIRST_PIECE - nameLength;

        for (int i = 0; i < marginBetweenNamePrice; i++) {
            sp.append(" ");
        }
        marginBetweenNamePrice = SECOND_PIECE - priceLength;
        for (int i = 0; i < marginBetweenNamePrice; i++) {
            sp.append(" ");
        }
        sp.append(price);

        int marginBetweenPriceAndNumber = THIRD_PIECE - numberLength;

        for (int i = 0; i < marginBetweenPriceAndNumber; i++) {
            sp.append(" ");
        }
        sp.append(number);

        int marginBetweenNumeberAndAmount = FOURTH_PIECE - amountLength;

        for (int i = 0; i < marginBetweenNumeberAndAmount; i++) {
            sp.append(" ");
        }
        sp.append(amount);
        return sp.toString() + "\n" + one;
    }


    /**
     * 按 GB18030 编码计算的字节数
     * @param msg
     * @return
     */
    private static int getBytesLength(String msg) {
        // Counts encoded bytes rather than characters: "可乐" and "Coke" both measure 4.
        return msg.getBytes(Charset.forName("GB18030")).length;
    }

    /**
     * 将字符串按指定字符数切分，返回List
     *
     * @param inputString
     *            原始字符串
     * @param length
     *            每段字符数
     * @return List<String> 返回的字符串数组
     */
    public static List<String> getStrList(String inputString, int length) {
        // The segment count rounds up: length 20 cut by 9 gives 2 + 1 = 3 segments, and an empty
        // string gives 0.
        int size = inputString.length() / length;
        if (inputString.length() % length != 0) {
            size += 1;
        }
        return getStrList(inputString, length, size);
    }

    /**
     * 将字符串按指定字符数切分为 size 段，返回List
     *
     * @param inputString
     *            原始字符串
     * @param length
     *            每段字符数
     * @param size
     *            段数
     * @return List<String> 返回的字符串数组
     */
    public static List<String> getStrList(String inputString, int length,
                                          int size) {
        List<String> list = new ArrayList<String>();
        // Slice index covers characters from index*length up to (index+1)*length; substring clamps
        // the last slice to the end of the string.
        for (int index = 0; index < size; index++) {
            String childStr = substring(inputString, index * length,
                    (index + 1) * length);
            list.add(childStr);
        }
        return list;
    }

    // 按字符位置截取字符串，结束位置超出时截到末尾
    public static String substring(String str, int f, int t) {
        // A start past the end yields null. With the size computed by the two-argument getStrList,
        // the start never exceeds the length, but a larger size passed to the three-argument form
        // adds null entries.
        if (f > str.length())
            return null;
        if (t > str.length()) {
            return str.substring(f, str.length());
        } else {
            return str.substring(f, t);
        }
    }

}
