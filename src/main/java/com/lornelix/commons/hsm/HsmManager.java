package com.lornelix.commons.hsm;

import com.lornelix.commons.crypto.CertificateSubject;
import com.lornelix.commons.crypto.KeyPair;

import java.util.Map;

public interface HsmManager {
	/**
	 * 换取密钥 ZMK->LMK
	 *  
	 * @param keyByZMK 密钥在ZMK下的密文
	 * @param keyType 密钥类型
	 * @return 密钥在LMK下的密文
	 */
	String convertKeyToLMK(String keyByZMK, String keyType);
	
    /**
     * 换取密钥 ZMK/ZMK->LMK
     *  
     * @param zmkByLMK TMK（ZMK）在LMK下的密文
     * @param keyByZMK TMK（ZMK）在ZMK下的密文
     * @param keyType 密钥类型
     * @return TMK（ZMK）在LMK下的密文
     */
	String convertKeyToLMK(String zmkByLMK, String keyByZMK, String keyType);
	
	/**
     * 换取密钥 ZMK/ZMK->LMK
     *  
     * @param zmkByLMK TMK（ZMK）在LMK下的密文
     * @param keyByZMK TMK（ZMK）在ZMK下的密文
     * @return TMK（ZMK）在LMK下的密文
     */
	String convertKeyToLMK(String zmkByLMK, String keyByZMK, String keyType, String alg);

	/**
	 * 换取密钥 LMK->ZMK
	 * 
	 * @param keyByLMK 密钥在LMK下的密文
	 * @param keyType 密钥类型
	 * @return 密钥在ZMK下的密文
	 */
	String convertKeyToZMK(String keyByLMK, String keyType);
	
	/**
     * 换取密钥 LMK->ZMK
     * 
     * @param zmkByLMK TMK（ZMK）在LMK下的密文
     * @param keyByLMK 密钥在LMK下的密文
     * @param keyType 密钥类型
     * @return 密钥在ZMK下的密文
     */
	String convertKeyToZMK(String zmkByLMK, String keyByLMK, String keyType);
	
	/**
	 * 换取PIN
	 * 
	 * @param keyIn
	 *            输入端密钥
	 * @param keyOut
	 *            输出端密钥
	 * @param pinBlock
	 *            输入端PIN密文，format1格式
	 * @param pan
	 *            用户帐号
	 * @return PIN密文，ISO0，format1格式（无填充)
	 */
	String convertPin(String keyIn, String keyOut, String pinBlock, String pan);
	
	/**
     * 换处Pin
     * 
     * @param keyIn
     *            机器A上的PIN秘钥
     * @param keyOut
     *            机器B上的PIN秘钥
     * @param pinBlock
     *            机器A上PIN密文
     * @param panIn
     *            信用卡号代码(A卡)
     * @param panOut
     *            信用卡号代码(B卡)
     * @return
     */
	String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut);
	
	/**
     * 换处Pin
     * 
     * @param keyIn
     *            机器A上的PIN秘钥
     * @param keyOut
     *            机器B上的PIN秘钥
     * @param pinBlock
     *            机器A上PIN密文
     * @param panIn
     *            信用卡号代码(A卡)
     * @param panOut
     *            信用卡号代码(B卡)
     * @return
     */
    String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut, String algIn, String algOut);
	
	/**
	 * 创建TAK（终端验证密钥）,TMK（终端主密钥）加密
	 * 
	 * @param tmkByLMK
	 *            TMK在LMK下的密文
	 * @return TAK信息对象
	 */
	KeyInfo createTAK(String tmkByLMK);
	
	/**
     * 创建TAK（终端验证密钥）,TMK（终端主密钥）加密
     * 
     * @param masterKeyByLMK
     *            master key在LMK下的密文
     * @return KeyInfo
     */
	KeyInfo createTAK(String masterKeyByLMK, String alg);
	
	/**
	 * 创建TDK（磁道加密密钥）,TMK（终端主密钥）加密
	 * 
	 * @param tmkByLMK
	 *            TMK在LMK下的密文
	 * @return TDK信息对象
	 */
	KeyInfo createTDK(String tmkByLMK);
	
	/**
     * 创建TDK（磁道加密密钥）,TMK（终端主密钥）加密
     * 
     * @param tmkByLMK
     *            TMK在LMK下的密文
     * @return TDK信息对象
     */
	KeyInfo createTDK(String tmkByLMK, String alg);
	
	/**
	 * 创建TMK（终端主密钥）,LMK（本地加密密钥）加密
	 * 
	 * @return TMK信息对象
	 */
	KeyInfo createTMK();
	
	/**
	 * 创建TMK（终端主密钥）,ZMK（密钥加密密钥）加密
	 * 
	 * @param zmkByLMK
	 *            ZMK在LMK下的密文
	 * @return TMK信息对象
	 */
	KeyInfo createTMK(String zmkByLMK);
	
	/**
     * 创建TMK（终端主密钥）,ZMK（密钥加密密钥）加密
     * 
     * @param masterKeyByLMK
     *            master key在LMK下的密文
     * @return TMK信息对象
     */
	KeyInfo createTMK(String masterKeyByLMK, String alg);
	
	/**
	 * 创建TPK（终端PIN加密密钥),TMK（终端主密钥）加密
	 * 
	 * @param tmkByLMK
	 *            TMK在LMK下的密文
	 * @return TPK信息对象
	 */
	KeyInfo createTPK(String tmkByLMK);
	
	/**
     * 创建TPK（终端PIN加密密钥),TMK（终端主密钥）加密
     * 
     * @param tmkByLMK
     *            TMK在LMK下的密文
     * @return TPK信息对象
     */
	KeyInfo createTPK(String tmkByLMK, String alg);
	
	/**
	 * 创建工作密钥
	 * 
	 * @param zmkByLMK ZMK(长度32字符)
	 * @return 返回两个密钥，在ZMK加密下
	 */
	Map createWorkKeys(String zmkByLMK);

	/**
	 * 创建工作密钥
     * 
     * @param zmkByLMK ZMK(长度32字符)
     * @return 返回两个密钥，在ZMK加密下
     */
	Map createWorkKeys(String zmkByLMK, String alg);

	/**
	 * 创建ZAK（转加密密钥）,ZMK（密钥加密密钥）加密
	 * 
	 * @param zmkByLMK
	 *            ZMK在LMK下的密文
	 * @return ZAK信息对象
	 */
	KeyInfo createZAK(String zmkByLMK);
	
	/**
     * 创建ZAK（转加密密钥）,ZMK（密钥加密密钥）加密
     * 
     * @param zmkByLMK
     *            ZMK在LMK下的密文
     * @return ZAK信息对象
     */
	KeyInfo createZAK(String zmkByLMK, String alg);
	
	/**
	 * 创建ZEK（数据加密密钥）,ZMK（密钥加密密钥）加密
	 * 
	 * @param zmkByLMK
	 *            ZMK在LMK下的密文
	 * @return ZEK信息对象
	 */
	KeyInfo createZEK(String zmkByLMK);
	
	/**
     * 创建ZEK（数据加密密钥）,ZMK（密钥加密密钥）加密
     * 
     * @param zmkByLMK
     *            ZMK在LMK下的密文
     * @return ZEK信息对象
     */
	KeyInfo createZEK(String zmkByLMK, String alg);
	
	/**
	 * 创建ZMK（密钥加密密钥）,TMK（终端主密钥）加密
	 * 
	 * @param zmkByLMK
	 *            LMK下ZMK
	 * @return ZMK信息对象
	 */
	KeyInfo createZMK(String zmkByLMK);
	
	/**
     * 创建ZMK（密钥加密密钥）,TMK（终端主密钥）加密
     * 
     * @param zmkByLMK
     *            LMK下ZMK
     * @return ZMK信息对象
     */
	KeyInfo createZMK(String zmkByLMK, String alg);
	
	/**
	 * 创建ZPK（PIN加密密钥）,ZMK（密钥加密密钥）加密
	 * 
	 * @param zmkByLMK
	 *            ZMK在LMK下的密文
	 * @return ZPK信息对象
	 */
	KeyInfo createZPK(String zmkByLMK);
	
	/**
     * 创建ZPK（PIN加密密钥）,ZMK（密钥加密密钥）加密
     * 
     * @param zmkByLMK
     *            ZMK在LMK下的密文
     * @return ZPK信息对象
     */
	KeyInfo createZPK(String zmkByLMK, String alg) ;
	
	/**
	 * 根据密钥对数据进行解密
	 * 
	 * @param key 密钥
	 * @param data 密文
	 * @return 明文
	 */
	byte[] decryptData(String key, byte[] data, String alg);
	
	/**
	 * 解密PIN
	 * 
	 * @param key
	 *            LMK下PIN密钥
	 * @param pinBlock
	 *            PIN密文,format1格式（ISO0）
	 * @param cardNo
	 *            卡号
	 * @return PIN明文，format1格式（ISO0）
	 */
	String decryptPin(String key, String pinBlock, String cardNo);
	
    /**
     * 解密PIN
     * 
     * @param key
     *            LMK下PIN密钥
     * @param pinBlock
     *            PIN密文,format1格式（ISO0）
     * @param cardNo
     *            卡号
     * @return PIN明文，format1格式（ISO0）
     */
	String decryptPin(String key, String pinBlock, String cardNo, String alg);
	
	KeyPair decryptPrivateKey(KeyPair keyPair);
	
	/**
	 * 磁道解密
	 * 
	 * @param key
	 *            LMK下TDK密钥
	 * @param track
	 *            磁道信息密文
	 * @return 磁道信息明文
	 */
	String decryptTrack(String key, String track, String alg);
	
	/**
     * 根据密钥对数据进行加密
     * 
     * @param key 密钥
     * @param data 明文
     * @return 密文
     */
    byte[] encryptData(String key, byte[] data, String alg);
	
	/**
	 * 加密PIN
	 * 
	 * @param key
	 *            LMK下PIN密钥
	 * @param pin
	 *            PIN明文,format1格式 （ISO0）
	 * @param cardNo
	 *            卡号
	 * @return PIN密文，format1格式 (ISO0)
	 */
	String encryptPin(String key, String pin, String cardNo);
	
	/**
     * 加密PIN
     * 
     * @param key
     *            LMK下PIN密钥
     * @param pin
     *            PIN明文,format1格式 （ISO0）
     * @param cardNo
     *            卡号
     * @return PIN密文，format1格式 (ISO0)
     */
	String encryptPin(String key, String pin, String cardNo, String alg);
	
	
	/**
	 * 磁道加密
	 * 
	 * @param key
	 * 			  LMK下TDK密钥
	 * @param track
	 *            磁道信息
	 * @return 磁道信息密文
	 */
	String encryptTrack(String key, String track, String alg);
	
	/**
	 * 使用MK/SK机制生成MAC
	 * 
	 * @param hexData
	 *            数据
	 * @param key
	 *            密钥
	 * @return MAC
	 */
	String genMac(String hexData, String key);
	
	/**
	 * 使用MK/SK机制生成MAC
	 * 
	 * @param data
	 *            数据
	 * @param key
	 *            密钥
	 * @return MAC
	 */
	String genMac(byte[] data, String key);
	
	/**
	 * 使用MK/SK机制生成MAC
	 * 
	 * @param data
	 *            数据
	 * @param key
	 *            密钥
	 * @return MAC HEX
	 */
	String genMac919(byte[] data, String key);
	
	/**
     * 使用MK/SK机制生成MAC
     * 
     * @param data
     *            数据
     * @param key
     *            密钥
     * @return MAC HEX
     */
	String genMac919(byte[] data, String key, String alg);
	
	/**
	 * 使用MK/SK机制生成MAC
	 * 
	 * @param data
	 *            数据
	 * @param key
	 *            密钥
	 * @return MAC HEX
	 */
	String genMac99(byte[] data, String key);
	
	/**
     * 使用MK/SK机制生成MAC
     * 
     * @param data
     *            数据
     * @param key
     *            密钥
     * @return MAC HEX
     */
	String genMac99(byte[] data, String key, String alg);
	
	/**
	 * 使用ECB机制生成MAC
	 * 
	 * @param data
	 *            数据
	 * @param key
	 *            LMK下TAK密钥
	 * @return MAC(HEX)
	 */
	String genMacEcb(byte[] data, String key);
	
	/**
     * 使用ECB机制生成MAC
     * 
     * @param data
     *            数据
     * @param key
     *            LMK下TAK密钥
     * @return MAC(HEX)
     */
	String genMacEcb(byte[] data, String key, String alg);
	
	/**
	 * 使用Encrypt-XOR机制生成MAC
	 * 
	 * @param data
	 *            数据
	 * @param key
	 *            LMK下TAK密钥
	 * @return MAC HEX
	 */
	String genMacEncryptXor(byte[] data, String key);
	
	/**
     * 使用Encrypt-XOR机制生成MAC
     * 
     * @param data
     *            数据
     * @param key
     *            LMK下TAK密钥
     * @return MAC HEX
     */
	String genMacEncryptXor(byte[] data, String key, String alg);
	
	
	/**
	 * 使用Xor机制生成MAC
	 * 
	 * @param data
	 *            数据
	 * @param key
	 *            LMK下TAK密钥
	 * @return MAC HEX
	 */
	String genMacXor(byte[] data, String key);
	
	
	/**
     * 使用Xor机制生成MAC
     * 
     * @param data
     *            数据
     * @param key
     *            LMK下TAK密钥
     * @return MAC HEX
     */
	String genMacXor(byte[] data, String key, String alg);
	
	/**
	 * 校验MAC
	 * 
	 * @param data
	 *            数据
	 * @param mac
	 *            MAC
	 * @param key
	 *            LMK下TAK密钥
	 * @return 返回校验结果(true:校验成功 false:校验失败)
	 */
	boolean verifyMac(String data, String mac, String key);
	
	/**
	 * 校验MAC
	 * 
	 * @param data
	 *            数据
	 * @param mac
	 *            MAC
	 * @param key
	 *            LMK下TAK密钥
	 * @return 返回校验结果(true:校验成功 false:校验失败)
	 */
	boolean verifyMac(byte[] data, byte[] mac, String key);
	
	/**
     * 获取检查值
     * 
     * @param key
     *            密钥（LMK下）
     */
	String getCheckValue(String key);
	
	/**
     * 生成密钥对
     * 
     * @return
     */
	KeyPair generateKeyPair();
	
	/**
     * 生成密钥对
     * 
     * @param keySize
     * @return
     */
	KeyPair generateKeyPair(int keySize);
	
	/**
     * 根据密钥对，签名信息属性产生签名证书(RSA)
     * 
     * @param keyPair
     *            密钥对
     * @param subject
     *            主体信息
     * @param notBefore
     *            起始时间
     * @param notAfter
     *            截至时间
     * @return
     */
	byte[] getSelfCertificate(KeyPair keyPair, CertificateSubject subject, String notBefore, String notAfter);
	
	/**
     * 根据颁发证书，密钥对，主体信息，签名信息，序列号，产生签名证书(RSA)
     * 
     * @param issuerKeyPair
     *            签发者密钥对
     * @param issuerCertificate
     *            签发者证书
     * @param keyPair
     *            当事人密钥对
     * @param subject
     *            当事人主体信息
     * @param notBefore
     *            证书开始时间
     * @param notAfter
     *            证书过期时间
     * @param serialNumber
     *            证书序列号
     * @return
     */
	byte[] issuingCertificate(KeyPair issuerKeyPair,
			byte[] issuerCertificate, KeyPair keyPair,
			CertificateSubject subject, String notBefore, String notAfter,
			int serialNumber);
	
	/**
     * 根据私钥，被签名数据，签名算法，返回签名
     * 
     * @param keyPair
     *            密钥对
     * @param data
     *            被签名数据
     * @param sigAlg
     *            签名算法
     * @return
     */
	byte[] sign(KeyPair keyPair, byte[] data, String sigAlg);
	
	/**
     * 根据私钥，被签名数据，返回签名
     * 
     * @param keyPair
     *            密钥对
     * @param data
     *            被签名数据
     * @return 签名
     */
	byte[] sign(KeyPair keyPair, byte[] data);
	
	/**
     * 验证签名
     * 
     * @param keyPair
     *            密钥对
     * @param data
     *            被签名数据
     * @param sign
     *            签名值
     * @return
     */
	boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign, String sigAlg);
	
	/**
     * 验证签名
     * 
     * @param keyPair
     *            密钥对
     * @param data
     *            被签名数据
     * @param sign
     *            签名值
     * @return
     */
	boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign);
}
