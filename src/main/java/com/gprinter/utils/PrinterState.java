/*
 * Maps a raw status reply from the printer to one int code, according to the command language
 * given. resolveData logs the reply, then either checks the first byte against ESC, TSC or CPCL
 * status values or parses a ZPL reply as comma-separated text. 0 means ready, negative values mark
 * specific faults, and -1 means no data, no command or a ZPL reply that failed to parse. When no
 * rule matches, the first byte itself is returned as 0–255.
 */
package com.gprinter.utils;

public class PrinterState {

    /**
     *
     * 状态返回区。
     *
     * @param data 打印机返回的状态数据。
     * @param cmd {@link Command}
     *
     * @return 返回数字，以此判断打印机的状态
     * 0：正常
     * 其它：异常
     */
    public  static int resolveData(byte[] data,Command cmd){
        // Null data or a null cmd yields -1 before any indexing. A non-null empty array throws at
        // data[0] for the byte-based languages, and for ZPL it fails inside the try and returns
        // -1.
        if(data == null){
            return -1;
        }
        if(data != null){
            LogUtils.e("printer status","length\t"+data.length+"\nhex:\n"+HexUtils.byte2HexStr(data));
        }
        if(cmd == null){
            return -1;
        }
        switch (cmd){
            case ESC:
                // Only the first byte is read. 0x12 is the ready value; after that, bits 0x20,
                // 0x04 and 0x40 are tested in order, so a byte with several bits set reports the
                // first match.
                if(data[0] == 0x12){
                    return 0;
                }
                if((data[0]&0x20)> 0){
                    return -2;//打印机缺纸
                }
                if((data[0]&0x04)> 0){
                    return -3;//开盖
                }
                if((data[0]&0x40)> 0){
                    return -4;//过热
                }
                break;
            case TSC:
                // Bit 0x20 is tested first, so any value that has it returns 1. After that, exact
                // values come before single bits because they share bits: 0x05 carries 0x04 and
                // 0x01 and would otherwise report -2, and 0x0C would hit 0x04.
                if(data[0] == 0x00){
                    return 0;
                }
                if((data[0] & 0x20) > 0){
                    return 1;// 呈打印机机身盖开启状态
                }
                if (data[0] == 0x03) {
                    return -6;// 呈有卡纸现象发生状态
                }
                if (data[0] == 0x05) {
                    return -7;// 呈打印机送出撕标动作执行中，且缺纸状态
                }
                if (data[0] == 0x09) {
                    return -9;// 呈打印机作业中断且暂停状态，但其机身并未发生任何异常
                }
                if (data[0] == 0x0A) {
                    return -10;// 呈打印机离线但是正接收命令资料中
                }
                if (data[0] == 0x0B) {
                    return -11;// 呈打印机有中断暂停状态但并未发生任何异常，且其离线
                }
                if (data[0] == 0x0C) {
                    return -12;// 呈打印机离线且碳带用完或是受潮
                }
                if (data[0] == 0x0D) {
                    return -13;// 呈打印机离线且上盖开启
                }
                if ((data[0] & 0x04) > 0) {
                    return -2;// 呈打印机缺纸状态
                }
                if ((data[0] & 0x01) > 0) {
                    return -3;// 呈打印机缺碳带状态
                }
                if ((data[0] & 0x80) > 0) {
                    return -4;// 呈打印机过热状态
                }
                if ((data[0] & 0x02) > 0) {
                    return -5;// 呈有卡纸现象发生状态
                }
                if ((data[0] & 0x08) > 0) {
                    return -8;// 呈打印机碳带用完或是受潮状态
                }
                if ((data[0] & 0x10) > 0) {
                    return -14;// 呈打印机离线且不明错误中断
                }
                break;
            case CPCL:
                if(data[0] == 0x00){
                    return 0;
                }
                // Bit 0x01 is checked before the exact values, so 0x03 or 0x05 report pause (1).
                // 0x02, 0x04 and 0x06 have that bit clear and reach their own tests.
                if ((data[0] & 0x01) > 0) {// 呈打印机暂停状态
                    return 1;
                }
                if (data[0] == 0x02) {// 呈打印机缺纸状态
                    return -2;
                }
                if (data[0] == 0x04) {// 呈打印机碳带用完或是受潮状态
                    return -3;
                }
                if (data[0] == 0x06) {// 其他故障
                    return -4;
                }
                break;
            case ZPL:
                try {
                    // The reply is decoded with the platform charset, split on CRLF into lines,
                    // and each line is split on commas. The first line needs at least 12 fields,
                    // the second 11, and a third line must exist; otherwise the index exception is
                    // caught and -1 is returned.
                    String zplStatus = new String(data);
                    LogUtils.e("zpl status:\n"+zplStatus);
                    String[]  zplStatus1 = zplStatus.split("\r\n");
                    String[] firstLine = zplStatus1[0].split(",");
                    String x1= firstLine[0];
                    String x2= firstLine[1];
                    String x3= firstLine[2];
                    String x4= firstLine[3];
                    String x5= firstLine[4];
                    String x6= firstLine[5];
                    String x7= firstLine[6];
                    String x8= firstLine[7];
                    String x9= firstLine[8];
                    String x10= firstLine[9];
                    String x11= firstLine[10];
                    String x12= firstLine[11];

                       String[] secondLine =zplStatus1[1].split(",");
                    String x21= secondLine[0];
                    String x22= secondLine[1];
                    String x23= secondLine[2];
                    String x24= secondLine[3];
                    String x25= secondLine[4];
                    String x26= secondLine[5];
                    String x27= secondLine[6];
                    String x28= secondLine[7];
                    String x29= secondLine[8];
                    String x210= secondLine[9];
                    String x211= secondLine[10];


                    zplStatus1[2].split(",");
                    // contains matches any "1" in a field, so "10" also counts. Tests run in a
                    // fixed order, and the first hit wins: second line field 3, then first line
                    // fields 2, 3 and 12, then second line field 4.
                    if(x23.contains("1")){
                        return -3;
                    }
                    if(x2.contains("1")){
                        return -2;
                    }
                    if(x3.contains("1")){
                        return -14;
                    }
                    if(x12.contains("1")){
                        return -4;
                    }
                    if(x24.contains("1")){
                        return -8;
                    }

                    // No flagged field means 0. Every ZPL path returns, so ZPL never reaches the
                    // default branch or the final return.
                    return 0;
                }catch (Exception e){
                LogUtils.e("ZPL状态解析失败"+e.getMessage());
                return -1;
                }
            default:
                break;
        }
        // Reached when a byte-based language matched no rule, or for any other cmd value. Masking
        // gives 0–255, so an ESC byte of 0x01 returns 1.
        return data[0] & 0xff;
    }
}
