/*
 * Drives an SJL05 hardware security module over TCP. Each HSM operation builds a binary request in
 * a Buffer that starts with a command code written from a hex string, sends it through sendAndRecv
 * on a fresh socket, and parses the reply. The first reply byte must equal RET_OK; otherwise the
 * next byte becomes an error code that getErrorMsg turns into an HsmCmdFailException. Key
 * generation asks the HSM for a key under the LMK and then calls convertKeyToZMK to get the same
 * key under a ZMK. hsmInfo must be set before any call, and the shared zmk property is used when a
 * caller supplies no ZMK.
 */
package com.lornelix.commons.hsm.wst;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.hsm.HsmCmdFailException;
import com.lornelix.commons.hsm.HsmException;
import com.lornelix.commons.hsm.HsmInfo;
import com.lornelix.commons.hsm.HsmManagerAdapter;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;
import com.lornelix.commons.util.TcpUtil;

import java.net.Socket;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * SJL05加密机管理器实现类
 * </p>
 * <pre>
 * HSM的主机名或IP地址,端口号和超时时间均通过hsmInfo对象获取
 * 未指定ZMK时使用zmk属性
 * </pre>
 */
public class Sjl05HsmManager extends HsmManagerAdapter {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Holds the localized texts that getErrorMsg resolves from HSM error codes.
	 */
	protected final StringManager sm = StringManager.getManager(Sjl05HsmManager.class);

	/**
	 * 返回码类型:正常
	 */
	private static final char RET_OK = 'A';
	/**
	 * 密钥类型:主密钥
	 */
	private static final int KEY_TYPE_MK = 1;
	/**
	 * 密钥类型:PIK(终端或帐户对应的PIN加密密钥)
	 */
	private static final int KEY_TYPE_PIK = 17;
	/**
	 * 密钥类型:MAK(终端或帐户对应的MAC算法密钥)
	 */
	private static final int KEY_TYPE_MAK = 18;
	/**
	 * 密钥类型:DEK(终端或帐户对应的数据加密密钥)
	 */
	private static final int KEY_TYPE_DEK = 19;

	/**
	 * Each *_ASC_LEN counts hex characters, two per byte of the matching *_BCD_LEN. So 32
	 * characters hold a 16-byte key and 16 hold an 8-byte check value, and KEY_BCD_LEN/2 or
	 * KEY_ASC_LEN/2 is used wherever an 8-byte key is meant.
	 */
	private static int KEY_ASC_LEN = 32;
	private static int KEY_BCD_LEN = 16;
	private static int CV_ASC_LEN = 16;
	private static int CV_BCD_LEN = 8;
	private static int MAC_BCD_LEN = 8;
	private static int PINBLOCK_BCD_LEN = 8;
	
	/**
	 * 加密机相关信息
	 */
	private HsmInfo hsmInfo;

	/**
	 * zmk
	 */
	private String zmk;

	/**
	 * Must be called before any HSM operation, because sendAndRecv reads the address, port and
	 * timeout from this object on every call.
	 */
	public void setHsmInfo(HsmInfo hsmInfo) {
		this.hsmInfo = hsmInfo;
	}

	/**
	 * ZMK under the LMK that is used by the two-argument convert methods, by createTMK(), and by
	 * createZMK, createZAK, createZEK and createZPK when they are given an empty ZMK.
	 */
	public void setZmk(String zmk) {
		this.zmk = zmk;
	}

	/**
	 * 获取错误信息
	 */
	private String getErrorMsg(final String code) {
		// Code "15", for example, looks up "sjl05.err.15". A message that is found gets "[15]" put
		// in front of it; otherwise the generic unknown-code text is formatted with the code.
		String idString = "sjl05.err."+code;
		String msgString = sm.getString(idString);
		if(StringUtils.isNotEmpty(msgString)) {
			msgString = "["+code+"]"+msgString;
		} else {
			msgString = sm.getString("sjl05.err.unknown", code);
		}
		return msgString;
	}
	
	/**
	 * 与加密机通信
	 * 
	 * @param send
	 *            发送报文
	 * @return 接收到的报文
	 * @throws Exception
	 */
	private byte[] sendAndRecv(final byte[] send) throws Exception {
		// Opens a new connection for every command and closes it on every path, so no socket is
		// kept or shared between calls.
		Socket socket = null;
		try {
			/**
			 * 建立Socket
			 */
			String host = hsmInfo.getAddress();
			int port = hsmInfo.getPort();
			int timeout = hsmInfo.getTimeout();
			// The connect step uses a fixed limit of 5000, while hsmInfo's timeout is applied
			// afterwards only as the read timeout. A slow reply therefore surfaces as a receive
			// failure, not a connect failure.
			socket = TcpUtil.connect(host, port, 5000);
			socket.setSoTimeout(timeout);
		} catch (Exception e) {
			TcpUtil.close(socket);
			// The underlying connection exception is not attached as a cause, so only this message
			// reaches the caller.
			throw new HsmException("连接加密机失败");
		}

		byte[] recv = null;
		try {
			// Request and reply are framed by the paired TcpUtil length helpers. Any send or
			// receive exception is wrapped with the receive-failure message, and finally still
			// closes the socket.
			TcpUtil.sendWithBigEndianShortIntLength(socket, send);

			recv = TcpUtil.recvByBigEndianShortIntLength(socket);
		} catch (Exception e) {
			throw new HsmException("接收加密机响应报文失败", e);
		} finally {
			TcpUtil.close(socket);
		}
		return recv;
	}

	/**
	 * Command D102 re-enciphers a key from the given ZMK to the LMK. keyByZMK is hex text holding
	 * the key followed by its check value, and the result is the key under the LMK with its check
	 * value, as read from the reply.
	 */
	@Override
	public String convertKeyToLMK(final String zmkByLmk, final String keyByZMK, final String keyType) {
		try {
			Buffer sendBuf = BufferUtils.buffer(100);

			// 指令
			sendBuf.writeHexDump("D102");

			// ZMK长度
			int wKeyLen = KEY_BCD_LEN;
			// The key length is inferred from the text: up to 32 characters means an 8-byte key,
			// and anything longer means 16 bytes.
			if (StringUtils.length(keyByZMK) <= KEY_ASC_LEN) {
				wKeyLen = KEY_BCD_LEN / 2;
			}
			// The fields after this follow in a fixed order. keyType is parsed as hex, so "11"
			// becomes 17, the KEY_TYPE_PIK value; a non-hex keyType raises NumberFormatException,
			// which the last catch wraps in HsmException.
			sendBuf.writeByte(wKeyLen);

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN);

			// ZMK方案标识
			sendBuf.writeHexDump("FFFF");

			// 密钥类型码
			sendBuf.writeByte(Integer.parseInt(keyType, 16));

			// ZMK
			sendBuf.writeHexDump(StringUtils.left(zmkByLmk, KEY_ASC_LEN));

			// 加密密钥密文
			sendBuf.writeHexDump(StringUtils.left(keyByZMK, KEY_ASC_LEN));

			// 校验方法
			sendBuf.writeByte(CV_BCD_LEN);

			// 密钥校验码
			String chk = StringUtils.mid(keyByZMK, wKeyLen * 2, CV_ASC_LEN);
			// The check value starts right after the key. For a 48-character input, wKeyLen is 16
			// and the value is characters 32 to 47; for a 32-character input, wKeyLen is 8 and it
			// is characters 16 to 31.
			sendBuf.writeHexDump(chk);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				// The unsigned first byte is compared with the char 'A', that is 65. On any other
				// value, the following byte is read as the error code.
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 密文密钥及其校验值
			String value = recvBuf.readHexDump(CV_BCD_LEN + keyLen);
			// Reads CV_BCD_LEN plus keyLen bytes as hex. keyLen 16 gives 24 bytes, or 48
			// characters: the key followed by its 8-byte check value.
			return value;
		} catch(HsmException e) {
			// An HsmException is rethrown unchanged; anything else, such as a parse or buffer
			// error, is wrapped with a generic message.
			throw e;
		} catch (Exception e) {
			throw new HsmException("密钥转加密失败", e);
		}

	}

	@Override
	public String convertKeyToLMK(final String keyByZMK,final String keyType) {
		// Depends on setZmk having been called, since the zmk property is passed on as the ZMK.
		return convertKeyToLMK(this.zmk, keyByZMK, keyType);
	}

	/**
	 * Command D104 is the reverse of convertKeyToLMK: it turns a key plus check value under the
	 * LMK into one under the given ZMK. It uses the same length inference and the same reply
	 * layout.
	 */
	@Override
	public String convertKeyToZMK(final String zmkByLmk, final String keyByLMK, final String keyType) {
		try {
			Buffer sendBuf = BufferUtils.buffer(100);

			// 指令
			sendBuf.writeHexDump("D104");

			// ZMK长度
			int wKeyLen = KEY_BCD_LEN;
			// Here exactly wKeyLen*2 characters of the key are sent. A 32-character input
			// therefore sends 16 key characters and then its last 16 as the check value.
			if (StringUtils.length(keyByLMK) <= KEY_ASC_LEN) {
				wKeyLen = KEY_BCD_LEN / 2;
			}
			sendBuf.writeByte(wKeyLen);

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN);

			// ZMK方案标识
			sendBuf.writeHexDump("FFFF");

			// 密钥类型码
			sendBuf.writeByte(Integer.parseInt(keyType, 16));

			// ZMK
			sendBuf.writeHexDump(StringUtils.left(zmkByLmk, KEY_ASC_LEN));

			// 加密密钥密文
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, wKeyLen * 2));

			// 校验方法
			sendBuf.writeByte(CV_BCD_LEN);

			// 密钥校验码
			String chk = StringUtils.mid(keyByLMK, wKeyLen * 2, CV_ASC_LEN);
			sendBuf.writeHexDump(chk);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 密文密钥及其校验值
			String value = recvBuf.readHexDump(CV_BCD_LEN + keyLen);
			return value;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("密钥转加密失败", e);
		}
	}

	@Override
	public String convertKeyToZMK(final String keyByLMK,final String keyType) {
		// Uses the zmk property as the target ZMK.
		return convertKeyToZMK(this.zmk, keyByLMK, keyType);
	}

	/**
	 * 生成ZMK
	 */
	@Override
	public KeyInfo createZMK(final String zmkByLMK) {
		// An empty argument falls back to the zmk property by recursion. If that is empty too,
		// IllegalArgumentException is thrown before any HSM contact and is not wrapped.
		if(StringUtils.isEmpty(zmkByLMK)) {
			if(StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}
			return createZMK(zmk);
		}
		try {
			// Command D106 asks the HSM to generate a 16-byte key of type KEY_TYPE_MK, returned
			// under the LMK with its check value.
			Buffer sendBuf = BufferUtils.buffer(50);

			// 指令
			sendBuf.writeHexDump("D106");

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥类型码
			sendBuf.writeByte(KEY_TYPE_MK);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 密文密钥及其校验值
			String keyByLmk = recvBuf.readHexDump(CV_BCD_LEN + keyLen);

			// The new key is then re-enciphered under zmkByLMK through convertKeyToZMK, which
			// needs the type as hex text. Each generation therefore costs two HSM round trips on
			// two connections, and a failure in the second step discards the first result.
			String keyType = HexDump.toHexString((byte) KEY_TYPE_MK);
			String keyByZmk = convertKeyToZMK(zmkByLMK, keyByLmk, keyType);

			// The result carries both forms of the same key: under the LMK and under the ZMK.
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk);
			keyInfo.setCipherByZMK(keyByZmk);

			return keyInfo;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成主密钥失败", e);
		}
	}

	/**
	 * 生成MAK
	 */
	@Override
	public KeyInfo createZAK(final String zmkByLMK) {
		// Same flow as createZMK, including the zmk fallback, but the generated key has type
		// KEY_TYPE_MAK.
		if(StringUtils.isEmpty(zmkByLMK)) {
			if(StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}
			return createZAK(zmk);
		}
		try {
			Buffer sendBuf = BufferUtils.buffer(50);

			// 指令
			sendBuf.writeHexDump("D106");

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥类型码
			sendBuf.writeByte(KEY_TYPE_MAK);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 密文密钥及其校验值
			String keyByLmk = recvBuf.readHexDump(CV_BCD_LEN + keyLen);

			String keyType = HexDump.toHexString((byte) KEY_TYPE_MAK);
			String keyByZmk = convertKeyToZMK(zmkByLMK, keyByLmk, keyType);

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk);
			keyInfo.setCipherByZMK(keyByZmk);

			return keyInfo;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成MAK失败", e);
		}

	}

	/**
	 * 生成DEK
	 */
	@Override
	public KeyInfo createZEK(final String zmkByLMK) {
		// Same flow as createZMK, including the zmk fallback, but the generated key has type
		// KEY_TYPE_DEK.
		if(StringUtils.isEmpty(zmkByLMK)) {
			if(StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}
			return createZEK(zmk);
		}
		try {
			Buffer sendBuf = BufferUtils.buffer(50);

			// 指令
			sendBuf.writeHexDump("D106");

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥类型码
			sendBuf.writeByte(KEY_TYPE_DEK);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 得到密文密钥及其校验值
			String keyByLmk = recvBuf.readHexDump(CV_BCD_LEN + keyLen);

			String keyType = HexDump.toHexString((byte) KEY_TYPE_DEK);
			String keyByZmk = convertKeyToZMK(zmkByLMK, keyByLmk, keyType);

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk);
			keyInfo.setCipherByZMK(keyByZmk);

			return keyInfo;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成DEK失败", e);
		}

	}

	/**
	 * 生成PIK
	 */
	@Override
	public KeyInfo createZPK(final String zmkByLMK) {
		// Same flow as createZMK, including the zmk fallback, but the generated key has type
		// KEY_TYPE_PIK.
		if(StringUtils.isEmpty(zmkByLMK)) {
			if(StringUtils.isEmpty(zmk)) {
				throw new IllegalArgumentException("NO ZMK!!!");
			}
			return createZPK(zmk);
		}
		try {
			Buffer sendBuf = BufferUtils.buffer(50);

			// 指令
			sendBuf.writeHexDump("D106");

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥类型码
			sendBuf.writeByte(KEY_TYPE_PIK);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 密文密钥及其校验值
			String keyByLmk = recvBuf.readHexDump(CV_BCD_LEN + keyLen);

			String keyType = HexDump.toHexString((byte) KEY_TYPE_PIK);
			String keyByZmk = convertKeyToZMK(zmkByLMK, keyByLmk, keyType);

			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk);
			keyInfo.setCipherByZMK(keyByZmk);

			return keyInfo;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成PIK失败", e);
		}

	}

	/**
	 * 生成TAK
	 */
	@Override
	public KeyInfo createTAK(final String tmkByLMK) {
		// Unlike createZAK, an empty tmkByLMK is not replaced by the zmk property. The length flag
		// KEY_BCD_LEN/2 asks the HSM for an 8-byte MAK.
		try {
			Buffer sendBuf = BufferUtils.buffer(50);

			// 指令
			sendBuf.writeHexDump("D106");

			// 密钥长度标志
			sendBuf.writeByte(KEY_BCD_LEN/2);

			// 密钥类型码
			sendBuf.writeByte(KEY_TYPE_MAK);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// 密钥字节长度
			int keyLen = recvBuf.readUnsignedByte();

			// 密文密钥及其校验值
			String keyByLmk = recvBuf.readHexDump(CV_BCD_LEN + keyLen);

			String keyType = HexDump.toHexString((byte) KEY_TYPE_MAK);
			// With a 32-character key, convertKeyToZMK picks wKeyLen 8, so 16 key characters and a
			// 16-character check value are sent.
			String keyByZmk = convertKeyToZMK(tmkByLMK, keyByLmk, keyType);

			// Each cipher is rebuilt as its first 16 characters, sixteen '0' characters, then its
			// last 16, the check value. A 32-character string thus becomes 48 characters, the same
			// shape as the 16-byte keys from the other create methods.
			keyByLmk = StringUtils.left(keyByLmk, KEY_ASC_LEN/2)+"0000000000000000"+StringUtils.right(keyByLmk, CV_ASC_LEN);
			keyByZmk = StringUtils.left(keyByZmk, KEY_ASC_LEN/2)+"0000000000000000"+StringUtils.right(keyByZmk, CV_ASC_LEN);
			
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setCipherByLMK(keyByLmk);
			keyInfo.setCipherByZMK(keyByZmk);

			return keyInfo;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("生成MAK失败", e);
		}

	}

	/**
	 * 生成TDK
	 */
	@Override
	public KeyInfo createTDK(final String tmkByLMK) {
		// Generated exactly as createZEK, with tmkByLMK in the ZMK role, including its fallback to
		// the zmk property.
		return createZEK(tmkByLMK);
	}

	/**
	 * 生成ZMK或者TMK
	 */
	@Override
	public KeyInfo createTMK() {
		// Uses the zmk property, so if it is empty the call ends in IllegalArgumentException from
		// createZMK.
		return createTMK(zmk);
	}

	/**
	 * 生成ZMK或者TMK
	 */
	@Override
	public KeyInfo createTMK(final String zmkByLMK) {
		// TMKs and ZMKs are generated the same way, as KEY_TYPE_MK keys.
		return createZMK(zmkByLMK);
	}

	/**
	 * 生成TPK
	 */
	@Override
	public KeyInfo createTPK(final String tmkByLMK) {
		// Generated exactly as createZPK, with tmkByLMK in the ZMK role.
		return createZPK(tmkByLMK);
	}
	
	/**
	 * 生成MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param keyByLMK
	 *            密文密钥
	 * @return MAC
	 */
	@Override
	public String genMac(final byte[] data, final String keyByLMK) {
		// The default MAC is the mode-4 variant, and both verifyMac methods compare against its
		// output.
		return genMacEcb(data, keyByLMK);
	}
	
	@Override
	public String genMac(final String data, final String keyByLMK) {
		// The text is first converted with StringUtil.ascStringToBCD, and the resulting bytes are
		// what the MAC covers.
		byte[] macData = StringUtil.ascStringToBCD(data);
		return genMac(macData, keyByLMK);
	}
	
	/**
	 * 生成MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param keyByLMK
	 *            密文密钥
	 * @return MAC
	 */
	@Override
	public String genMac919(final byte[] data, final String keyByLMK) {
		// Command D132 with MAC mode 3 and the full 32-character, 16-byte key. The request ends
		// with eight zero bytes as the initial block, then the data length and the data.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D132");

			// MAC模式
			sendBuf.writeByte(3);

			// 密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN));

			// 初始算法块
			sendBuf.writeBytes(new byte[8]);

			// 数据项
			sendBuf.writeShort(data.length);
			// The length goes out through writeShort, so the data must fit a short length field;
			// an empty array sends length 0 and no data.
			sendBuf.writeBytes(data);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// MAC
			String mac = recvBuf.readHexDump(MAC_BCD_LEN);

			// The MAC is the next 8 bytes of the reply, returned as 16 hex characters.
			return mac;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	/**
	 * 生成MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param keyByLMK
	 *            密文密钥
	 * @return MAC
	 */
	@Override
	public String genMac99(final byte[] data, final String keyByLMK) {
		// Same request as genMac919 but with MAC mode 2. The key length byte is 8, and only the
		// first 16 hex characters of keyByLMK are sent.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D132");

			// MAC模式
			sendBuf.writeByte(2);

			// 密钥长度
			sendBuf.writeByte(KEY_BCD_LEN/2);

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN/2));

			// 初始算法块
			sendBuf.writeBytes(new byte[8]);

			// 数据项
			sendBuf.writeShort(data.length);
			sendBuf.writeBytes(data);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// MAC
			String mac = recvBuf.readHexDump(MAC_BCD_LEN);

			return mac;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	/**
	 * 生成MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param keyByLMK
	 *            密文密钥
	 * @return MAC
	 */
	@Override
	public String genMacEcb(final byte[] data, final String keyByLMK) {
		// Mode 4, with the same 8-byte key handling as genMac99.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D132");

			// MAC模式
			sendBuf.writeByte(4);

			// 密钥长度
			sendBuf.writeByte(KEY_BCD_LEN/2);

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN/2));

			// 初始算法块
			sendBuf.writeBytes(new byte[8]);

			// 数据项
			sendBuf.writeShort(data.length);
			sendBuf.writeBytes(data);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// MAC
			String mac = recvBuf.readHexDump(MAC_BCD_LEN);
			// The 16-character hex MAC is hex-encoded again through its character bytes. With an
			// ASCII-compatible default charset, a MAC starting "1A2B" becomes "31413242", giving
			// 32 characters.
			mac = HexDump.toHexString(mac.getBytes());

			// Keeping 16 characters leaves the hex codes of the first 8 MAC characters, and this
			// string is what genMac and verifyMac see.
			mac = StringUtils.left(mac, MAC_BCD_LEN*2);
			
			return mac;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	/**
	 * 生成MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param keyByLMK
	 *            密文密钥
	 * @return MAC
	 */
	@Override
	public String genMacEncryptXor(final byte[] data,
			final String keyByLMK) {
		// Mode 1, with the full 16-byte key as in genMac919.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D132");

			// MAC模式
			sendBuf.writeByte(1);

			// 密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN));

			// 初始算法块
			sendBuf.writeBytes(new byte[8]);

			// 数据项
			sendBuf.writeShort(data.length);
			sendBuf.writeBytes(data);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {
				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// MAC
			String mac = recvBuf.readHexDump(MAC_BCD_LEN);

			return mac;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("计算MAC失败", e);
		}
	}

	/**
	 * 验证MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param mac
	 *            MAC
	 * @param keyByLMK
	 *            密文密钥
	 * @return 如果验证通过,返回true,否则返回false
	 */
	@Override
	public boolean verifyMac(final byte[] data, final byte[] mac,
			final String keyByLMK) {
		// The MAC is recomputed on the HSM through genMac, the mode-4 path, and compared
		// case-insensitively with the hex form of mac. So mac must hex-encode to the same form
		// genMacEcb returns.
		String macByHsm = genMac(data, keyByLMK);
		String macByPar = HexDump.toHexString(mac);
		return StringUtils.equalsIgnoreCase(macByHsm, macByPar);
	}

	/**
	 * 验证MAC
	 * 
	 * @param data
	 *            MAC数据项
	 * @param mac
	 *            MAC
	 * @param keyByLMK
	 *            密文密钥
	 * @return 如果验证通过,返回true,否则返回false
	 */
	@Override
	public boolean verifyMac(final String data, final String mac,
			final String keyByLMK) {
		// The supplied string is compared as is, so it must match genMac's output form; data goes
		// through ascStringToBCD inside genMac.
		String macByHsm = genMac(data, keyByLMK);
		String macByPar = mac;
		return StringUtils.equalsIgnoreCase(macByHsm, macByPar);
	}
	
	@Override
	public String decryptPin(final String keyByLMK, final String pinData, final String cardno) {
		// Command D126 sends a 16-byte key, PIN block format 1, the PIN block as hex, and the
		// account number as plain text.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D126");

			// 密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN));

			// PIN块格式
			sendBuf.writeByte(1);

			// PINBLOCK
			sendBuf.writeHexDump(pinData);

			// ACCOUNT
			sendBuf.writeString(cardno);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {

				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// The reply gives the PIN length in one byte, then that many characters of clear PIN.
			int len = recvBuf.readUnsignedByte();

			String pin = recvBuf.readString(len);

			return pin;

		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("解密PIN失败", e);
		}
	}

	@Override
	public String encryptPin(final String keyByLMK, final String pin, final String pan) {
		// Command D122. pin.length() is written as a single byte before the PIN, so a null pin
		// raises NullPointerException, which the last catch wraps in HsmException.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D122");

			// 密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN));

			// PIN块格式
			sendBuf.writeByte(1);

			// PIN长度
			sendBuf.writeByte(pin.length());
			 
			// PIN
			sendBuf.writeString(pin);

			// PAN
			sendBuf.writeString(pan);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {

				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// PIN BLOCK
			String pinBlock = recvBuf.readHexDump(PINBLOCK_BCD_LEN);

			// The PIN block is 8 bytes of the reply, returned as 16 hex characters.
			return pinBlock;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("加密PIN失败", e);
		}
	}

	@Override
	public String convertPin(final String keyIn, final String keyOut, final String pinBlock,
			final String pan) {
		// Command D124 moves a PIN block from keyIn to keyOut, both 16-byte keys, with format 1 on
		// both sides. The same pan is sent for input and output, each one followed by ";".
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D124");

			// 输入密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 输入密钥
			sendBuf.writeHexDump(StringUtils.left(keyIn, KEY_ASC_LEN));

			// 输出密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 输出密钥
			sendBuf.writeHexDump(StringUtils.left(keyOut, KEY_ASC_LEN));

			// 输入块格式
			sendBuf.writeByte(1);

			// 输出块格式
			sendBuf.writeByte(1);

			// PIN块
			sendBuf.writeHexDump(pinBlock);

			// 输入PIN账号
			sendBuf.writeString(pan);

			// 校验伪码
			sendBuf.writeString(";");

			// 输出PIN账号
			sendBuf.writeString(pan);

			// 校验伪码
			sendBuf.writeString(";");

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {

				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			// The translated PIN block is the next 8 bytes of the reply, as 16 hex characters.
			String pinBlock2 = recvBuf.readHexDump(PINBLOCK_BCD_LEN);

			return pinBlock2;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("PIN转换失败", e);
		}
	}
	
	@Override
	public String convertPin(final String keyIn, final String keyOut, final String pinBlock,
			final String panIn, final String panOut) {
		// Same request as the four-argument overload, except that panIn and panOut are sent
		// separately, so the block can move to a different account number.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D124");

			// 输入密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 输入密钥
			sendBuf.writeHexDump(StringUtils.left(keyIn, KEY_ASC_LEN));

			// 输出密钥长度
			sendBuf.writeByte(KEY_BCD_LEN);

			// 输出密钥
			sendBuf.writeHexDump(StringUtils.left(keyOut, KEY_ASC_LEN));

			// 输入块格式
			sendBuf.writeByte(1);

			// 输出块格式
			sendBuf.writeByte(1);

			// PIN块
			sendBuf.writeHexDump(pinBlock);

			// 输入PIN账号
			sendBuf.writeString(panIn);

			// 校验伪码
			sendBuf.writeString(";");

			// 输出PIN账号
			sendBuf.writeString(panOut);

			// 校验伪码
			sendBuf.writeString(";");

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {

				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));
			}

			String pinBlock2 = recvBuf.readHexDump(PINBLOCK_BCD_LEN);

			return pinBlock2;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("PIN转换失败", e);
		}
	}

	@Override
	public byte[] encryptData(final String keyByLMK, final byte[] data, final String algFlag) {
		// Command D112. algFlag is parsed as hex into one byte, and the key is sent as up to 32
		// hex characters with no length byte before it, unlike the MAC and PIN commands.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D112");

			// 算法标志
			sendBuf.writeByte(Integer.parseInt(algFlag, 16));

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN));

			// 数据长度
			sendBuf.writeShort(data.length);

			// 数据
			sendBuf.writeBytes(data);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {

				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));

			}

			// 数据长度
			int len = recvBuf.readUnsignedShort();

			// The reply gives an unsigned short length, 0 to 65535, before these bytes, so the
			// result length is set by the HSM, not by the input.
			byte[] value = recvBuf.readBytes(len);

			return value;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("加密PIN失败", e);
		}
	}

	@Override
	public byte[] decryptData(final String keyByLMK, final byte[] data, final String algFlag) {
		// Command D114 uses the same request and reply layout as encryptData, with the key,
		// algFlag and data length in the same order.
		try {
			Buffer sendBuf = BufferUtils.buffer(1024);

			// 指令
			sendBuf.writeHexDump("D114");

			// 算法标志
			sendBuf.writeByte(Integer.parseInt(algFlag, 16));

			// 密钥
			sendBuf.writeHexDump(StringUtils.left(keyByLMK, KEY_ASC_LEN));

			// 数据长度
			sendBuf.writeShort(data.length);

			// 数据
			sendBuf.writeBytes(data);

			byte[] send = sendBuf.data();

			byte[] recv = sendAndRecv(send);

			Buffer recvBuf = BufferUtils.wrappedBuffer(recv);

			// 返回码 1字节
			if (recvBuf.readUnsignedByte() != RET_OK) {

				String code = recvBuf.readHexDump(1);
				throw new HsmCmdFailException(code, getErrorMsg(code));

			}

			// 数据长度
			int len = recvBuf.readUnsignedShort();

			byte[] value = recvBuf.readBytes(len);

			return value;
		} catch(HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("加密PIN失败", e);
		}
	}
	
}
