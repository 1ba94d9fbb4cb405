/*
 * Converts between Java ints or shorts and little-endian byte arrays, reading each byte as
 * unsigned through u8 so that sign extension does not spill into the higher bits. Exceptions from
 * short or null arrays are swallowed, which leaves a partly built value or a partly written array.
 */
package com.lornelix.utils;

public class C
{
    public static int u8(byte value)
    {
        // Maps -1 to 255 and -128 to 128; non-negative bytes are returned unchanged.
        return value < 0 ? 256 + value : value;
    }

    public static int s8(byte value) {return value;}
    
    /**
     * Byte 0 is the least significant, so {0x01,0x02,0,0} gives 0x0201, which is 513.
     */
    public static int lArry2int(byte[] bytes)
    {
        int ret = 0;
        try {
            ret += u8(bytes[0]);
            ret += u8(bytes[1]) << 8;
            ret += u8(bytes[2]) << 16;
            ret += u8(bytes[3]) << 24;
        }catch (Exception ex) {}
        return ret;
    }
    
    public static void int2lArry(byte[] out, int value)
    {
        try
        {
            out[0] = (byte) value;
            out[1] = (byte) (value >> 8);
            out[2] = (byte) (value >> 16);
            out[3] = (byte) (value >> 24);
        }
        catch (Exception e) {}
    }
    
    public static short lArry2short(byte[] bytes)
    {
        short ret = 0;
        try {
            ret += (short)u8(bytes[0]);
            ret += u8(bytes[1]) << 8;
        }catch (Exception ex) {}

        return ret;
    }
    
    public static void short2lArry(byte[] out, short value)
    {
        try
        {
            out[0] = (byte) value;
            out[1] = (byte) (value >> 8);
        }
        catch (Exception e) {}
    }

    public static int sizeof(byte[] buf)
    {
        if(buf == null)
            return 0;
        else
            return buf.length;
    }

}
