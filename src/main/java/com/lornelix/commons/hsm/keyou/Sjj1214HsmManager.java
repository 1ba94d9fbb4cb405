/*
 * Issues key-management, MAC and PIN commands to a hardware security module (HSM) over TCP, adding
 * SM4 handling on top of the DES/DESede operations inherited from Sjl06eHsmManager. Each public
 * override picks a path by its alg string: DES or DESede goes to the superclass method without the
 * alg argument, "SM4" goes to a private method here, and any other value throws
 * UnsupportedOperationException (convertPin is the exception and handles every algorithm itself).
 * Every SM4 method writes an ASCII request that starts with header and passes it to sendAndRecv,
 * which opens a fresh socket for each call. Each reply is read the same way: skip headerLen
 * characters, skip two more, require the next two to be "00", then read fixed-width fields. The
 * fields header, headerLen, hsmInfo and sm are inherited and shared by all these commands. PIN
 * encryption and decryption each chain two HSM commands, and the LMK-encrypted PIN from the first
 * reply becomes input to the second.
 */
package com.lornelix.commons.hsm.keyou;

import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.hsm.HsmCmdFailException;
import com.lornelix.commons.hsm.HsmException;
import com.lornelix.commons.hsm.HsmInfo;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.util.ArrayUtil;
import com.lornelix.commons.util.StringUtil;
import com.lornelix.commons.util.TcpUtil;

import java.net.Socket;

import org.apache.commons.lang.StringUtils;

/**
 * SJJ1214加密机使用国密算法管理器
 */
public class Sjj1214HsmManager extends Sjl06eHsmManager {
    /**
     * Passes a null zmk, so the instance gets the default header "SJJ1214:" and headerLen 8, which
     * is exactly that header's length in characters.
     */
    public Sjj1214HsmManager(HsmInfo hsmInfo) {
        this(null, hsmInfo);
    }

    /**
     * The literal header and the 8 passed with it must stay consistent, because every reply parser
     * skips exactly headerLen characters before reading the response fields.
     */
    public Sjj1214HsmManager(String zmk, HsmInfo hsmInfo) {
        this(zmk, "SJJ1214:", 8, hsmInfo);
    }

    /**
     * All state, including header, headerLen and hsmInfo, is handed to the superclass, and the SM4
     * methods here read it back from there.
     */
    public Sjj1214HsmManager(String zmk, String header, int headerLen, HsmInfo hsmInfo) {
        super(zmk, header, headerLen, hsmInfo);
    }

    /**
     * Builds a display message for an HSM return code by looking up the key "sjj1214.err." plus
     * the code; for code "15" the key is "sjj1214.err.15". A non-empty result becomes "[15]"
     * followed by the text, and a missing or empty one falls back to the "sjj1214.err.unknown"
     * message formatted with the code.
     */
    private String getErrorMsg(String code) {
        String idString = "sjj1214.err." + code;
        String msgString = sm.getString(idString);
        if (StringUtils.isNotEmpty(msgString)) {
            msgString = "[" + code + "]" + msgString;
        } else {
            msgString = sm.getString("sjj1214.err.unknown", code);
        }
        return msgString;
    }

    /**
     * 请求加密机，并返回响应报文
     *
     * @param send 请求报文
     * @return 响应报文
     * @throws Exception 异常
     */
    private byte[] sendAndRecv(final byte[] send) throws Exception {
        // Performs one request/reply exchange on a new connection and closes it on every path.
        // Connection errors and I/O errors are wrapped in HsmException with different messages.
        // Because every caller rethrows HsmException unchanged, those messages reach the caller.
        Socket socket = null;
        try {
            String host = hsmInfo.getAddress();
            int port = hsmInfo.getPort();
            int timeout = hsmInfo.getTimeout();

            // The 5000 passed here is fixed and separate from hsmInfo's timeout, which is applied
            // only as the socket read timeout on the next line.
            socket = TcpUtil.connect(host, port, 5000);// blocking
            socket.setSoTimeout(timeout);
        } catch (Exception e) {
            // Closes a socket that was opened but failed afterwards, for example when setSoTimeout
            // throws, so that it does not leak before the failure is rethrown.
            TcpUtil.close(socket);
            throw new HsmException("连接加密机失败", e);
        }

        try {
            // Both directions use a two-byte big-endian length prefix. The reply is returned
            // without that prefix, so parsers start directly at the header.
            TcpUtil.sendWithBigEndianShortIntLength(socket, send);
            byte[] recv = TcpUtil.recvByBigEndianShortIntLength(socket);
            return recv;
        } catch (Exception e) {
            throw new HsmException("接收加密机响应报文失败", e);
        } finally {
            TcpUtil.close(socket);
        }
    }

    /**
     * 生成SM4密钥
     *
     * @param zmkByLMK 用LMK加密的密钥
     * @return 密钥
     */
    private KeyInfo createSM4ZMK(String zmkByLMK) {
        // Sends WI with usage "000" to create an SM4 key under the parent key. The reply body is
        // 82 characters: a 1-character type, 32 characters under LMK, 1 character, 32 characters
        // under the parent key, and a 16-character check value.
        try {
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(100);
            sendBuf.writeString(header);
            sendBuf.writeString("WI");//命令代码
            sendBuf.writeString("1");//密钥类型:普通密钥
            sendBuf.writeString("000");//密钥使用频度:无
            sendBuf.writeString("S");//密钥校验值类型:KCV
            // Only the first 32 characters are sent. A stored cipher built by this class is 48
            // characters (32 of key plus 16 of check value), so the check value is dropped here.
            sendBuf.writeString(StringUtil.left(zmkByLMK, 32));//LMK保护的ZMK

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求，接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            // Discards the header echo, then the following two-character field; the return code
            // comes after these.
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                // Any non-"00" code becomes HsmCmdFailException, which the catch below rethrows as
                // is rather than wrapping it as a generic failure.
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//密钥类型
            String keyByLmk = recvBuf.readString(32);//用LMK加密的密钥
            recvBuf.readString(1);//密钥校验值类型
            String keyByZmk = recvBuf.readString(32);//用父密钥加密的密钥
            String checkVal = recvBuf.readString(16);//密钥校验值

            KeyInfo keyInfo = new KeyInfo();
            // Appending the 16-character check value makes each stored cipher 48 characters long,
            // which is why the input key is cut back to 32 before it is sent.
            keyInfo.setCipherByLMK(keyByLmk + checkVal);//用LMK加密且长度加校验值
            keyInfo.setCipherByZMK(keyByZmk + checkVal);//用父密钥加密且长度加校验值
            return keyInfo;
        } catch (HsmException e) {
            // Rethrown unchanged so that command failures and connection failures raised inside
            // keep their own message instead of becoming "生成密钥失败".
            throw e;
        } catch (Exception e) {
            throw new HsmException("生成密钥失败", e);
        }
    }

    /**
     * 生成SM4 ZAK
     *
     * @param tmkByLMK 用LMK加密的父密钥
     * @return 密钥
     */
    private KeyInfo createSM4ZAK(String tmkByLMK) {
        // Same WI exchange and reply layout as createSM4ZMK; only the usage field differs ("008").
        // createTAK also uses this method for SM4.
        try {
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(100);
            sendBuf.writeString(header);
            sendBuf.writeString("WI");//命令代码
            sendBuf.writeString("1");//密钥类型:普通密钥
            sendBuf.writeString("008");//密钥使用频度:mac
            sendBuf.writeString("S");//密钥校验值类型:KCV
            sendBuf.writeString(StringUtil.left(tmkByLMK, 32));//LMK保护的ZMK

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求，接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//密钥类型
            String keyByLmk = recvBuf.readString(32);//用LMK加密的密钥
            recvBuf.readString(1);//密钥校验值类型
            String keyByZmk = recvBuf.readString(32);//用父密钥加密的密钥
            String checkVal = recvBuf.readString(16);//密钥校验值

            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setCipherByLMK(keyByLmk + checkVal);
            keyInfo.setCipherByZMK(keyByZmk + checkVal);
            return keyInfo;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("生成密钥失败", e);
        }
    }

    /**
     * 生成SM4 ZPK
     *
     * @param tmkByLMK 用LMK加密的父密钥
     * @return 密钥
     */
    private KeyInfo createSM4ZPK(String tmkByLMK) {
        // Same WI exchange as createSM4ZMK with usage "001"; reached through createZPK and, by
        // delegation, createTPK.
        try {
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(100);
            sendBuf.writeString(header);
            sendBuf.writeString("WI");//命令代码
            sendBuf.writeString("1");//密钥类型:普通密钥
            sendBuf.writeString("001");//密钥使用频度:pin
            sendBuf.writeString("S");//密钥校验值类型:KCV
            sendBuf.writeString(StringUtil.left(tmkByLMK, 32));//LMK保护的ZMK

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求，接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//密钥类型
            String keyByLmk = recvBuf.readString(32);//用LMK加密的密钥
            recvBuf.readString(1);//密钥校验值类型
            String keyByZmk = recvBuf.readString(32);//用父密钥加密的密钥
            String checkVal = recvBuf.readString(16);//密钥校验值

            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setCipherByLMK(keyByLmk + checkVal);
            keyInfo.setCipherByZMK(keyByZmk + checkVal);
            return keyInfo;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("生成密钥失败", e);
        }
    }

    /**
     * 生成SM4 ZEK
     *
     * @param tmkByLMK 加密的父密钥
     * @return 密钥
     */
    private KeyInfo createSM4ZEK(String tmkByLMK) {
        // Same WI exchange as createSM4ZMK with usage "00A"; reached through createZEK and, by
        // delegation, createTDK.
        try {
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(100);
            sendBuf.writeString(header);
            sendBuf.writeString("WI");//命令代码
            sendBuf.writeString("1");//密钥类型:普通密钥
            sendBuf.writeString("00A");//密钥使用频度:数据加密
            sendBuf.writeString("S");//密钥校验值类型:KCV
            sendBuf.writeString(StringUtil.left(tmkByLMK, 32));//LMK保护的ZMK

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求，接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//密钥类型
            String keyByLmk = recvBuf.readString(32);//用LMK加密的密钥
            recvBuf.readString(1);//密钥校验值类型
            String keyByZmk = recvBuf.readString(32);//用父密钥加密的密钥
            String checkVal = recvBuf.readString(16);//密钥校验值

            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setCipherByLMK(keyByLmk + checkVal);
            keyInfo.setCipherByZMK(keyByZmk + checkVal);
            return keyInfo;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("生成密钥失败", e);
        }
    }

    /**
     * Alg matching is exact and case-sensitive, so "sm4" or a null alg falls through to
     * UnsupportedOperationException. Plain "DES" is not accepted for this key type.
     */
    @Override
    public KeyInfo createZMK(String zmkByLMK, String alg) {
        if ("DESede".equals(alg)) {//TripleDes算法
            return super.createZMK(zmkByLMK);
        } else if ("SM4".equals(alg)) {//国密sm4算法
            return createSM4ZMK(zmkByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public KeyInfo createZAK(String zmkByLMK, String alg) {
        if ("DESede".equals(alg)) {//TripleDes算法
            return super.createZAK(zmkByLMK);
        } else if ("SM4".equals(alg)) {//国密sm4算法
            return createSM4ZAK(zmkByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public KeyInfo createZPK(String zmkByLMK, String alg) {
        if ("DESede".equals(alg)) {//TripleDes算法
            return super.createZPK(zmkByLMK);
        } else if ("SM4".equals(alg)) {//国密sm4算法
            return createSM4ZPK(zmkByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public KeyInfo createZEK(String zmkByLMK, String alg) {
        if ("DESede".equals(alg)) {//TripleDes算法
            return super.createZEK(zmkByLMK);
        } else if ("SM4".equals(alg)) {//国密sm4算法
            return createSM4ZEK(zmkByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A TMK is generated exactly like a ZMK, so for SM4 it is sent with the same usage "000".
     */
    @Override
    public KeyInfo createTMK(String zmkByLMK, String alg) {
        return createZMK(zmkByLMK, alg);
    }

    /**
     * The only key-creation method that accepts single "DES", which it sends to super.createTAK.
     * DESede and SM4 reuse the ZAK generators, so a TAK is produced like a ZAK.
     */
    @Override
    public KeyInfo createTAK(String tmkByLMK, String alg) {
        if ("DES".equals(alg)) {//单DES算法
            return super.createTAK(tmkByLMK);
        } else if ("DESede".equals(alg)) {//TripleDes算法
            return super.createZAK(tmkByLMK);
        } else if ("SM4".equals(alg)) {//国密sm4算法
            return createSM4ZAK(tmkByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Delegates to createZPK, so "DES" is rejected here with UnsupportedOperationException.
     */
    @Override
    public KeyInfo createTPK(String tmkByLMK, String alg) {
        return createZPK(tmkByLMK, alg);
    }

    /**
     * Delegates to createZEK, so a TDK is produced like a ZEK and "DES" is rejected.
     */
    @Override
    public KeyInfo createTDK(String tmkByLMK, String alg) {
        return createZEK(tmkByLMK, alg);
    }

    /**
     * 使用SM4算法计算ECB方式的MAC
     *
     * @param data     数据
     * @param keyByLMK 密钥
     * @return MAC
     */
    private String genMacEcbSM4(byte[] data, String keyByLMK) {
        if (ArrayUtil.isEmpty(data)) {//空数据返回空
            return null;
        }

        // Folds the data into one 16-byte block by XOR. Each half of 8 bytes is then hex-dumped
        // into a 16-character ASCII string.
        byte[] xorResult = ArrayUtil.xorPer16Bytes(data);//异或
        String left = StringUtil.hexDump(xorResult, 0, 8);//截取左半部分
        String right = StringUtil.hexDump(xorResult, 8, 8);//截取右半部分

        // The 16 ASCII bytes of the left half are MAC'd. The 32-hex-character result converts to
        // 16 bytes, one for each byte of the 16-byte right buffer.
        String leftSm4 = genMac99(left.getBytes(), keyByLMK, "SM4");//左半部分用SM4加密
        byte[] leftSm4Bytes = StringUtil.ascStringToBCD(leftSm4);//加密结果转换成字节流

        byte[] rightBuffer = right.getBytes();
        for (int i = 0; i < leftSm4Bytes.length; i++) {
            // Overwrites the right half's ASCII bytes in place with the XOR of the first SM4
            // result. The buffer is a fresh array from getBytes, so the right string is unchanged.
            rightBuffer[i] = (byte) (rightBuffer[i] ^ leftSm4Bytes[i]);//右半部分与sm4加密结果异或
        }
        String rightDes = genMac99(rightBuffer, keyByLMK, "SM4");//右半部分SM4加密
        // Only the first 4 bytes of the second SM4 result are kept, as 8 hex characters, and their
        // ASCII bytes are passed to the final conversion.
        byte[] mac = StringUtil.hexDump(StringUtil.ascStringToBCD(rightDes), 0, 4).getBytes();//取加密结果前4字节

        return StringUtil.bcdToASCString(mac, 0, 8);//返回MAC
    }

    @Override
    public String genMacEcb(byte[] data, String keyByLMK, String alg) {
        if ("DES".equals(alg) || "DESede".equals(alg)) {
            return super.genMacEcb(data, keyByLMK);
        } else if ("SM4".equals(alg)) {
            return genMacEcbSM4(data, keyByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * 使用国密SM4计算MAC
     *
     * @param data     数据
     * @param keyByLMK 密钥
     * @return MAC
     */
    private String genMac99SM4(byte[] data, String keyByLMK) {
        try {
            //请求报文
            int size = ArrayUtil.length(data) + 100;
            Buffer sendBuf = BufferUtils.buffer(size);
            sendBuf.writeString(header);
            sendBuf.writeString("W9");//命令代码
            sendBuf.writeString("1");//算法标识:sm4
            sendBuf.writeString(keyByLMK);//MACKEY
            sendBuf.writeString("1");//是否切换密钥:不切换
            sendBuf.writeString("1");//MAC应用标识:纯8583报文或者应用数据密文类型的8583报文

            // The length field counts raw bytes, not hex characters. It is padded on the left with
            // zeros to four digits, so 5 becomes "0005".
            String dataLen = StringUtil.addLeftZero(String.valueOf(data.length), 4);//应用数据长度
            String dataHex = StringUtil.hexDump(data);
            sendBuf.writeString(dataLen);
            sendBuf.writeString(dataHex);

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            // The whole 32-character (16-byte) SM4 block is returned. Callers such as genMacEcbSM4
            // cut it down further themselves.
            String mac = recvBuf.readString(32);//SM4运算结果
            return mac;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("计算MAC失败", e);
        }
    }

    @Override
    public String genMac99(byte[] data, String keyByLMK, String alg) {
        if ("DES".equals(alg) || "DESede".equals(alg)) {
            return super.genMac99(data, keyByLMK);
        } else if ("SM4".equals(alg)) {
            return genMac99SM4(data, keyByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String genMac919(byte[] data, String keyByLMK, String alg) {
        if ("DESede".equals(alg)) {
            return super.genMac919(data, keyByLMK);
        } else if ("SM4".equals(alg)) {
            throw new UnsupportedOperationException();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String genMacEncryptXor(byte[] data, String keyByLMK, String alg) {
        if ("DES".equals(alg) || "DESede".equals(alg)) {
            return super.genMacEncryptXor(data, keyByLMK);
        } else if ("SM4".equals(alg)) {
            byte[] buf = ArrayUtil.xorPer16Bytes(data);// 异或
            return genMac99SM4(buf, keyByLMK);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * SM4密钥由ZMK加密保护转成由LMK加密
     */
    public String convertSM4KeyToLMK(String zmkByLmk, String keyByZMK, String keyType) {
        try {
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(200);
            sendBuf.writeString(header);
            sendBuf.writeString("WL");//命令代码:密钥转加密
            sendBuf.writeString(keyType);//密钥类型
            sendBuf.writeString("S" + zmkByLmk);//用于解密输入密钥的密钥
            sendBuf.writeString(keyByZMK);//输入的密钥密文
            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            String keyUnderLmk = recvBuf.readString(48);//用LMK加密的密钥
            return keyUnderLmk;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("转换密钥失败", e);
        }
    }

    @Override
    public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType, String alg) {
        if ("DES".equals(alg) || "DESede".equals(alg)) {
            return super.convertKeyToLMK(zmkByLmk, keyByZMK, keyType);
        } else if ("SM4".equals(alg)) {
            return convertSM4KeyToLMK(zmkByLmk, keyByZMK, keyType);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * SM4 PIN块转换
     */
    @Override
    public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut, String algIn, String algOut) {
        try {
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(300);
            sendBuf.writeString(header);
            sendBuf.writeString("W8");//命令代码:PIN转加密

            if ("DES".equals(algIn) || "DESede".equals(algIn)) {
                sendBuf.writeString("1");//输入的PIN块算法:TDES
            } else if ("SM4".equals(algIn)) {
                sendBuf.writeString("2");//输入的PIN块算法:SM4
            } else {
                throw new HsmException("无效的'源PIN块算法'参数值:" + algIn);
            }
            if ("DES".equals(algOut) || "DESede".equals(algOut)) {
                sendBuf.writeString("1");//输出的PIN块算法:TDES
            } else if ("SM4".equals(algOut)) {
                sendBuf.writeString("2");//输出的PIN块算法:SM4
            } else {
                throw new HsmException("无效的'目的PIN块算法'参数值:" + algOut);
            }

            //输入的PIN块密钥参数
            if ("DES".equals(algIn)) {
                sendBuf.writeString("1");//密钥加密方式:单长度加密
            } else if ("DESede".equals(algIn)) {
                sendBuf.writeString("2");//密钥加密方式:双长度加密
            }
            sendBuf.writeString(keyIn);//密钥密文

            //输出的PIN块密钥参数
            if ("DES".equals(algOut)) {
                sendBuf.writeString("1");//密钥加密方式:单长度加密
            } else if ("DESede".equals(algOut)) {
                sendBuf.writeString("2");//密钥加密方式:双长度加密
            }
            sendBuf.writeString(keyOut);//密钥密文

            sendBuf.writeString("01");//保持关系和密码控制:密文输入和输出
            sendBuf.writeString("01");//交易过程密码控制:DUKPT/PPK体制
            sendBuf.writeString(pinBlock);//PIN块

            //主账号处理
            if (StringUtil.length(panIn) > 12) {//源PIN块
                String panInPart = StringUtil.left(StringUtil.right(panIn, 13), 12);//取出12个去掉校验位的账号
                sendBuf.writeString(panInPart);
            } else if (StringUtil.length(panIn) == 12) {
                sendBuf.writeString(panIn);
            } else {
                sendBuf.writeString(StringUtil.leftPad0ToBytes(panIn, 12));
            }
            // The output PAN follows the same 12-character rule independently, so the source and
            // target PINs may be tied to different accounts.
            if (StringUtil.length(panOut) > 12) {//目标PIN块
                String panOutPart = StringUtil.left(StringUtil.right(panOut, 13), 12);//取出12个去掉校验位的账号
                sendBuf.writeString(panOutPart);
            } else if (StringUtil.length(panOut) == 12) {
                sendBuf.writeString(panOut);
            } else {
                sendBuf.writeString(StringUtil.leftPad0ToBytes(panOut, 12));
            }

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            // The output PIN-block width depends only on algOut: 16 hex characters for DES or
            // DESede, 32 for SM4.
            int pinBlockLen = "DES".equals(algOut) || "DESede".equals(algOut) ? 16 : 32;
            return recvBuf.readString(pinBlockLen);//返回输出的PIN块
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("PIN转换失败", e);
        }
    }

    /**
     * SM4 PIN加密
     *
     * @param keyByLMK 密钥
     * @param pin      PIN
     * @param pan      主账号
     * @return PIN块
     */
    private String encryptPinSM4(String keyByLMK, String pin, String pan) {
        // Same PAN reduction as convertPin: the rightmost 12 characters before the final one, or a
        // padded or unchanged value when the PAN has 12 characters or fewer.
        String pan12;//取出12个去掉校验位的账号
        int panLen = StringUtil.length(pan);
        if (panLen > 12) {
            pan12 = StringUtil.left(StringUtil.right(pan, 13), 12);
        } else if (panLen == 12) {
            pan12 = pan;
        } else {
            pan12 = StringUtil.leftPad0ToBytes(pan, 12);
        }

        String pinByLMK;
        try {
            //生成用LMK加密的PIN
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(200);
            sendBuf.writeString(header);
            sendBuf.writeString("WW");//命令代码:sm4-PIN加密
            sendBuf.writeString("S");//源是否用LMK解密
            sendBuf.writeString("0");//源PIN块是否为0
            // The clear PIN is terminated with "F", so "123456" is sent as "123456F".
            // decryptPinSM4 later cuts the recovered PIN at that F.
            sendBuf.writeString(pin + "F");//明文PIN
            sendBuf.writeString(";");//目的是否用LMK加密
            sendBuf.writeString(pan12);//用于pin加密的主账号

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//PIN的偏置长度
            // After one skipped character, everything left in the reply is taken as the
            // LMK-encrypted PIN, so its length comes from the reply, not from a fixed width.
            pinByLMK = recvBuf.readString(recvBuf.readableBytes());
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("加密PIN失败", e);
        }

        try {
            //生成用密钥加密的PIN块
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(200);
            sendBuf.writeString(header);
            sendBuf.writeString("WX");//命令代码:sm4-PIN块转加密
            sendBuf.writeString("S");//源是否用LMK解密
            sendBuf.writeString("0");//SM4计算PIN块的附加标识:无附加
            sendBuf.writeString("S" + keyByLMK);//PIN密钥
            sendBuf.writeString(pinByLMK);//用LMK加密的PIN
            sendBuf.writeString(";");//目的是否用LMK加密
            sendBuf.writeString("01");//pin格式
            sendBuf.writeString(pan12);//用于pin加密的主账号

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//PIN的偏置长度
            // The PIN block is read as a fixed 32 characters after one skipped character, matching
            // convertPin's SM4 output width.
            String pinBlock = recvBuf.readString(32);//生成的PIN块
            return pinBlock;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("加密PIN失败", e);
        }
    }

    /**
     * SM4 PIN解密
     *
     * @param keyByLMK 密钥
     * @param pinBlock PIN块
     * @param pan      主账号
     * @return PIN
     */
    private String decryptPinSM4(String keyByLMK, String pinBlock, String pan) {
        String pan12;//取出12个去掉校验位的账号
        int panLen = StringUtil.length(pan);
        if (panLen > 12) {
            pan12 = StringUtil.left(StringUtil.right(pan, 13), 12);
        } else if (panLen == 12) {
            pan12 = pan;
        } else {
            pan12 = StringUtil.leftPad0ToBytes(pan, 12);
        }
        String pinByLMK;
        try {
            //生成用LMK加密的PIN
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(200);
            sendBuf.writeString(header);
            sendBuf.writeString("WX");//命令代码:sm4-PIN块转加密
            sendBuf.writeString("S");//源是否用LMK解密
            sendBuf.writeString("1");//SM4计算PIN块的附加标识:已附加1
            sendBuf.writeString("S" + keyByLMK);//PIN密钥
            sendBuf.writeString(pinBlock);//PIN块
            sendBuf.writeString(";");//目的是否用LMK加密
            sendBuf.writeString("01");//pin格式
            sendBuf.writeString(pan12);//用于pin加密的主账号

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//PIN的偏置长度
            // The LMK-encrypted PIN is again taken from all remaining reply characters and passed
            // unchanged to the second command.
            pinByLMK = recvBuf.readString(recvBuf.readableBytes());
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("解密PIN失败", e);
        }

        try {
            //用LMK加密的PIN解密出明文PIN
            //请求报文
            Buffer sendBuf = BufferUtils.buffer(200);
            sendBuf.writeString(header);
            sendBuf.writeString("WW");//命令代码:sm4-PIN加密
            sendBuf.writeString("S");//源是否用LMK解密
            sendBuf.writeString("1");//源PIN块是否为0
            sendBuf.writeString(pinByLMK);//用LMK加密的PIN
            sendBuf.writeString(";");//目的是否用LMK加密
            sendBuf.writeString(pan12);//用于pin释放的主账号

            byte[] send = sendBuf.data();
            byte[] recv = sendAndRecv(send);//发送请求,接收响应

            //响应报文
            Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

            recvBuf.readString(headerLen);
            recvBuf.readString(2);
            String ret = recvBuf.readString(2);
            if (!"00".equals(ret)) {
                throw new HsmCmdFailException(ret, getErrorMsg(ret));
            }

            recvBuf.readString(1);//PIN的偏置长度
            String pin = recvBuf.readString(recvBuf.readableBytes());
            // Cuts the PIN at the first F of either case, so "123456F" returns "123456". If no F
            // is present the whole string is returned.
            int index = pin.toUpperCase().indexOf('F');//去掉填充的F
            if (index >= 0) {
                return pin.substring(0, index);
            }
            return pin;
        } catch (HsmException e) {
            throw e;
        } catch (Exception e) {
            throw new HsmException("解密PIN失败", e);
        }
    }

    @Override
    public String encryptPin(String keyByLMK, String pin, String pan, String alg) {
        if ("DES".equals(alg) || "DESede".equals(alg)) {
            return super.encryptPin(keyByLMK, pin, pan);
        } else if ("SM4".equals(alg)) {
            return encryptPinSM4(keyByLMK, pin, pan);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String decryptPin(String keyByLMK, String pinBlock, String pan, String alg) {
        if ("DES".equals(alg) || "DESede".equals(alg)) {
            return super.decryptPin(keyByLMK, pinBlock, pan);
        } else if ("SM4".equals(alg)) {
            return decryptPinSM4(keyByLMK, pinBlock, pan);
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
