/*
 * Simulates a hardware security module whose keys are fixed hex strings held in fields, not
 * freshly generated. Each create method turns its configured clear key into bytes and encrypts it
 * twice with TripleDES: once under the LMK and once under a transport key, either the ZMK or the
 * configured TMK. It then adds a check value computed from the clear key. The MAC methods delegate
 * to the base class and fall back to the configured MAK when no key is given. Setters may replace
 * any key string, and later calls pick up the change because every getter converts the current
 * field on each call.
 */
package com.lornelix.commons.hsm.sim;

import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

/**
 * 固定密钥的加密机实现
 */
public class FixedKeyHsmManager extends SoftHsmManager {

    /**
     * Hex strings, two characters per byte. The LMK and ZMK start from the inherited LMK constant,
     * so by default the ZMK equals the LMK until setZmk is called.
     */
    protected String lmk = LMK;
    protected String zmk = LMK;
    protected String tmk = "11111111111111112222222222222222";
    protected String pik = "22222222222222223333333333333333";
    protected String mak = "44444444444444445555555555555555";
    protected String tdk = "55555555555555556666666666666666";

    /**
     * 默认构造函数
     */
    public FixedKeyHsmManager() {
        super();
    }

    /**
     * 构造函数：初始化ZMK密钥
     */
    public FixedKeyHsmManager(String zmkByLMK) {
        super(zmkByLMK);
    }

    /**
     * 实现LMK主密钥的获取
     */
    @Override
    protected byte[] getLMK() {
        return HexDump.toByteArray(lmk);
    }

    /**
     * 实现ZMK主密钥的获取
     */
    @Override
    protected byte[] getZMK() {
        return HexDump.toByteArray(zmk);
    }

    private byte[] getTMK() {
        return HexDump.toByteArray(tmk);
    }

    /**
     * 得到MAK密钥
     * 兼容单倍MAC计算，取前半部分
     */
    private byte[] getMAK() {
        // takLen comes from the base class. With the default 32-character MAK and takLen 16, this
        // returns the first 16 hex characters, "4444444444444444", as 8 bytes. A MAK of 16
        // characters or fewer is converted whole.
        if (takLen <= 16 && StringUtil.length(mak) > 16) {
            return HexDump.toByteArray(mak.substring(0, 16));
        }
        return HexDump.toByteArray(mak);
    }

    private byte[] getPIK() {
        return HexDump.toByteArray(pik);
    }

    private byte[] getTDK() {
        return HexDump.toByteArray(tdk);
    }

    public void setLmk(String lmk) {
        this.lmk = lmk;
    }

    public void setZmk(String zmk) {
        this.zmk = zmk;
    }

    public void setTmk(String tmk) {
        this.tmk = tmk;
    }

    public void setPik(String pik) {
        this.pik = pik;
    }

    public void setMak(String mak) {
        this.mak = mak;
    }

    public void setTdk(String tdk) {
        this.tdk = tdk;
    }


    /**
     * 创建终端主密钥TMK,直接返回LMK和ZMK下保护的结果
     */
    @Override
    public KeyInfo createTMK() {
        // The TMK is encrypted under the configured ZMK and under the LMK, and the check value is
        // taken from the clear TMK. The check value is appended to both hex ciphertexts.
        byte[] keyByZMK = TripleDES.encode(getTMK(), getZMK());
        byte[] keyByLMK = TripleDES.encode(getTMK(), getLMK());
        String checkValue = this.getCheckValue(getTMK());

        String keyByZMKstr = HexDump.toHexString(keyByZMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByZMKstr + checkValue);
        return keyInfo;
    }

    /**
     * 根据指定的ZMK创建终端主密钥TMK,直接返回LMK和ZMK下保护的结果
     */
    @Override
    public KeyInfo createTMK(String zmkByLMK) {
        // Identical to createTMK() except that the transport key is the ZMK recovered from the
        // caller's LMK-encrypted value.
        byte[] keyByZMK = TripleDES.encode(getTMK(), decodeKeyByLMK(zmkByLMK));
        byte[] keyByLMK = TripleDES.encode(getTMK(), getLMK());
        String checkValue = this.getCheckValue(getTMK());

        String keyByZMKstr = HexDump.toHexString(keyByZMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByZMKstr + checkValue);
        return keyInfo;
    }

    /**
     * 创建工作密钥（MAK），重写，兼容单倍MAK创建
     * 分别用TMK和LMK对MAK进行加密，输出到ZMK和LMK下的工作密钥
     */
    @Override
    public KeyInfo createTAK(String tmkByLMK) {

        byte[] mak = getMAK();
        // For a single-length MAK the key is cut to its first 8 bytes. The arraycopy needs the MAK
        // to be at least 8 bytes long, or it throws.
        if (takLen <= 16) {
            //单倍长度MAK，取前面8个字节
            byte[] tmp = new byte[8];
            System.arraycopy(mak, 0, tmp, 0, tmp.length);
            mak = tmp;
        }
        // The MAK is encrypted under the configured TMK; the tmkByLMK argument is not read. The
        // check value is computed on the possibly shortened key.
        byte[] keyByTMK = TripleDES.encode(mak, getTMK());
        byte[] keyByLMK = TripleDES.encode(mak, getLMK());
        String checkValue = this.getCheckValue(mak);

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);
        // Pads each 8-byte ciphertext (16 hex characters) with 16 '0' characters. This gives 32
        // hex characters, the same width as a double-length ciphertext, before the check value is
        // added.
        if (takLen <= 16) {
            String zero = HexDump.toHexString(new byte[8]);
            keyByTMKstr += zero;
            keyByLMKstr += zero;
        }

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * 创建工作密钥（PIN），重写
     * 分别用TMK和LMK对PIN进行加密，输出到ZMK和LMK下的工作密钥
     */
    @Override
    public KeyInfo createTPK(String tmkByLMK) {
        // The configured PIK is encrypted under the configured TMK and the LMK, following the same
        // layout as createTMK.
        byte[] keyByTMK = TripleDES.encode(getPIK(), getTMK());
        byte[] keyByLMK = TripleDES.encode(getPIK(), getLMK());
        String checkValue = this.getCheckValue(getPIK());

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * 创建工作密钥（TDK），重写
     * 分别用TMK和LMK对TDK进行加密，输出到ZMK和LMK下的工作密钥
     */
    @Override
    public KeyInfo createTDK(String tmkByLMK) {
        // Same steps as createTPK, applied to the configured TDK.
        byte[] keyByTMK = TripleDES.encode(getTDK(), getTMK());
        byte[] keyByLMK = TripleDES.encode(getTDK(), getLMK());
        String checkValue = this.getCheckValue(getTDK());

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * 创建ZAK密钥，分别用ZMK和LMK对MAK进行加密
     */
    @Override
    public KeyInfo createZAK(String zmkByLMK) {
        // getMAK still honours takLen here, but unlike createTAK the result is not cut to 8 bytes
        // or zero-padded. It is encrypted under the ZMK decoded from zmkByLMK.
        byte[] keyByTMK = TripleDES.encode(getMAK(), decodeKeyByLMK(zmkByLMK));
        byte[] keyByLMK = TripleDES.encode(getMAK(), getLMK());
        String checkValue = this.getCheckValue(getMAK());

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;

    }

    /**
     * 获取mak的LMK表示
     */
    private String getMakByLMK() {
        //配置的密钥
        byte[] key = TripleDES.encode(getMAK(), getLMK());
        // Returns only the hex ciphertext of the MAK under the LMK, with no check value appended,
        // unlike the KeyInfo values.
        String keyByLMK = HexDump.toHexString(key);
        return keyByLMK;
    }


    /**
     * 计算MAC(919)
     *
     * @param data   需要计算MAC的数据
     * @param keyStr 计算MAC使用的密钥，为空时使用配置的MAK
     * @return 有效的MAC
     */
    @Override
    public String genMac919(byte[] data, String keyStr) {
        // An empty keyStr, as judged by StringUtil.isEmpty, is swapped for the configured MAK
        // under the LMK. The three MAC methods below use the same fallback.
        return super.genMac919(data, StringUtil.isEmpty(keyStr) ? this.getMakByLMK() : keyStr);
    }

    /**
     * 计算MAC(99)
     *
     * @param data   需要计算MAC的数据
     * @param keyStr 计算MAC使用的密钥，为空时使用配置的MAK
     * @return 有效的MAC
     */
    @Override
    public String genMac99(byte[] data, String keyStr) {
        return super.genMac99(data, StringUtil.isEmpty(keyStr) ? this.getMakByLMK() : keyStr);
    }

    /**
     * 计算MAC(ECB)
     *
     * @param data   需要计算MAC的数据
     * @param keyStr 计算MAC使用的密钥，为空时使用配置的MAK
     * @return 有效的MAC
     */
    @Override
    public String genMacEcb(byte[] data, String keyStr) {
        return super.genMacEcb(data, StringUtil.isEmpty(keyStr) ? this.getMakByLMK() : keyStr);
    }

    /**
     * 计算MAC(Primitive ANSI X9.9 )
     *
     * @param data   需要计算MAC的数据
     * @param keyStr 计算MAC使用的密钥，为空时使用配置的MAK
     * @return 有效的MAC
     */
    @Override
    public String genMacEncryptXor(byte[] data, String keyStr) {
        return super.genMacEncryptXor(data, StringUtil.isEmpty(keyStr) ? this.getMakByLMK() : keyStr);
    }

}
