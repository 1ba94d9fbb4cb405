/*
 * Static helpers that mimic C string and memory routines over Java byte arrays, treating a zero
 * byte as the end of a string. The methods build on one another: subBytes slices, strlen finds the
 * first zero byte, and the memcpy and strcpy overloads differ only in how the length is given and
 * whether a String source is first turned into bytes. Every method locks on the ByteUtils class
 * object, so calls from different threads run one at a time. strtok also keeps the unscanned rest
 * of its buffer in the shared static TOKBUF field.
 */
package com.lornelix.utils;

public class ByteUtils {
    /**
     * Marker looked for anywhere in a String source by the offset-taking memcpy and strcpy
     * overloads; when it is found, it is removed through StringUtils.replace and the remaining
     * text is parsed as hex.
     */
    public static String HEXTAG = "/x";
    /**
     * Holds what is left of the buffer after strtok's last split, delimiter included, and is set
     * to null once no delimiter remains.
     */
    public static byte[] TOKBUF = null;
    /**
     * Slices both arrays from their offsets to their ends, then compares the first len bytes of
     * the slices; a null array slices to null, and two nulls compare as equal.
     */
    public static synchronized int memcmp(byte[] data1, int pos1,
                                          byte[] data2, int pos2, int len)
    {
        byte[] data1temp = subBytes(data1, pos1);
        byte[] data2temp = subBytes(data2, pos2);
        return memcmp(data1temp, data2temp, len);
    }

    /**
     * Compares len bytes as unsigned values and returns 1 or -1 at the first difference, or 0 if
     * all match; for example, 0x80 against 0x7F gives 1 because 0x80 is read as 128, not -128.
     */
    public static int memcmp(byte[] data1, byte[] data2, int len)
    {
        synchronized (ByteUtils.class) {
            if ((data1 == null) && (data2 == null))
                return 0;
            for (int i = 0; i < len; i++) {
                if ((data1[i] & 0xFF) > (data2[i] & 0xFF))
                    return 1;
                else if ((data1[i] & 0xFF) < (data2[i] & 0xFF))
                    return -1;
            }
            return 0;
        }
    }

    /**
     * Uses the same unsigned comparison as memcmp, with the second operand given as hex text and
     * converted by CommonConvert.hexStringToByte before the loop.
     */
    public static int memcmpHex(byte[] data1, String dataHex, int len)
    {
        synchronized (ByteUtils.class) {
            if ((data1 == null) && (dataHex == null))
                return 0;
            byte[] data2 = CommonConvert.hexStringToByte(dataHex);
            for (int i = 0; i < len; i++) {
                if ((data1[i] & 0xFF) > (data2[i] & 0xFF))
                    return 1;
                else if ((data1[i] & 0xFF) < (data2[i] & 0xFF))
                    return -1;
            }
            return 0;
        }
    }

    /**
     * Counts the zero bytes and compares that count with the length, so a null array, a
     * zero-length array and an array of only zero bytes all count as empty.
     */
    public static synchronized boolean isByteEmpty(byte[] data)
    {
        if (data == null)
            return true;

        int leng = 0;

        for (int i = 0; i < data.length; i++)
            if (data[i] == (byte)'\0')
                leng++;

        if (leng == data.length)
            return true;
        else
            return false;
    }

    /**
     * Returns the index of the first zero byte, or the full length when there is none; for
     * example, {'a','b',0,'c'} gives 2.
     */
    public static synchronized int strlen(byte[] buf) {
        if (isByteEmpty(buf))
            return 0;

        for (int i = 0; i < buf.length; i++) {
            if (buf[i] == '\0')

                return i;
        }
        return buf.length;
    }

    /**
     * Slices first, so the result counts from begin rather than from the start of the array.
     */
    public static synchronized int strlen(byte[] buf, int begin)
    {
        if(buf == null)
            return 0;

        byte[] bs = subBytes(buf, begin);

        if (isByteEmpty(bs))
            return 0;

        for (int i = 0; i < bs.length; i++) {
            if (bs[i] == '\0')

                return i;
        }
        return bs.length;
    }

    /**
     * Copies the smaller of the converted byte count and len into buf from index 0; for example,
     * if the conversion yields 3 bytes and len is 8, then 3 bytes are copied.
     */
    public static synchronized void memcpyHex(byte[] buf, String data, int len) {
        if ((buf == null) || (data == null))
            return;
        byte[] temp = CommonConvert.hexStringToByte(data);
        System.arraycopy(temp, 0, buf, 0, (temp.length < len) ? temp.length : len);
    }

    /**
     * Replaces target with replacement in the text first, then copies the same way as the
     * three-argument memcpyHex.
     */
    public static synchronized void memcpyHex(byte[] buf, String data,
                                              String target, String replacement, int len)
    {
        if ((buf == null) || (data == null))
            return;

        String tempStr = StringUtils.replace(data, target, replacement);
        byte[] temp = CommonConvert.hexStringToByte(tempStr);
        System.arraycopy(temp, 0, buf, 0, (temp.length < len) ? temp.length : len);
    }

    /**
     * begin + len must not exceed src.length, or the loop throws ArrayIndexOutOfBoundsException; a
     * negative len fails when the array is allocated.
     */
    public static synchronized byte[] subBytes(byte[] src, int begin, int len)
    {
        if (src == null)
            return null;
        byte[] data = new byte[len];
        for (int i = begin; i < begin + len; i++)

            data[i - begin] = src[i];
        return data;
    }

    /**
     * When begin equals src.length, the result is an empty array.
     */
    public static synchronized byte[] subBytes(byte[] src, int begin)
    {
        if (src == null)
            return null;
        int len = src.length - begin;
        return subBytes(src, begin, len);
    }

    /**
     * Takes the same slice as subBytes and decodes it with new String(data), which uses the
     * platform default charset.
     */
    public static synchronized String subBytesToString(byte[] src, int begin, int len)
    {
        if (src == null)
            return null;
        byte[] data = new byte[len];
        for (int i = begin; i < begin + len; i++)

            data[i - begin] = src[i];
        return new String(data);
    }

    /**
     * Unlike the three-argument form, this reads src.length before any null check, so src must not
     * be null.
     */
    public static synchronized String subBytesToString(byte[] src, int begin)
    {
        return subBytesToString(src, begin, src.length - begin);
    }

    /**
     * Orders null before any non-null array, then compares up to the longer of the two strlen
     * lengths.
     */
    public static synchronized int strcmp(byte[] data1, byte[] data2)
    {
        if ((data1 == null) && (data2 == null)) {
            return 0;
        }

        if ((data1 == null) && (data2 != null)) {
            return -1;
        }

        if ((data1 != null) && (data2 == null)) {
            return 1;
        }

        int data1Len = strlen(data1);
        int data2Len = strlen(data2);
        int len = (data1Len > data2Len) ? data1Len : data2Len;
        // Bytes are compared as signed values here, unlike in memcmp, so 0x80 sorts below 0x7F.
        for (int i = 0; i < len; i++)
            try {
                if (data1[i] > data2[i])
                    return 1;
                if (data1[i] < data2[i])
                    return -1;
            } catch (Exception e) {
                if (data1Len > data2Len)
                    return 1;
                return -1;
            }
        return 0;
    }

    public static synchronized int strcmp(byte[] data1, String data2)
    {
        return strcmp(data1, CommonConvert.StringToBytes(data2));
    }

    /**
     * Copies exactly len bytes from the start of src to the start of dest; a len beyond either
     * array makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public static synchronized void memcpy(byte[] dest, byte[] src, int len)
    {
        if((dest == null) || (src == null))
            return;
        System.arraycopy(src, 0, dest, 0, len);
    }

    /**
     * Copies the whole of src, so dest must be at least as long as src.
     */
    public static synchronized void memcpy(byte[] dest, byte[] src)
    {
        if((dest == null) || (src == null))
            return;
        int len = src.length;
        memcpy(dest, src, len);
    }

    /**
     * Copies every byte produced by CommonConvert.StringToBytes and adds no terminator.
     */
    public static synchronized void memcpy(byte[] dest, String src)
    {
        if((dest == null) || (src == null))
            return;
        byte[] buf = CommonConvert.StringToBytes(src);
        int len = buf.length;
        System.arraycopy(buf, 0, dest, 0, len);
    }

    public static synchronized void memcpy(byte[] dest, String src, int len)
    {
        if((dest == null) || (src == null))
            return;
        System.arraycopy(CommonConvert.StringToBytes(src), 0, dest, 0, len);
    }

    /**
     * System.arraycopy copies overlapping ranges correctly when dest and src are the same array.
     */
    public static synchronized void memcpy(byte[] dest, int destbegin, byte[] src, int srcbegin, int len)
    {
        if((dest == null) || (src == null))
            return;
        System.arraycopy(src, srcbegin, dest, destbegin, len);
    }

    /**
     * When src contains HEXTAG, srcbegin and len count decoded hex bytes; otherwise they count the
     * bytes of src.getBytes() in the default charset.
     */
    public static synchronized void memcpy(byte[] dest, int destbegin, String src, int srcbegin, int len)
    {
        if((dest == null) || (src == null))
            return;
        if(src.indexOf(HEXTAG)>=0){
            String tempStr = StringUtils.replace(src, HEXTAG, "");
            byte[] temp = CommonConvert.hexStringToByte(tempStr);
            System.arraycopy(temp, srcbegin, dest, destbegin, len);
        }else{
            System.arraycopy(src.getBytes(), srcbegin, dest, destbegin, len);
        }
    }

    /**
     * Writes len copies of the low eight bits of ch starting at start; for example, start 2 and
     * len 3 fill indices 2 to 4.
     */
    public static synchronized void memset(byte[] data, int start, char ch, int len)
    {
        if(data == null)
            return ;

        for (int i = start; i < len + start; i++) {
            data[i] = (byte)ch;
        }
    }

    /**
     * Same as the char form; an int such as 0x141 is cut down to 0x41.
     */
    public static synchronized void memset(byte[] data, int start, int ch, int len)
    {
        if(data == null)
            return ;

        for (int i = start; i < len + start; i++) {
            data[i] = (byte)ch;
        }
    }

    /**
     * Fills from index 0, so len must not exceed data.length.
     */
    public static synchronized void memset(byte[] data, char ch, int len)
    {
        if(data == null)
            return ;

        for (int i = 0; i < len; i++) {
            data[i] = (byte)ch;
        }
    }

    public static synchronized void memset(byte[] data, int ch, int len)
    {
        if(data == null)
            return ;

        for (int i = 0; i < len; i++) {
            data[i] = (byte)ch;
        }
    }

    /**
     * Copies through a temporary array so that overlapping ranges move correctly, and does nothing
     * on negative arguments or on out-of-range ranges; for example, with length 10, to 6, from 2
     * and len 5, the call is rejected because 6+5 exceeds 10.
     */
    public static synchronized void memmove(byte[] data, int to, int from, int len)
    {
        if(data == null)
            return ;

        if((to < 0) || (from < 0) || (len < 0))
            return;

        // Only the larger index needs checking, because the smaller index plus len ends no later.
        int pos = (to > from) ? to : from;

        if ((pos + len) > data.length)
            return;

        byte[] temp = new byte[len];

        memcpy(temp, 0, data, from, len);

        memcpy(data, to, temp, 0, len);
    }

    /**
     * Copies exactly len bytes without looking for a zero byte.
     */
    public static synchronized void strcpy(byte[] dest, byte[] src, int len)
    {
        if((dest == null) || (src == null))
            return;
        System.arraycopy(src, 0, dest, 0, len);
    }

    /**
     * Copies src up to its first zero byte, leaving that terminator and the rest of dest
     * unwritten.
     */
    public static synchronized void strcpy(byte[] dest, byte[] src)
    {
        if((dest == null) || (src == null))
            return;
        int len = strlen(src);
        memcpy(dest, src, len);
    }

    public static synchronized void strcpy(byte[] dest, String src, int len)
    {
        if((dest == null) || (src == null))
            return;
        System.arraycopy(CommonConvert.StringToBytes(src), 0, dest, 0, len);
    }

    public static synchronized void strcpy(byte[] dest, String src)
    {
        if((dest == null) || (src == null))
            return;
        byte[] buf = CommonConvert.StringToBytes(src);
        System.arraycopy(buf, 0, dest, 0, buf.length);
    }

    public static synchronized void strcpy(byte[] dest, int destbegin, byte[] src,int srcbegin,int len)
    {
        if((dest == null) || (src == null))
            return;
        System.arraycopy(src, srcbegin, dest, destbegin, len);
    }

    /**
     * Follows the same HEXTAG rule as the matching memcpy overload.
     */
    public static synchronized void strcpy(byte[] dest, int destbegin, String src,int srcbegin,int len)
    {
        if((dest == null) || (src == null))
            return;
        if(src.indexOf(HEXTAG)>=0){
            String tempStr = StringUtils.replace(src, HEXTAG, "");
            byte[] temp = CommonConvert.hexStringToByte(tempStr);
            System.arraycopy(temp, srcbegin, dest, destbegin, len);
        }else{
            System.arraycopy(src.getBytes(), srcbegin, dest, destbegin, len);
        }
    }

    /**
     * Appends the strlen bytes of src at the first zero byte of dest and writes no terminator
     * after them; if dest has no zero byte, a non-empty src throws.
     */
    public static synchronized void strcat(byte[] dest, byte[] src)
    {
        if((dest == null) || (src == null))
            return;
        int destbegin = strlen(dest);
        System.arraycopy(src, 0, dest, destbegin, strlen(src));
    }

    /**
     * The String is converted twice, once for the data and once for the length.
     */
    public static synchronized void strcat(byte[] dest, String src)
    {
        if((dest == null) || (src == null))
            return;
        int destbegin = strlen(dest);
        System.arraycopy(CommonConvert.StringToBytes(src), 0, dest, destbegin, CommonConvert.StringToBytes(src).length);
    }

    /**
     * Returns a copy from the first matching byte to the end, or null when there is no match; the
     * byte is sign-extended before it is compared, so a char above 127 never matches a negative
     * byte.
     */
    public static synchronized byte[] strchr(byte[] buf, char ch)
    {
        if (buf == null)
            return null;
        for (int i = 0; i < buf.length; i++)
            if (buf[i] == ch)
                return subBytes(buf, i);
        return null;
    }

    /**
     * Also writes the found index into lenBuf as the bytes from CommonConvert.intToBytes, and all
     * of those bytes are copied, so lenBuf must hold them.
     */
    public static synchronized byte[] strchr(byte[] buf, char ch, byte[] lenBuf)
    {
        if (buf == null)
            return null;
        for (int i = 0; i < buf.length; i++)
            if (buf[i] == ch){
                memcpy(lenBuf, CommonConvert.intToBytes(i));
                return subBytes(buf, i);
            }
        return null;
    }

    /**
     * Each call stores buf in TOKBUF and scans it from the start for any character of delim,
     * returning the bytes before the first match.
     */
    public static synchronized byte[] strtok(byte[] buf, String delim)
    {
        if (buf == null)
            return null;
        byte[] data = null;

        if (buf != null)
            TOKBUF = buf;

        if ((buf == null) && (TOKBUF == null))
            return null;
        int i;
        int index = 0;
        for (i = 0; i < TOKBUF.length; i++)
        {
            for (int j = 0; j < delim.length(); j++) {
                if (TOKBUF[i] == delim.charAt(j)) {
                    index = i;

                    // For example, with ",ab,c" and delim ",", the first pass splits off ",", the
                    // scan then restarts on "ab,c" and returns "ab", and ",c" is left in TOKBUF.
                    if (index == 0)
                    {
                        index = 1;
                    }

                    data = subBytes(TOKBUF, 0, index);

                    TOKBUF = subBytes(TOKBUF, index);

                    // a leading delimiter is dropped and the scan restarts at the new start
                    for (int h = 0; h < delim.length(); h++) {
                        if (data[0] == delim.charAt(h)) {
                            i--;
                            index = 0;
                            break;
                        }
                    }
                    break;
                }
            }
            if (index != 0)
                break;
        }

        // When no delimiter is found, the whole remaining buffer is returned and TOKBUF is
        // cleared.
        if (index == 0) {
            byte[] temp = TOKBUF;
            TOKBUF = null;
            return temp;
        }
        return data;
    }

    /**
     * Copies up to num bytes, stopping at the first zero byte of src and zero-filling the rest of
     * the num bytes; a src shorter than num ends like a zero byte. Returns null if num exceeds
     * dest.length.
     */
    public static synchronized byte[] strncpy(byte[] dest, byte[] src, int num)
    {
        if((dest == null) || (src == null))
            return null;
        int length = src.length;

        if (num > dest.length)
            return null;
        boolean endFlag = false;
        for (int i = 0; i < num; i++) {
            // For example, src {'a',0,'b'} with num 4 gives {'a',0,0,0}, because 'b' comes after
            // the end flag is set.
            if ((!endFlag) && (i < length) && (src[i] != '\0')) {
                dest[i] = src[i];
            } else {
                endFlag = true;
                dest[i] = '\0';
            }
        }
        return dest;
    }

    /**
     * Accepts only the ASCII codes 48 to 57, which are '0' to '9'.
     */
    public static synchronized boolean isdigit(byte data) {
        return (data >= 48) && (data <= 57);
    }

    /**
     * When one side is null, the other array itself is returned, not a copy; otherwise a new array
     * holds begin followed by end.
     */
    public static synchronized byte[] mergeByte(byte[] begin, byte[] end)
    {
        byte[] temp = null;
        if (begin == null)
            return end;
        if (end == null)
            return begin;
        temp = new byte[begin.length + end.length];
        System.arraycopy(begin, 0, temp, 0, begin.length);
        System.arraycopy(end, 0, temp, begin.length, end.length);
        return temp;
    }

    /**
     * arr must not be empty, and bytes of 0x80 and above count as negative, so {0x7F, (byte)0x80}
     * gives 127.
     */
    public static synchronized int getMax(byte[] arr)
    {
        int max = arr[0];

        for(int x=1; x<arr.length; x++)

            if(arr[x]>max)
                max = arr[x];

        return max;
    }
}
