/*
 * Talks to an HSM over TCP. Most public methods build a fixed-layout text command, send it through
 * doCommand and cut fields out of the reply at fixed offsets. doCommand opens a new socket for
 * each call and sends the configured header, the command and its data behind a two-byte length. It
 * checks the reply's header, response command and "00" code, and returns only the payload after
 * them. Key generation goes through two A0 helpers, key translation through A6 and A8, PIN work
 * through BA, JG, JE, NG and CC, MACs through MS and MU, and data through E0.
 */
package com.lornelix.commons.hsm.keyou;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.crypto.EcbMac;
import com.lornelix.commons.hsm.HsmCmdFailException;
import com.lornelix.commons.hsm.HsmException;
import com.lornelix.commons.hsm.HsmInfo;
import com.lornelix.commons.hsm.HsmManagerAdapter;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.io.BlockingOutputStream;
import com.lornelix.commons.util.ArrayUtil;
import com.lornelix.commons.util.NetUtil;
import com.lornelix.commons.util.ShortUtil;
import com.lornelix.commons.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The length constants count characters, not bytes: a double-length key cipher is KEY_LEN = 32
 * characters, and every KeyInfo cipher built here carries a CV_LEN = 16 character check value
 * after the key, 48 in all.
 */
public class Sjl06eHsmManager extends HsmManagerAdapter {
	
	/**
	 * 密文校验值的长度
	 */
	private static final int CV_LEN = 16;
	
	/**
	 * 密文密钥的长度
	 */
	private static final int KEY_LEN = 32;

	/**
	 * 返回成功的响应码
	 */
	protected static final String RSP_CODE_SUCC = "00";
	/**
	 * 日志
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * 错误信息，通过错误代码获取错误名称
	 */
	protected final StringManager sm = StringManager.getManager(Sjl06eHsmManager.class);
	/**
	 * 指令头
	 */
	protected String header = "JWSJL06E";
	/**
	 * 指令头长度
	 */
	protected int headerLen = 8;
	/**
	 * 任务分区主密钥密文
	 */
	protected String zmk;
	/**
	 * 加密机配置信息
	 */
	protected HsmInfo hsmInfo;


	/**
	 * 构造方法
	 *
	 * @param zmk       任务分区主密钥
	 * @param header    指令头
	 * @param headerLen 指令头字节长度
	 * @param hsmInfo   加密机配置信息
	 */
	public Sjl06eHsmManager(String zmk, String header, int headerLen, HsmInfo hsmInfo) {
		// A null header is treated as empty, so headerLen must then be 0 or the check below
		// throws.
		if (header == null) header = "";
		// doCommand uses headerLen for its minimum reply size but cuts the reply header by the
		// header's encoded length, so this check is what ties the two together.
		if (StringUtil.byteLength(header) != headerLen) {
			throw new IllegalArgumentException("header & headerLen");
		}
		// zmk may be null here; createTMK() and createZMK with an empty argument fall back to it
		// and then fail with a length error.
		this.zmk = zmk;
		this.header = header;
		this.headerLen = headerLen;
		this.hsmInfo = hsmInfo;
	}


	/**
	 * 构造方法
	 *
	 * @param zmk     任务分区主密钥
	 * @param hsmInfo 加密机配置信息
	 */
	public Sjl06eHsmManager(String zmk, HsmInfo hsmInfo) {
		this(zmk, "JWSJL06E", 8, hsmInfo);
	}


	/**
	 * 获取错误信息
	 *
	 * @param cmdCode 通讯的指令代码
	 * @param msgId   返回的错误代码
	 * @return 错误信息
	 */
	protected String getErrorMsg(String cmdCode, String msgId) {
		// Lookup goes from most to least specific. For cmd "A0" and code "12" it tries
		// sjl06e.err.A0.12, then sjl06e.err.12, then sjl06e.err.unknown.
		String idString = "sjl06e.err." + cmdCode + "." + msgId;
		String msgString = sm.getString(idString);
		// A result that is empty or equal to the key itself counts as not found, so both forms of
		// a missing message fall through to the next key.
		if (StringUtil.isEmpty(msgString) || idString.equals(msgString)) {
			idString = "sjl06e.err." + msgId;
			msgString = sm.getString(idString);
		}
		if (StringUtil.isEmpty(msgString) || idString.equals(msgString)) {
			msgString = sm.getString("sjl06e.err.unknown");
		}
		// The raw code is kept in brackets ahead of the text, so callers still see it when only
		// the unknown message was found.
		return "[" + msgId + "]" + msgString;
	}

	/**
	 * 发送加密机指令
	 *
	 * @param cmd     指令代码
	 * @param rspCmd  期望的响应指令代码，为null时不校验
	 * @param cmdData 指令数据
	 * @return 返回报文数据
	 * @throws HsmException
	 */
	protected String doCommand(String cmd, String rspCmd, String cmdData) throws HsmException {

		// A null cmd is rejected before any socket is opened; a null rspCmd only turns off the
		// response-command check.
		if (cmd == null) {
			throw new HsmException("无效的指令");
		}

		Socket socket = null;
		String address = hsmInfo.getAddress();
		int port = hsmInfo.getPort();
		int timeout = hsmInfo.getTimeout();
		try {
			// With the default header, command "A0" and 39 data characters, this is 49 bytes in an
			// ASCII-compatible encoding.
			String cmdStr = header + cmd + cmdData;
			byte[] cmdBuffer = cmdStr.getBytes(hsmInfo.getEncoding());

			// Each call connects and disconnects on its own, so no connection state is kept
			// between commands; the one timeout bounds both the connect and each read.
			socket = NetUtil.createNoProxySocket();
			socket.connect(new InetSocketAddress(address, port), timeout);
			socket.setSoTimeout(timeout);
			InputStream in = new BlockingInputStream(socket.getInputStream());
			OutputStream out = new BlockingOutputStream(socket.getOutputStream());
			if (logger.isDebugEnabled()) {
				logger.debug("发送加密机数据，长度=" + cmdBuffer.length);
			}
			// Two length bytes go ahead of the message, so a 49-byte message is sent as 51 bytes;
			// the reply uses the same prefix.
			Buffer buf = BufferUtils.buffer(cmdBuffer.length + 2);
			buf.writeShort(cmdBuffer.length);
			buf.writeBytes(cmdBuffer);
			out.write(buf.data());
			byte[] lenbuf = new byte[2];
			// Only the byte count of this first read is checked: zero or less fails. Otherwise the
			// two bytes are decoded as an unsigned big-endian length from 0 to 65535.
			int retlen = in.read(lenbuf);

			if (retlen <= 0) {
				throw new HsmException("接收长度失败");
			} else {
				retlen = ShortUtil.bigEndianToUnsignedShort(lenbuf);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("收到加密机返回长度:" + retlen);
			}
			byte[] rcvBuf = new byte[retlen];
			// The single read must return exactly the announced length; any other count is
			// reported as a receive failure and is not retried.
			int readlen = in.read(rcvBuf);
			// 报文至少包含包头、2位响应指令代码和2位响应码
			if (readlen != retlen || readlen < headerLen + 2 + 2) {
				throw new HsmException("接收报文数据失败或数据无效");
			}
			// The header is measured again in the configured encoding to cut the reply, while the
			// size check above used the headerLen field.
			int headerlen = header.getBytes(hsmInfo.getEncoding()).length;
			String rcvHeader = new String(rcvBuf, 0, headerlen, hsmInfo.getEncoding());
			if (!header.equals(rcvHeader)) {
				throw new HsmException("返回包头错误");
			}
			// The reply is the header, a two-character response command, a two-character response
			// code, then the payload. With the default header the payload starts at byte 12.
			int offset = headerlen;
			String rcvCmd = new String(rcvBuf, offset, 2, hsmInfo.getEncoding());
			offset += 2;
			String rspCode = new String(rcvBuf, offset, 2, hsmInfo.getEncoding());
			offset += 2;
			//校验返回代码，可以同时支持不同的通讯命令
			if (rspCmd != null && !rspCmd.equals(rcvCmd)) {
				throw new HsmException("返回响应代码错误");
			}
			// Any code other than "00" becomes HsmCmdFailException with the raw code and the text
			// from getErrorMsg, which is looked up by the request command, not the response
			// command.
			if (!RSP_CODE_SUCC.equals(rspCode)) {
				throw new HsmCmdFailException(rspCode, getErrorMsg(cmd, rspCode));
			}
			return new String(rcvBuf, offset, readlen - offset, hsmInfo.getEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new HsmException("编码方式错误: " + e.getMessage());
		} catch (UnknownHostException e) {
			throw new HsmException("未知的服务器地址: " + e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new HsmException("网络通信超时: " + e.getMessage());
		} catch (SocketException e) {
			throw new HsmException("网络通信错误: " + e.getMessage());
		} catch (IOException e) {
			throw new HsmException("I/O错误: " + e.getMessage());
		} catch (HsmException e) {
			throw e;
		} catch (Exception e) {
			throw new HsmException("与加密机通讯错误：" + (e.getMessage() == null ? "未知错误" : e.getMessage()));
		} finally {
			// Runs on every path, so the socket for this call is closed even when validation or
			// parsing throws.
			NetUtil.closeSocketQuietly(socket, true, true);
		}
	}


	/**
	 * @param zmkCipher LMK加密下的主密钥密文
	 * @param keyType   密钥类型
	 * @return 生成的密钥
	 * @throws HsmException
	 */
	protected KeyInfo A0CmdXByZMK(String zmkCipher, String keyType) throws HsmException {
		// Only the first 32 characters of zmkCipher are used, so a 48-character cipher that
		// carries its check value can be passed as is.
		if (zmkCipher.length() < KEY_LEN) throw new HsmException("密钥长度错");
		String cmd = "A0";
		String rspCmd = "A1";
		String mode = "1";//模式1
		String lmkKeyScheme = "X";//用X方式产生double length key
		// This local shadows the zmk field; it holds the caller's key behind an X prefix, 33
		// characters in all.
		String zmk = "X" + zmkCipher.substring(0, KEY_LEN);
		String zmkKeyScheme = "X";//用X方式加密double length key
		StringBuffer sbCmd = new StringBuffer();
		// For the three-character key types used here, the data is 1+3+1+33+1 = 39 characters:
		// mode, type, scheme, prefixed key, scheme.
		sbCmd.append(mode).append(keyType).append(lmkKeyScheme).append(zmk).append(zmkKeyScheme);
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		// Reply: one skipped character, the key under LMK in 32 characters, one more skipped
		// character, the key under ZMK in 32 characters, then a 16-character check value, so at
		// least 82 characters.
		if (rspData.length() < (1 + KEY_LEN + 1 + KEY_LEN + CV_LEN))
			throw new HsmException("返回数据长度不足");
		int offset = 1;
		String keyByLMK = rspData.substring(offset, offset + KEY_LEN);
		offset += (KEY_LEN + 1);
		String keyByZMK = rspData.substring(offset, offset + KEY_LEN);
		offset += KEY_LEN;
		String checkVal = rspData.substring(offset, offset + CV_LEN);
		KeyInfo key = new KeyInfo();
		// The check value is appended to both ciphers, so each cipher in the KeyInfo is 48
		// characters.
		key.setCipherByLMK(keyByLMK + checkVal);
		key.setCipherByZMK(keyByZMK + checkVal);
		return key;
	}


	/**
	 * @param zmkCipher LMK加密下的主密钥密文
	 * @param keyType   密钥类型
	 * @return 生成的密钥
	 * @throws HsmException
	 */
	protected KeyInfo A0CmdZByZMK(String zmkCipher, String keyType) throws HsmException {
		// Same request as A0CmdXByZMK except that both key schemes are Z; the protecting key is
		// still sent as 32 characters with an X prefix.
		if (zmkCipher.length() < KEY_LEN) {
			throw new HsmException("密钥长度错");
		}
		String cmd = "A0";
		String rspCmd = "A1";
		String mode = "1";//模式1
		String lmkKeyScheme = "Z";//用Z方式产生single length key
		String zmk = "X" + zmkCipher.substring(0, KEY_LEN);
		String zmkKeyScheme = "Z";//用Z方式加密single length key
		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(mode).append(keyType).append(lmkKeyScheme).append(zmk).append(zmkKeyScheme);
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		// This reply has no leading character. The LMK cipher is at 0 and the ZMK cipher at 16,
		// with 16 characters each, and the check value is at 32, so 48 characters in total.
		if (rspData.length() < (KEY_LEN / 2 + KEY_LEN / 2 + CV_LEN)) {
			throw new HsmException("返回数据长度不足");
		}
		int offset = 0;
		String keyByLMK = rspData.substring(offset, offset + KEY_LEN / 2);
		offset += KEY_LEN / 2;
		String keyByZMK = rspData.substring(offset, offset + KEY_LEN / 2);
		offset += KEY_LEN / 2;
		String checkVal = rspData.substring(offset, offset + CV_LEN);
		KeyInfo key = new KeyInfo();
		// Single-length ciphers are widened to KEY_LEN by StringUtil.addRightZero before the check
		// value is added, so the result has the same 48-character shape as the X path.
		key.setCipherByLMK(StringUtil.addRightZero(keyByLMK, KEY_LEN) + checkVal);
		key.setCipherByZMK(StringUtil.addRightZero(keyByZMK, KEY_LEN) + checkVal);
		return key;
	}


	/**
	 * Falls back to the zmk field only for a null or empty argument. A value that is too short, or
	 * a null field, fails with HsmException naming the value. Type "000" is sent through the X
	 * path.
	 */
	@Override
	public KeyInfo createZMK(String zmkByLMK) {
		if (zmkByLMK == null || zmkByLMK.length() <= 0) {
			zmkByLMK = zmk;
		}
		if (zmkByLMK == null || zmkByLMK.length() < KEY_LEN) {
			throw new HsmException("ZMK长度错误:" + zmkByLMK);
		}
		String keyType = "000";
		return A0CmdXByZMK(zmkByLMK, keyType);
	}


	/**
	 * createZAK, createZPK and createZEK differ only in the type code they send through the X path
	 * ("008", "001", "00A"), and none of them falls back to the zmk field.
	 */
	@Override
	public KeyInfo createZAK(String zmkByLMK) {
		if (zmkByLMK == null || zmkByLMK.length() < KEY_LEN) {
			throw new HsmException("主密钥长度错误:" + zmkByLMK);
		}
		String keyType = "008";
		return A0CmdXByZMK(zmkByLMK, keyType);
	}


	@Override
	public KeyInfo createZPK(String zmkByLMK) {
		if (zmkByLMK == null || zmkByLMK.length() < KEY_LEN) {
			throw new HsmException("主密钥长度错误:" + zmkByLMK);
		}
		String keyType = "001";
		return A0CmdXByZMK(zmkByLMK, keyType);
	}


	@Override
	public KeyInfo createZEK(String zmkByLMK) {
		if (zmkByLMK == null || zmkByLMK.length() < KEY_LEN) {
			throw new HsmException("主密钥长度错误:" + zmkByLMK);
		}
		String keyType = "00A";
		return A0CmdXByZMK(zmkByLMK, keyType);
	}


	/**
	 * Goes through createTMK(String) to createZMK with the zmk field, so a null field fails there
	 * with a length error.
	 */
	@Override
	public KeyInfo createTMK() {
		return createTMK(zmk);
	}


	/**
	 * A TMK is generated exactly like a ZMK, including the fallback to the zmk field on an empty
	 * argument.
	 */
	@Override
	public KeyInfo createTMK(String zmkByLMK) {
		return createZMK(zmkByLMK);
	}


	/**
	 * Sends the same type code as createZAK but through the single-length Z path, so the result is
	 * a 16-character key widened to 32, plus the check value.
	 */
	@Override
	public KeyInfo createTAK(String tmkByLMK) {
		if (tmkByLMK == null || tmkByLMK.length() < KEY_LEN) {
			throw new HsmException("主密钥长度错误:" + tmkByLMK);
		}
		String keyType = "008";
		return A0CmdZByZMK(tmkByLMK, keyType);
	}


	/**
	 * createTPK and createTDK delegate to createZPK and createZEK, so they return double-length
	 * keys from the X path.
	 */
	@Override
	public KeyInfo createTPK(String tmkByLMK) {
		return createZPK(tmkByLMK);
	}


	@Override
	public KeyInfo createTDK(String tmkByLMK) {
		return createZEK(tmkByLMK);
	}


	/**
	 * The key length picks the layout. Over 16 characters, the key is sent with an X prefix and
	 * scheme X, and the reply must be exactly 49 characters, of which the last 48 are returned.
	 * Otherwise the key is sent bare with scheme Z, and the 32-character reply is returned whole.
	 * zmkByLMK is sent in full, not cut to 32 characters.
	 */
	@Override
	public String convertKeyToLMK(String zmkByLMK, String keyByZMK, String keyType) {
		String cmd = "A6";
		String rspCmd = "A7";
		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(keyType);
		sbCmd.append("X" + zmkByLMK);
		if (keyByZMK.length() > 16) {
			sbCmd.append("X" + keyByZMK);
			sbCmd.append('X');//用X方式加密double length key
		} else {
			sbCmd.append(keyByZMK);
			sbCmd.append('Z');//用Z方式加密single length key
		}
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		String keyByLMK = "";
		if (keyByZMK.length() > 16) {
			if (rspData.length() != 1 + 48) {
				throw new HsmException("返回数据长度不足:" + rspData);
			} else {
				keyByLMK = rspData.substring(1, 49);
			}
		} else {
			if (rspData.length() != 32) {
				throw new HsmException("返回数据长度不足:" + rspData);
			} else {
				keyByLMK = rspData;
			}
		}
		return keyByLMK;
	}


	/**
	 * Same as convertKeyToLMK but with A8 and A9: the same length rule and the same exact reply
	 * sizes of 49 or 32 characters.
	 */
	@Override
	public String convertKeyToZMK(String zmkByLMK, String keyByLMK, String keyType) {
		String cmd = "A8";
		String rspCmd = "A9";
		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(keyType);
		sbCmd.append("X" + zmkByLMK);
		if (keyByLMK.length() > 16) {
			sbCmd.append("X" + keyByLMK);
			sbCmd.append('X');//用X方式加密double length key
		} else {
			sbCmd.append(keyByLMK);
			sbCmd.append('Z');//用Z方式加密single length key
		}
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		String keyByZMK = "";
		if (keyByLMK.length() > 16) {
			if (rspData.length() != 1 + 48) {
				throw new HsmException("返回数据长度不足:" + rspData);
			} else {
				keyByZMK = rspData.substring(1, 49);
			}
		} else {
			if (rspData.length() != 32) {
				throw new HsmException("返回数据长度不足:" + rspData);
			} else {
				keyByZMK = rspData;
			}
		}
		return keyByZMK;
	}


	@Override
	public String getCheckValue(String keyCipher) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Checks run in this order: key, account, PIN block, then account length. The request is the
	 * X-prefixed key, the PIN block, "01" and 12 account digits, and the raw reply is returned
	 * without parsing.
	 */
	protected String pinZPK2LMK(String zpkCipher, String cipherPinByZPK, String cardno) {
		String cmd = "JE";
		String rspCmd = "JF";
		StringBuffer sbCmd = new StringBuffer();
		if (StringUtil.isEmpty(zpkCipher)) {
			throw new HsmException("ZPK为空");
		}
		if (StringUtil.isEmpty(cardno)) {
			throw new HsmException("账号为空");
		}
		if (StringUtil.isEmpty(cipherPinByZPK)) {
			throw new HsmException("PIN为空");
		}
		int cardNoLength = cardno.length();
		if (cardNoLength < 13) {
			throw new HsmException("账号位数不足");
		}
		// These are the 12 characters before the last one: for 1234567890123456 they are
		// 456789012345.
		String pan = cardno.substring(cardNoLength - 12 - 1, cardNoLength - 1);
		sbCmd.append("X" + zpkCipher);
		sbCmd.append(cipherPinByZPK);
		sbCmd.append("01");
		sbCmd.append(pan);
		String respData = doCommand(cmd, rspCmd, sbCmd.toString());
		return respData;
	}


	/**
	 * BA has to run first, because JG sends the first pinlen+1 characters of BA's reply together
	 * with the key and account digits. The first 16 characters of JG's reply are returned.
	 */
	@Override
	public String encryptPin(String keyByLMK, String pin, String cardno) {
		if (pin == null || pin.length() < 1) {
			throw new HsmException("必须输入密码.");
		}
		if (cardno == null || cardno.length() < 13) {
			throw new HsmException("卡号长度不足:" + cardno);
		}
		String cmd = "BA";
		String rspCmd = "BB";
		// The length is taken before padding, so the value read back from BA is one character
		// longer: 7 characters for a 6-digit PIN.
		int pinlen = pin.length();
		String pinStr = StringUtil.addChar(pin, 9, 'F', "left");
		// Same 12 account digits as in pinZPK2LMK; the check above guarantees at least 13
		// characters.
		String pan = cardno.substring(cardno.length() - 12 - 1, cardno.length() - 1);
		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(pinStr);
		sbCmd.append(pan);
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);

		if (rspData.length() < pinlen + 1) {
			throw new HsmException("返回数据长度不足");
		}
		String lmkPin = rspData.substring(0, pinlen + 1);

		cmd = "JG";
		rspCmd = "JH";
		String zpkey = "X" + keyByLMK;
		String pinType = "01";
		sbCmd = new StringBuffer();
		sbCmd.append(zpkey);
		sbCmd.append(pinType);
		sbCmd.append(pan);
		sbCmd.append(lmkPin);
		cmdData = sbCmd.toString();
		rspData = doCommand(cmd, rspCmd, cmdData);
		if (rspData.length() < 16) {
			throw new HsmException("返回数据长度不足");
		}
		return rspData.substring(0, 16);
	}


	/**
	 * Runs JE through pinZPK2LMK, then NG with the same account digits, and returns a fixed 6
	 * characters from the start of NG's payload, whatever the PIN length.
	 */
	@Override
	public String decryptPin(String keyByLMK, String pinBlock, String pan) {
		String pinByLMK = pinZPK2LMK(keyByLMK, pinBlock, pan);
		String cmd = "NG";
		String rspCmd = "NH";
		StringBuffer sbCmd = new StringBuffer();
		int cardNoLength = pan.length();
		if (cardNoLength < 13) {
			throw new HsmException("账号位数不足");
		}
		int beginIndex = cardNoLength - 13;
		// beginIndex is length - 13, so for 1234567890123456 this again yields 456789012345.
		String pansub = pan.substring(beginIndex, beginIndex + 12);
		sbCmd.append(pansub);
		sbCmd.append(pinByLMK);
		return doCommand(cmd, rspCmd, sbCmd.toString()).substring(0, 6);
	}


	/**
	 * Sends the 16-character PIN block through CC. keyIn is cut to 32 characters while keyOut is
	 * sent whole, and both PIN types are "01" with the same account digits.
	 */
	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String pan) {
		if (keyIn.length() < 32) {
			throw new HsmException("密钥长度错误:" + keyIn);
		}
		if (pinBlock == null || pinBlock.length() != 16) {
			throw new HsmException("pinData数据错误");
		}
		if (pan == null || pan.length() < 13) {
			throw new HsmException("主账号长度不足:" + pan);
		}
		String cmd = "CC";
		String rspCmd = "CD";
		String pinKeyIn = "X" + keyIn.substring(0, 32);
		String pinKeyOut = "X" + keyOut;
		String maxPinLen = "12";
		String srcPinType = "01";
		String destPinType = "01";
		int beginIndex = pan.length() - 13;
		String pansub = pan.substring(beginIndex, beginIndex + 12);

		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(pinKeyIn);
		sbCmd.append(pinKeyOut);
		sbCmd.append(maxPinLen);
		sbCmd.append(pinBlock);
		sbCmd.append(srcPinType);
		sbCmd.append(destPinType);
		sbCmd.append(pansub);
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		// The reply must reach 20 characters; the first two are skipped and the next 16 are
		// returned.
		if (rspData.length() < 2 + 18) {
			throw new HsmException("返回数据长度不足");
		}
		return rspData.substring(2, 18);
	}


	/**
	 * Same as the four-argument form, except that the target type is "10" and panOut is appended
	 * in full after the 12 digits cut from panIn.
	 */
	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut) {
		if (keyIn.length() < 32) {
			throw new HsmException("密钥长度错误:" + keyIn);
		}
		if (pinBlock == null || pinBlock.length() != 16) {
			throw new HsmException("pinData数据错误");
		}
		if (panIn == null || panIn.length() < 13) {
			throw new HsmException("主账号长度不足:" + panIn);
		}
		if (panOut == null || panOut.length() < 13) {
			throw new HsmException("主账号长度不足:" + panOut);
		}
		String cmd = "CC";
		String rspCmd = "CD";
		String pinKeyIn = "X" + keyIn.substring(0, 32);
		String pinKeyOut = "X" + keyOut;
		String maxPinLen = "12";
		String srcPinType = "01";
		String destPinType = "10";
		int beginIndex = panIn.length() - 13;
		String pansub = panIn.substring(beginIndex, beginIndex + 12);

		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(pinKeyIn);
		sbCmd.append(pinKeyOut);
		sbCmd.append(maxPinLen);
		sbCmd.append(pinBlock);
		sbCmd.append(srcPinType);
		sbCmd.append(destPinType);
		sbCmd.append(pansub);
		sbCmd.append(panOut);
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		if (rspData.length() < 2 + 18) {
			throw new HsmException("返回数据长度不足");
		}
		return rspData.substring(2, 18);
	}


	/**
	 * data is hex text that is decoded to bytes first, so "0102" is MACed as the two bytes 01 and
	 * 02.
	 */
	@Override
	public String genMac(String data, String keyByLMK) {
		byte[] macData = StringUtil.ascStringToBCD(data);
		return genMac(macData, keyByLMK);
	}


	/**
	 * Always goes through genMacEcb, whatever the key length.
	 */
	@Override
	public String genMac(byte[] data, String keyByLMK) {
		return genMacEcb(data, keyByLMK);
	}


	/**
	 * Splits the 8-byte XOR fold into two halves as hex text, so each genMac99 call gets 8 ASCII
	 * bytes. For example, fold bytes 01 23 45 67 89 01 23 45 give left "01234567" and right
	 * "89012345".
	 */
	@Override
	public String genMacEcb(byte[] data, String keyByLMK) {
		byte[] xorResult = EcbMac.xorForMac(data);
		String left = StringUtil.hexDump(xorResult, 0, 4);
		String right = StringUtil.hexDump(xorResult, 4, 4);

		String leftDes = genMac99(left.getBytes(), keyByLMK);

		byte[] leftDesBytes = StringUtil.ascStringToBCD(leftDes);

		// The right half's ASCII bytes are XORed with the bytes decoded from the first MAC,
		// chaining the two calls; the loop follows the MAC's length, so both must be 8 bytes.
		byte[] rightBuffer = right.getBytes();
		for (int i = 0; i < leftDesBytes.length; i++) {
			rightBuffer[i] ^= leftDesBytes[i];
		}
		String rightDes = genMac99(rightBuffer, keyByLMK);
		byte[] rigthDesBytes = StringUtil.ascStringToBCD(rightDes);

		//只取结果的前4个字节
		return StringUtil.bcdToASCString(StringUtil.hexDump(rigthDesBytes, 0, 4).getBytes(), 0, 8);
	}


	/**
	 * Called only from genMac99 for keys of 32 or more characters that fail its zero test. It
	 * sends MU with length flag "1" and the key cut to 32 characters with an X prefix.
	 */
	private String genMac99DKey(byte[] data, String keyByLMK) {
		if (keyByLMK.length() < 32) {
			throw new HsmException("MAC密钥长度错误:" + keyByLMK);
		}
		if (data == null) {
			throw new HsmException("数据不能为空");
		}
		byte[] macInput = data;
		String cmd = "MU";
		String rspCmd = "MV";
		String blockNo = "0";
		String keyType = "1";
		String keyLen = "1";
		String msgType = "1";
		String key = "X" + keyByLMK.substring(0, 32);
		// The length is sent as four hex digits of a big-endian short, so 8 bytes gives "0008".
		// The cast keeps only the low 16 bits, so 65536 bytes would be sent as "0000".
		byte[] dataLenBytes = ShortUtil.shortToBigEndian((short) macInput.length);
		String dataLen = StringUtil.bcdToASCString(dataLenBytes);
		String dataStr = StringUtil.hexDump(macInput);

		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(blockNo);
		sbCmd.append(keyType);
		sbCmd.append(keyLen);
		sbCmd.append(msgType);
		sbCmd.append(key);
		sbCmd.append(dataLen);
		sbCmd.append(dataStr);
		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);

		if (rspData.length() < 16) {
			throw new HsmException("返回数据长度不足");
		}
		return rspData.substring(0, 16);
	}


	/**
	 * Keys need at least 16 characters. A key of 32 or more goes to genMac99DKey unless characters
	 * 16 to 32 are "0000000000000000". Otherwise MS is sent with length flag "0" and only the
	 * first 16 characters, with no X prefix.
	 */
	@Override
	public String genMac99(byte[] data, String keyByLMK) {
		if (keyByLMK.length() < 16) {
			throw new HsmException("MAC密钥长度错误:" + keyByLMK);
		}
		if (data == null) {
			throw new HsmException("数据不能为空");
		}
		//双倍长密钥做不同模式MAC算法
		if (keyByLMK.length() >= 32 && !"0000000000000000".equals(keyByLMK.substring(16, 32))) {
			return genMac99DKey(data, keyByLMK);
		} else {
			byte[] macInput = data;
			String cmd = "MS";
			String rspCmd = "MT";
			String blockNo = "0";
			String keyType = "1";
			String keyLen = "0";
			String msgType = "1";
			String key = keyByLMK.substring(0, 16);
			byte[] dataLenBytes = ShortUtil.shortToBigEndian((short) macInput.length);
			String dataLen = StringUtil.bcdToASCString(dataLenBytes);
			String dataStr = StringUtil.hexDump(macInput);

			StringBuffer sbCmd = new StringBuffer();
			sbCmd.append(blockNo);
			sbCmd.append(keyType);
			sbCmd.append(keyLen);
			sbCmd.append(msgType);
			sbCmd.append(key);
			sbCmd.append(dataLen);
			sbCmd.append(dataStr);
			String cmdData = sbCmd.toString();
			String rspData = doCommand(cmd, rspCmd, cmdData);
			if (rspData.length() < 16) {
				throw new HsmException("返回数据长度不足");
			}
			return rspData.substring(0, 16);
		}
	}


	/**
	 * Uses MS like the single-key branch of genMac99, but with length flag "1" and the first 32
	 * key characters behind an X prefix; the first 16 reply characters are the MAC.
	 */
	@Override
	public String genMac919(byte[] data, String keyByLMK) {
		if (keyByLMK.length() < 32) {
			throw new HsmException("MAC密钥长度错误:" + keyByLMK);
		}
		if (data == null) {
			throw new HsmException("数据不能为空");
		}
		byte[] macInput = data;
		String cmd = "MS";
		String rspCmd = "MT";
		String blockNo = "0";
		String keyType = "1";
		String keyLen = "1";
		String msgType = "1";
		String key = "X" + keyByLMK.substring(0, 32);
		byte[] dataLenBytes = ShortUtil.shortToBigEndian((short) macInput.length);
		String dataLen = StringUtil.bcdToASCString(dataLenBytes);
		String dataStr = StringUtil.hexDump(macInput);
		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(blockNo);
		sbCmd.append(keyType);
		sbCmd.append(keyLen);
		sbCmd.append(msgType);
		sbCmd.append(key);
		sbCmd.append(dataLen);
		sbCmd.append(dataStr);

		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		if (rspData.length() < 16) {
			throw new HsmException("返回数据长度不足");
		}
		return rspData.substring(0, 16);
	}


	/**
	 * Folds the data with ArrayUtil.xorPer8Bytes before MACing. Keys over 16 characters go to
	 * genMac919, which needs 32, so a key of 17 to 31 characters fails there with a length error.
	 */
	@Override
	public String genMacEncryptXor(byte[] data, String keyByLMK) {
		byte[] xored = ArrayUtil.xorPer8Bytes(data);
		if (keyByLMK.length() > 16) {
			return genMac919(xored, keyByLMK);
		} else {
			return genMac99(xored, keyByLMK);
		}
	}


	/**
	 * Sends E0 with key mode "1"; encryptData is the same apart from key mode "0". The key is cut
	 * to 32 characters with an X prefix, and the data goes as hex after its length.
	 */
	@Override
	public byte[] decryptData(String keyByLMK, byte[] data, String algFlag) {
		String cmd = "E0";
		String rspCmd = "E1";
		String blockNo = "0";
		String keyMode = "1";
		String encryptMode = "1";
		String keyType = "0";
		String key = "X" + keyByLMK.substring(0, 32);
		String msgInType = "1";
		String msgOutType = "1";
		String padMode = "0";
		String padStr = "0000";
		String padType = "0";
		byte[] dataLenBytes = ShortUtil.shortToBigEndian((short) data.length);
		// The length field is the last three hex digits of a big-endian short: 32 bytes gives
		// "0020", which is sent as "020". Lengths of 4096 or more lose their top digit.
		String dataLen = StringUtil.hexDump(dataLenBytes).substring(1, 4);
		String dataStr = StringUtil.hexDump(data);

		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(blockNo);
		sbCmd.append(keyMode);
		sbCmd.append(encryptMode);
		sbCmd.append(keyType);
		sbCmd.append(key);
		sbCmd.append(msgInType);
		sbCmd.append(msgOutType);
		sbCmd.append(padMode);
		sbCmd.append(padStr);
		sbCmd.append(padType);
		sbCmd.append(dataLen);
		sbCmd.append(dataStr);

		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		// The reply is one character, then a 3-digit hex length, then that many bytes as hex. For
		// example, "010" reads 32 hex characters.
		int offset = 1;
		String lenStr = rspData.substring(offset, offset + 3);
		int len = Integer.parseInt(lenStr, 16);
		offset += 3;
		String data2Hex = rspData.substring(offset, offset + len * 2);
		// Only the announced number of bytes is decoded; anything after them in the reply is
		// ignored.
		byte[] result = StringUtil.ascStringToBCD(data2Hex);

		return result;
	}


	@Override
	public byte[] encryptData(String keyByLMK, byte[] data, String algFlag) {
		String cmd = "E0";
		String rspCmd = "E1";
		String blockNo = "0";
		String keyMode = "0";
		String encryptMode = "1";
		String keyType = "0";
		String key = "X" + keyByLMK.substring(0, 32);
		String msgInType = "1";
		String msgOutType = "1";
		String padMode = "0";
		String padStr = "0000";
		String padType = "0";
		byte[] dataLenBytes = ShortUtil.shortToBigEndian((short) data.length);
		String dataLen = StringUtil.hexDump(dataLenBytes).substring(1, 4);
		String dataStr = StringUtil.hexDump(data);

		StringBuffer sbCmd = new StringBuffer();
		sbCmd.append(blockNo);
		sbCmd.append(keyMode);
		sbCmd.append(encryptMode);
		sbCmd.append(keyType);
		sbCmd.append(key);
		sbCmd.append(msgInType);
		sbCmd.append(msgOutType);
		sbCmd.append(padMode);
		sbCmd.append(padStr);
		sbCmd.append(padType);
		sbCmd.append(dataLen);
		sbCmd.append(dataStr);

		String cmdData = sbCmd.toString();
		String rspData = doCommand(cmd, rspCmd, cmdData);
		// The reply is read the same way as in decryptData: one skipped character, a three-digit
		// hex length, then that many bytes decoded from hex.
		int offset = 1;
		String lenStr = rspData.substring(offset, offset + 3);
		int len = Integer.parseInt(lenStr, 16);
		offset += 3;
		String data2Hex = rspData.substring(offset, offset + len * 2);
		byte[] result = StringUtil.ascStringToBCD(data2Hex);

		return result;
	}

}
