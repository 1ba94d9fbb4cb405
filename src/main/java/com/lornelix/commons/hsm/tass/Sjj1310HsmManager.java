/*
 * Drives an SJJ1310 hardware security module over TCP. Each command sent to the module is built as
 * text in a Buffer and passed to sendAndRecv, which opens a fresh socket from hsmInfo. The reply
 * is read as a two-character command echo, a two-character return code and then fields specific to
 * that command. A return code other than 00 becomes HsmCmdFailException with text from
 * getErrorMsg; HsmExceptions pass through and other failures are wrapped in HsmException. Most
 * requests start with the header from setHeader, and the zone key methods fall back to the key
 * from setZmk, so hsmInfo, and zmk where used, must be set before the first command.
 */
package com.lornelix.commons.hsm.tass;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.crypto.EcbMac;
import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.hsm.HsmCmdFailException;
import com.lornelix.commons.hsm.HsmException;
import com.lornelix.commons.hsm.HsmInfo;
import com.lornelix.commons.hsm.HsmManagerAdapter;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.util.ArrayUtil;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.IntegerUtil;
import com.lornelix.commons.util.ShortUtil;
import com.lornelix.commons.util.StringUtil;
import com.lornelix.commons.util.TcpUtil;

import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SJJ1310加密机管理
 */
public class Sjj1310HsmManager extends HsmManagerAdapter {
	/** 回复码 */
	private static final String RET_OK = "00";
	/** 加密机配置 */
	private HsmInfo hsmInfo;
	/** 日志 */
	protected final Log logger = LogFactory.getLog(getClass());
	/** 错误信息资源 */
	protected final StringManager sm = StringManager.getManager(Sjj1310HsmManager.class);
	/** 报文头 */
	private String header = "";
	/** 区域主密钥 */
	private String zmk;

	/** 设置加密机连接信息 */
	public void setHsmInfo(HsmInfo hsmInfo) {
		// Must be set before any command, because sendAndRecv reads address, port and timeout from
		// it on every call.
		this.hsmInfo = hsmInfo;
	}

	/** 设置加密机密钥区、密钥序号头 */
	public void setHeader(String header) {
		// A null header is ignored, so the field keeps its earlier value; that starts as the empty
		// string, in which case requests begin directly with the command code.
		if (header != null) {
			this.header = header;
		}
	}

	/** 设置当前区域主密钥 */
	public void setZmk(String zmk) {
		// Used as the fallback zone key cipher by createZMK, createZAK, createZEK and createZPK
		// when their argument is empty, and also by the two-argument convert methods and
		// createTMK().
		this.zmk = zmk;
	}

	/**
	 * 获取错误信息解释
	 * 
	 * @param code 加密机返回码
	 * @return 错误信息
	 */
	private String getErrorMsg(String code) {
		// Example: code 15 looks up sjj1310.err.15; if that resource has text, the result is [15]
		// followed by it, otherwise the sjj1310.err.unknown message is formatted with the code.
		String idString = "sjj1310.err." + code;
		String msgString = sm.getString(idString);
		if (StringUtils.isNotEmpty(msgString)) {
			msgString = "[" + code + "]" + msgString;
		} else {
			msgString = sm.getString("sjj1310.err.unknown", code);
		}
		return msgString;
	}

	/**
	 * 发送报文
	 * 
	 * @param send 请求报文
	 * @return 响应报文
	 */
	private byte[] sendAndRecv(byte[] send) throws Exception {
		// Each call opens and closes its own connection, so nothing is kept between commands. The
		// connect wait is fixed at 5000 ms, while the read timeout comes from hsmInfo.
		Socket socket = null;
		try {
			String host = hsmInfo.getAddress();
			int port = hsmInfo.getPort();
			int timeout = hsmInfo.getTimeout();
			socket = TcpUtil.connect(host, port, 5000);
			socket.setSoTimeout(timeout);
		} catch (Exception e) {
			// Any setup failure, including a null hsmInfo, lands here and is reported as a
			// connection failure without the original exception attached.
			TcpUtil.close(socket);
			throw new HsmException("连接加密机失败");
		}

		byte[] recv;
		try {
			// Send and receive failures are wrapped together with their cause, and the finally
			// block closes the socket on both the success and the failure path.
			TcpUtil.sendWithBigEndianShortIntLength(socket, send);
			recv = TcpUtil.recvByBigEndianShortIntLength(socket);
		} catch (Exception e) {
			throw new HsmException("接收加密机响应报文失败", e);
		} finally {
			TcpUtil.close(socket);
		}

		return recv;
	}

	@Override
	public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType) {
		throw new NotImplementedException();
	}

	/**
	 * Fills in the zone master key set through setZmk and then uses the three-argument form.
	 */
	@Override
	public String convertKeyToLMK(String keyByZMK, String keyType) {
		return convertKeyToLMK(zmk, keyByZMK, keyType);
	}

	/**
	 * Only keyType 000 with alg RSA is handled. In that case the zmkByLmk argument is sent as the
	 * private key under LMK, and keyByZMK as the key encrypted under the public key.
	 */
	@Override
	public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType, String alg) {
		// 非公钥加密的密钥，不支持转换
		if (!"000".equals(keyType) || !"RSA".equals(alg)) {
			throw new NotImplementedException();
		}

		return this.convertKeyByPubkeyToLMK(zmkByLmk, keyByZMK);
	}

	// 密钥是公钥转换
	private String convertKeyByPubkeyToLMK(String priKeyByLMK, String keyByPubkey) {
		// Both arguments are hex text and are decoded to bytes. Unlike the A0 requests, this TW
		// request carries no header. The encrypted key's length is written with
		// ShortUtil.toHexString, and the private key's length as its decimal text (such as 608 for
		// a 608-byte key) passed through StringUtil.leftPad0ToBytes with width 4.
		try {
			byte[] pri = HexDump.toByteArray(priKeyByLMK);
			byte[] key = HexDump.toByteArray(keyByPubkey);
			Buffer sendBuf = BufferUtils.dynamicBuffer(2048); // 动态缓冲区
			sendBuf.writeString("TW"); // 指令码
			sendBuf.writeString("01"); // 公钥转换子类别
			sendBuf.writeString("000"); // 区域主密钥标识
			sendBuf.writeString("X"); // 内部密钥标识
			sendBuf.writeString("0000000000000000"); // 内部密钥预留
			sendBuf.writeString(ShortUtil.toHexString(key.length)); // 密钥长度
			sendBuf.writeBytes(key); // 密钥
			sendBuf.writeString("99"); // 外部密钥标识
			sendBuf.writeString(StringUtil.leftPad0ToBytes("" + pri.length, 4)); // 外部密钥长度
			sendBuf.writeBytes(pri); // 外部密钥

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			// Any return code other than 00 stops parsing here; the code and its resource message
			// are carried in HsmCmdFailException.
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			// After the return code come a one-character flag, the 32-character key under LMK and
			// a 16-character check value. These are returned joined as 48 characters, the same
			// layout the create methods produce.
			recvBuf.readString(1); // 内部密钥标识
			String keyByLMK = recvBuf.readString(32); // 内部加密的密钥
			String checkVal = recvBuf.readString(16); // 密钥校验值
			return keyByLMK + checkVal;
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("密钥转换失败", e);
		}
	}

	@Override
	public String convertKeyToZMK(String zmkByLmk, String keyByLMK, String keyType) {
		throw new NotImplementedException();
	}

	@Override
	public String convertKeyToZMK(String keyByLMK, String keyType) {
		// Supplies the zone master key from setZmk to the three-argument form.
		return convertKeyToZMK(zmk, keyByLMK, keyType);
	}

	@Override
	public KeyInfo createZMK(String zmkByLMK) {
		// An empty argument falls back to the zmk field. The recursive call then sees a non-empty
		// key, so it recurses at most once, and with neither key set the call fails before any
		// network traffic.
		if (StringUtils.isEmpty(zmkByLMK)) {
			if (StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}

			return createZMK(zmk);
		}

		try {
			// A0 request after the header: command, mode 1, key type, two X flags, the zone key
			// cipher and a trailing X flag. Stored ciphers are 48 characters (key plus check
			// value, as built below), and only their first 32 characters are passed through
			// StringUtil.left.
			Buffer sendBuf = BufferUtils.buffer(50); // 缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("A0"); // 指令码
			sendBuf.writeString("1"); // 模式
			sendBuf.writeString("000"); // 密钥类型
			sendBuf.writeString("X"); // 交换标识
			sendBuf.writeString("X"); // 分量
			sendBuf.writeString(StringUtil.left(zmkByLMK, 32)); // 区域主密钥密文
			sendBuf.writeString("X"); // 外部密钥标识

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			// Reply: flag, 32-character key under LMK, flag, 32-character key under the zone key
			// and a 16-character check value. The check value is appended to both ciphers, so each
			// stored value keeps the 48-character layout.
			recvBuf.readString(1); // 内部密钥标识
			String keyByLmk = recvBuf.readString(32); // 内部加密的密钥
			recvBuf.readString(1); // 外部密钥标识
			String keyByZmk = recvBuf.readString(32); // 外部密钥
			String checkVal = recvBuf.readString(16); // 密钥校验值

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk + checkVal);
			keyInfo.setCipherByZMK(keyByZmk + checkVal);
			return keyInfo;

		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成主密钥失败", e);
		}
	}

	@Override
	public KeyInfo createZAK(String zmkByLMK) {
		// Same fallback rule as createZMK: an empty argument uses the zmk field, and fails if that
		// is empty too.
		if (StringUtils.isEmpty(zmkByLMK)) {
			if (StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}
			return createZAK(zmk);
		}

		try {
			Buffer sendBuf = BufferUtils.buffer(50); // 缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("A0"); // 指令码
			sendBuf.writeString("1"); // 模式
			// Same A0 exchange and reply parsing as createZMK; only the key type code differs.
			sendBuf.writeString("008"); // 密钥类型
			sendBuf.writeString("X"); // 交换标识
			sendBuf.writeString("X"); // 分量
			sendBuf.writeString(StringUtil.left(zmkByLMK, 32)); // 区域主密钥密文
			sendBuf.writeString("X"); // 外部密钥标识

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			recvBuf.readString(1); // 内部密钥标识
			String keyByLmk = recvBuf.readString(32); // 内部加密的密钥
			recvBuf.readString(1); // 外部密钥标识
			String keyByZmk = recvBuf.readString(32); // 外部密钥
			String checkVal = recvBuf.readString(16); // 密钥校验值

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk + checkVal);
			keyInfo.setCipherByZMK(keyByZmk + checkVal);
			return keyInfo;

		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成MAK失败", e);
		}
	}

	@Override
	public KeyInfo createZEK(String zmkByLMK) {
		if (StringUtils.isEmpty(zmkByLMK)) {
			if (StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}

			return createZEK(zmk);
		}

		try {
			Buffer sendBuf = BufferUtils.buffer(50); // 缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("A0"); // 指令码
			sendBuf.writeString("1"); // 模式
			// Same A0 exchange and reply parsing as createZMK, with this key type code in place of
			// 000.
			sendBuf.writeString("00A"); // 密钥类型
			sendBuf.writeString("X"); // 交换标识
			sendBuf.writeString("X"); // 分量
			sendBuf.writeString(StringUtil.left(zmkByLMK, 32)); // 区域主密钥密文
			sendBuf.writeString("X"); // 外部密钥标识

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			recvBuf.readString(1); // 内部密钥标识
			String keyByLmk = recvBuf.readString(32); // 内部加密的密钥
			recvBuf.readString(1); // 外部密钥标识
			String keyByZmk = recvBuf.readString(32); // 外部密钥
			String checkVal = recvBuf.readString(16); // 密钥校验值

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk + checkVal);
			keyInfo.setCipherByZMK(keyByZmk + checkVal);
			return keyInfo;

		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成DEK失败", e);
		}
	}

	@Override
	public KeyInfo createZPK(String zmkByLMK) {
		if (StringUtils.isEmpty(zmkByLMK)) {
			if (StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}

			return createZPK(zmk);
		}

		try {
			Buffer sendBuf = BufferUtils.buffer(50); // 缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("A0"); // 指令码
			sendBuf.writeString("1"); // 模式
			// Same A0 exchange and reply parsing as createZMK, with this key type code in place of
			// 000.
			sendBuf.writeString("001"); // 密钥类型
			sendBuf.writeString("X"); // 交换标识
			sendBuf.writeString("X"); // 分量
			sendBuf.writeString(StringUtil.left(zmkByLMK, 32)); // 区域主密钥密文
			sendBuf.writeString("X"); // 外部密钥标识

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			recvBuf.readString(1); // 内部密钥标识
			String keyByLmk = recvBuf.readString(32); // 内部加密的密钥
			recvBuf.readString(1); // 外部密钥标识
			String keyByZmk = recvBuf.readString(32); // 外部密钥
			String checkVal = recvBuf.readString(16); // 密钥校验值

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk + checkVal);
			keyInfo.setCipherByZMK(keyByZmk + checkVal);
			return keyInfo;

		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成PIK失败", e);
		}
	}

	@Override
	public KeyInfo createTAK(String tmkByLMK) {

		try {
			// Unlike the zone key methods, an empty tmkByLMK has no fallback to zmk. This A0
			// variant uses Z flags and sends the key, with its X prefix, as a single field.
			Buffer sendBuf = BufferUtils.buffer(50); // 缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("A0"); // 指令码
			sendBuf.writeString("1"); // 模式
			sendBuf.writeString("008"); // 密钥类型
			sendBuf.writeString("Z"); // 交换标识
			sendBuf.writeString("X" + StringUtil.left(tmkByLMK, 32)); // 主密钥密文
			sendBuf.writeString("Z"); // 外部密钥标识

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			// The Z-flag reply holds 16-character keys with no flag characters. Each key is padded
			// with 16 zeros to the 32-character layout, so genMacEncryptXor later sees an all-zero
			// second half and routes the key to genMac99.
			String padstr = "0000000000000000";
			String keyByLmk = recvBuf.readString(16) + padstr; // 内部加密的密钥
			String keyByZmk = recvBuf.readString(16) + padstr; // 外部密钥
			String checkVal = recvBuf.readString(16); // 密钥校验值

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk + checkVal);
			keyInfo.setCipherByZMK(keyByZmk + checkVal);
			return keyInfo;

		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成MAK失败", e);
		}
	}

	@Override
	public KeyInfo createTDK(String tmkByLMK) {
		// Delegates to createZEK, so an empty argument also falls back to the zmk field there.
		return createZEK(tmkByLMK);
	}

	@Override
	public KeyInfo createTMK() {
		// Passes the zmk field; createZMK then throws IllegalArgumentException when zmk is null or
		// empty.
		return createTMK(zmk);
	}

	@Override
	public KeyInfo createTMK(String zmkByLMK) {
		return createZMK(zmkByLMK);
	}

	@Override
	public KeyInfo createTPK(String tmkByLMK) {
		// Delegates to createZPK, including its fallback to the zmk field.
		return createZPK(tmkByLMK);
	}

	@Override
	public String genMac(byte[] data, String keyByLMK) {
		// The byte form always uses the ECB scheme of genMacEcb.
		return genMacEcb(data, keyByLMK);
	}

	@Override
	public String genMac(String data, String keyByLMK) {
		// The text is first turned into bytes with StringUtil.ascStringToBCD, the same helper
		// genMacEcb applies to the MAC strings returned by the module.
		byte[] macData = StringUtil.ascStringToBCD(data);
		return genMac(macData, keyByLMK);
	}

	@Override
	public String genMac919(byte[] data, String keyByLMK) {
		// 不支持空数据的MAC
		if (ArrayUtil.isEmpty(data)) {
			return null;
		}

		try {
			// MS request: key scheme 0, padding mode 1, key type 1 with the first 32 key
			// characters, then the length from ShortUtil.toHexString and the data as hex text, two
			// characters per byte. The reply's 16 characters after the return code are the MAC.
			Buffer sendBuf = BufferUtils.dynamicBuffer(100); // 动态缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("MS"); // 指令码
			sendBuf.writeString("0"); // 密钥方案
			sendBuf.writeString("1"); // 填充模式
			sendBuf.writeString("1"); // 密钥类型
			sendBuf.writeString("1"); // 加解密模式：分组
			sendBuf.writeString(StringUtil.left(keyByLMK, 32)); // 密钥
			sendBuf.writeString(ShortUtil.toHexString(data.length)); // 数据长度
			sendBuf.writeString(HexDump.toHexString(data)); // 数据

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			String mac = recvBuf.readString(16); // MAC值
			return mac;
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	@Override
	public String genMac99(byte[] data, String keyByLMK) {
		// 不支持空数据的MAC
		if (ArrayUtil.isEmpty(data)) {
			return null;
		}

		try {
			// Differs from genMac919 only in key type 0 and in sending just the first 16
			// characters of the key.
			Buffer sendBuf = BufferUtils.dynamicBuffer(100); // 动态缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("MS"); // 指令码
			sendBuf.writeString("0"); // 密钥方案
			sendBuf.writeString("1"); // 填充模式
			sendBuf.writeString("0"); // 密钥类型
			sendBuf.writeString("1"); // 加解密模式：分组
			sendBuf.writeString(StringUtil.left(keyByLMK, 16)); // 密钥
			sendBuf.writeString(ShortUtil.toHexString(data.length)); // 数据长度
			sendBuf.writeString(HexDump.toHexString(data)); // 数据

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			String mac = recvBuf.readString(16); // MAC值
			return mac;
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	@Override
	public String genMacEcb(byte[] data, String keyByLMK) {

		// 不支持空数据的MAC
		if (ArrayUtil.isEmpty(data)) {
			return null;
		}

		// 进行异或
		byte[] xorResult = EcbMac.xorForMac(data);

		// 得出分量
		String left = StringUtil.hexDump(xorResult, 0, 4);
		// left and right are StringUtil.hexDump renderings of bytes 0 to 3 and 4 to 7 of the
		// folded block. Their text characters, not the raw bytes, are what genMac99 encrypts and
		// what gets XORed below.
		String right = StringUtil.hexDump(xorResult, 4, 4);

		// 用左半4bytes计算DES得到一个8字节密文
		String leftDes = genMac99(left.getBytes(), keyByLMK);

		// 将这个8字节密文与右半8字节异或
		byte[] leftDesBytes = StringUtil.ascStringToBCD(leftDes);
		byte[] rightBuffer = right.getBytes();

		// The loop length comes from the decoded first ciphertext, so rightBuffer must have at
		// least that many bytes. Each byte of the right-half text is XORed in place before the
		// second genMac99 call.
		for (int i = 0; i < leftDesBytes.length; i++) {
			rightBuffer[i] ^= leftDesBytes[i];
		}

		// 用这个结果再做一次DES变换得到另一个8个字节密文
		String rightDes = genMac99(rightBuffer, keyByLMK);

		// 取这个8字节密文的左半4字节作为mac的值
		byte[] rigthDesBytes = StringUtil.ascStringToBCD(rightDes);
		// Only the first 4 bytes of the second ciphertext make up the result; they are rendered
		// with hexDump and then taken through StringUtil.bcdToASCString for 8 characters.
		return StringUtil.bcdToASCString(StringUtil.hexDump(rigthDesBytes, 0, 4).getBytes(), 0, 8);
	}

	@Override
	public String genMacEncryptXor(byte[] data, String keyByLMK) {
		// Data is folded with ArrayUtil.xorPer8Bytes before the module sees it. A key of 32 or
		// more characters whose characters 16 to 31 are all zero, like the padded ciphers from
		// createTAK, goes to genMac99. Any other such key goes to genMac919, and a shorter or null
		// key goes to genMac99, since StringUtils.length gives 0 for null.
		byte[] buf = ArrayUtil.xorPer8Bytes(data);
		if (StringUtils.length(keyByLMK) >= 32) {
			String sub = StringUtils.substring(keyByLMK, 16, 32);
			if ("0000000000000000".equals(sub)) {
				return genMac99(buf, keyByLMK);
			} else {
				return genMac919(buf, keyByLMK);
			}
		} else {
			return genMac99(buf, keyByLMK);
		}

	}

	@Override
	public boolean verifyMac(byte[] data, byte[] mac, String keyByLMK) {
		// Recomputes the MAC with the ECB scheme of genMac and compares it, ignoring case, with
		// the hex text of the supplied bytes.
		String macByHsm = genMac(data, keyByLMK);
		String macByPar = HexDump.toHexString(mac);
		return StringUtils.equalsIgnoreCase(macByHsm, macByPar);
	}

	@Override
	public boolean verifyMac(String data, String mac, String keyByLMK) {
		// The supplied MAC string is compared as given, ignoring case, against the ECB result for
		// the converted data.
		String macByHsm = genMac(data, keyByLMK);
		String macByPar = mac;
		return StringUtils.equalsIgnoreCase(macByHsm, macByPar);
	}

	@Override
	public String decryptPin(String keyByLMK, String pinData, String cardno) {
		throw new NotImplementedException();
	}

	@Override
	public String encryptPin(String keyByLMK, String pin, String pan) {
		throw new NotImplementedException();
	}

	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String pan) {
		throw new NotImplementedException();
	}

	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut) {
		throw new NotImplementedException();
	}

	@Override
	public byte[] encryptData(String keyByLMK, byte[] data, String algFlag) {
		// 不支持空数据
		if (ArrayUtil.isEmpty(data)) {
			return null;
		}

		try {
			// E0 request: flag 0 selects encryption here and 1 in decryptData, which is otherwise
			// identical. The key goes with an X prefix (its first 32 characters), and the data
			// goes as hex text.
			Buffer sendBuf = BufferUtils.dynamicBuffer(100); // 动态缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("E0"); // 指令码
			sendBuf.writeString("0"); // 密钥方案
			sendBuf.writeString("0"); // 加解密标识：加密
			sendBuf.writeString("1"); // 模式标识
			sendBuf.writeString("0"); // 填充模式
			sendBuf.writeString("X" + StringUtil.left(keyByLMK, 32)); // 密钥
			sendBuf.writeString("1"); // 解析标识
			sendBuf.writeString("1"); // 加解密模式：分组
			sendBuf.writeString("0"); // 处理模式
			sendBuf.writeString("0000"); // CFB/OFB 中的移位位数
			sendBuf.writeString("0"); // 初始向量
			// The length field is three characters, because the first character of ShortUtil's hex
			// text is dropped. With a four-character rendering, 16 bytes would be sent as 010, and
			// three hex digits reach at most FFF, or 4095 bytes.
			String dataLen = ShortUtil.toHexString(data.length).substring(1, 4);
			String dataStr = HexDump.toHexString(data);
			sendBuf.writeString(dataLen); // 数据长度
			sendBuf.writeString(dataStr); // 数据

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}
			recvBuf.readString(1); // 标识
			// After a one-character flag, the reply length is three hex digits counting bytes, and
			// twice that many characters are read because the output is hex text. For example, 010
			// means 16 bytes, read as 32 characters and decoded back to bytes.
			int len = IntegerUtil.fromHexString(recvBuf.readString(3));
			String out = recvBuf.readString(len * 2);
			return HexDump.toByteArray(out);
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	@Override
	public byte[] decryptData(String keyByLMK, byte[] data, String algFlag) {
		// 不支持空数据
		if (ArrayUtil.isEmpty(data)) {
			return null;
		}

		try {
			// Same request and reply layout as encryptData except for the encrypt/decrypt flag.
			Buffer sendBuf = BufferUtils.dynamicBuffer(100); // 动态缓冲区
			sendBuf.writeString(header); // 密钥区
			sendBuf.writeString("E0"); // 指令码
			sendBuf.writeString("0"); // 密钥方案
			sendBuf.writeString("1"); // 加解密标识：解密
			sendBuf.writeString("1"); // 模式标识
			sendBuf.writeString("0"); // 填充模式
			sendBuf.writeString("X" + StringUtil.left(keyByLMK, 32)); // 密钥
			sendBuf.writeString("1"); // 解析标识
			sendBuf.writeString("1"); // 加解密模式：分组
			sendBuf.writeString("0"); // 处理模式
			sendBuf.writeString("0000"); // CFB/OFB 中的移位位数
			sendBuf.writeString("0"); // 初始向量
			String dataLen = ShortUtil.toHexString(data.length).substring(1, 4);
			String dataStr = HexDump.toHexString(data);
			sendBuf.writeString(dataLen); // 数据长度
			sendBuf.writeString(dataStr); // 数据

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}
			recvBuf.readString(1); // 标识
			int len = IntegerUtil.fromHexString(recvBuf.readString(3));
			String out = recvBuf.readString(len * 2);
			return HexDump.toByteArray(out);
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}

	}

	@Override
	public KeyPair generateKeyPair(int keysize) {

		try {
			// EI request, sent without header: mode 2, the key size as decimal text such as 1024,
			// and public key encoding 01.
			Buffer sendBuf = BufferUtils.buffer(50); // 缓冲区
			sendBuf.writeString("EI"); // 指令码
			sendBuf.writeString("2"); // 模式标识
			sendBuf.writeString(String.valueOf(keysize)); // 密钥长度
			sendBuf.writeString("01"); // 公钥编码

			byte[] send = sendBuf.data();
			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);
			recvBuf.readString(2); // 指令码
			String ret = recvBuf.readString(2);
			if (!RET_OK.equals(ret)) {
				throw new HsmCmdFailException(ret, getErrorMsg(ret));
			}

			// 解析DER编码的公钥：外层SEQUENCE
			recvBuf.readUnsignedByte();
			// The public key comes back DER-encoded. After the outer SEQUENCE tag, a length byte
			// of 0x81 means one more length byte follows; any other value is read as if two length
			// bytes followed. The length itself is discarded, since the fields are read in order.
			if (recvBuf.readUnsignedByte() == 0x81) {// 长度
				recvBuf.readUnsignedByte();
			} else {
				recvBuf.readUnsignedShort();
			}

			// 模数
			recvBuf.readUnsignedByte();
			int nLen = 0;
			// The modulus INTEGER uses the same length rule. A 1024-bit modulus with its leading
			// zero byte is 129 bytes, encoded 81 81, while a 2048-bit one is 257 bytes, encoded 82
			// 01 01.
			if (recvBuf.readUnsignedByte() == 0x81) {// 长度
				nLen = recvBuf.readUnsignedByte();
			} else {
				nLen = recvBuf.readUnsignedShort();
			}
			byte[] n = recvBuf.readBytes(nLen);
			// 公钥指数
			recvBuf.readUnsignedByte();
			// The exponent is read with a single length byte; 65537, for example, is the three
			// bytes 01 00 01.
			int eLen = recvBuf.readUnsignedByte();
			byte[] e = recvBuf.readBytes(eLen);

			// BigInteger reads two's-complement bytes, so the leading zero that DER puts before a
			// modulus whose top bit is set keeps the value positive.
			BigInteger modulus = new BigInteger(n);
			BigInteger publicExponent = new BigInteger(e);

			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

			// getEncoded on a JCA RSA public key yields the X.509 SubjectPublicKeyInfo DER, and
			// that, not the bare sequence the module sent, is returned as hex.
			byte[] pub = publicKey.getEncoded();

			// The private key follows as four decimal digits of byte length and then that many
			// bytes; for example, 0608 means 608 bytes, which are returned hex-encoded.
			int priLen = Integer.parseInt(recvBuf.readString(4));
			byte[] pri = recvBuf.readBytes(priLen);

			KeyPair kp = new KeyPair();
			kp.setPrivateKey(HexDump.toHexString(pri));
			kp.setPublicKey(HexDump.toHexString(pub));

			return kp;
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成密钥对失败", e);
		}
	}

}
