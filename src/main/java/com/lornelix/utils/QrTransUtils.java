/*
 * Builds XML requests for QR-code payment transactions (sale with a payment code, refund,
 * reversal, and result queries), sends them through Communicate, and copies values from the XML
 * replies into ccbTrans.getOutput(). Each public entry calls UnionPayCommunication. That method
 * puts a fixed 20-byte header in front of the XML that UnionPayMakeBag builds from the input
 * transType. Replies lose the same 20-byte header through getBodyLen, and their values are then
 * read with XmlGetTagInfo and getXmlTagInfo. State is shared through
 * GlobalConstants.PosCom.stTrans and gCtrlParam: UnionPayPostive stores the payment code in
 * stTrans.MainAcc before the request is built, and the stored trade date and time supply the
 * request timestamps.
 */
package com.lornelix.utils;

import com.lornelix.constants.GlobalConstants;
import com.lornelix.struct.LogStrc;
import com.lornelix.trans.CcbTrans;
import com.lornelix.trans.Communicate;
import com.lornelix.trans.PublicSource;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * 二维码交易辅助类 包括
 *
 * 正交易查询 UnionBillPostive 反交易查询 UnionBillNegative BSS反交易 UnionPayNegative BSS退货
 * UnionPayRefund BSS正交易 UnionPayPostive
 *
 */
public class QrTransUtils {

	/**
	 * 银联主扫、被扫交易结果查询
	 * 
	 * @return 通讯时发生异常返回负数(-101除外,返回0),查询结果为1或4时原样返回,其他返回0
	 */
	public int UnionQuery(int stype, CcbTrans ccbTrans) {
		// Dispatches on stype: 1 or 2 run UnionBillNegative and 0 runs UnionBillPostive. Any other
		// value leaves rtn at 0, so nothing is sent and the method returns 0. The result is then
		// narrowed: 1 and 4 pass through, negatives pass through, and everything else becomes 0,
		// including the 2 that UnionBillNegative returns for an unclear state.
		int rtn = 0;
		SystemApi.TimerSet_Api();
		SystemApi.TimerSet_Api();
		if ((stype == 1) || (stype == 2))/* 反交易商户后台冲正 */
		{
			rtn = UnionBillNegative(ccbTrans);
		} else if (stype == 0)
		/* 正交易商户后台查询 */
		{
			rtn = UnionBillPostive(ccbTrans, 0);
		}
		// Tested before the rtn < 0 branch so that -101 is reported as 0 instead of as a
		// communication failure.
		if (rtn == -101) {
			return 0;
		}
		if (rtn == 4) {
			return 4;
		}
		if (rtn == 1)/* 冲正成功 */
		{
			return 1;
		}
		// UnionBillPostive yields only 0, -1 or -30, so with stype 0 the result is one of these
		// three values.
		if (rtn < 0)/* 通讯失败 */
		{
			return rtn;
		} else {
			return 0;
		}
	}

	/**
	 * BSS扫码主扫交易反交易
	 * 
	 * @return 通讯失败时返回通讯结果,否则返回0
	 */
	public int UnionPayNegative(CcbTrans ccbTrans) {
		// Returns the nonzero communication code when sending or receiving fails, and 0 in every
		// other case. A parsed FAIL or an unknown status is visible only in the output fields.
		int rtn = 0;
		byte[] pRecvBuf = new byte[4096];
		byte[] pInBuf = new byte[4096];
		// These writes go to the global stTrans record, so they remain there after this method
		// returns.
		GlobalConstants.PosCom.stTrans.Trans_id = 87;
		GlobalConstants.PosCom.stTrans.SecTransId = 87;
		GlobalConstants.PosCom.stTrans.EntryMode[1] = 32;
		GlobalConstants.PosCom.stTrans.PrnLanguage = 1;
		if (rtn != 0) {
			return rtn;
		}
		GlobalConstants.PosCom.stTrans.OldTraceNo = GlobalConstants.PosCom.stTrans.lTraceNo;
		byte[] Revlen = new byte[4];
		rtn = UnionPayCommunication(pRecvBuf, Revlen, ccbTrans);// 冲正
		int recLen = CommonConvert.bytesToInt(Revlen);
		// On failure the response code comes from the shared stTrans.szRespCode and the nonzero
		// code is returned. Callers can tell this case from the 0 that follows a parsed reply.
		if (rtn != 0) {
			ccbTrans.getOutput().rspCode = new String(GlobalConstants.PosCom.stTrans.szRespCode);
			return rtn;
		}

		// The reply is laid out as a 20-byte header followed by the XML body. getBodyLen clips the
		// copy to both 4096-byte buffers, and a reply of 20 bytes or fewer copies nothing, so no
		// tag is found afterwards.
		ByteUtils.memcpy(pInBuf, 0, pRecvBuf, 20, getBodyLen(recLen, pRecvBuf, pInBuf));
		byte[] status = new byte[128];
		ByteUtils.memset(status, 0, status.length);
		// status is read into a 128-byte buffer but capped at 21 characters; COMPLETE and FAIL
		// both fit within that cap.
		XmlGetTagInfo("status", pInBuf, status, 21);
		if (ByteUtils.strcmp(status, "COMPLETE") == 0) {
			ccbTrans.getOutput().merchantNum = getXmlTagInfo("MERCHANT_CODE", pInBuf);
			ccbTrans.getOutput().terminalNum = getXmlTagInfo("POSB_TERM_NO", pInBuf);
			ccbTrans.getOutput().rspCode = "00";
			ccbTrans.getOutput().rspMessage = getXmlTagInfo("trade_state_desc", pInBuf);
			String tmp = getXmlTagInfo("Mrch_url", pInBuf);
			ccbTrans.getOutput().qrCode = tmp;
			tmp = getXmlTagInfo("transaction_date", pInBuf);
			tmp += getXmlTagInfo("transaction_time", pInBuf);
			ccbTrans.getOutput().transDateTime = tmp;
			tmp = getXmlTagInfo("BATCH_NO", pInBuf);
			ccbTrans.getOutput().batchNum = tmp;
			ccbTrans.getOutput().posTraceNum = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf);
			// Ahn_TxnAmt arrives in decimal form. Dropping the point turns "12.50" into "1250",
			// the same minor-unit form the request side converts with movePointLeft(2), and
			// FillStr then pads it with '0' to 12 characters.
			tmp = getXmlTagInfo("Ahn_TxnAmt", pInBuf).replace(".", "");
			tmp = StringUtils.FillStr(tmp, '0', 12);
			ccbTrans.getOutput().transAmount = tmp;
			ccbTrans.getOutput().cashTraceNum = getXmlTagInfo("OnLn_Py_Txn_Ordr_ID", pInBuf);
			return rtn;
		} else if (ByteUtils.strcmp(status, "FAIL") == 0) {
			String temp = getXmlTagInfo("POS_RSP_CODE", pInBuf);
			if (temp.length() > 0)
				ccbTrans.getOutput().rspCode = temp;
			else
				ccbTrans.getOutput().rspCode = "FF";
			temp = getXmlTagInfo("desc", pInBuf);
			ccbTrans.getOutput().rspMessage = temp;
		}

		return rtn;
	}

	/**
	 * 退货
	 * 
	 * @return 0
	 */
	public int UnionPayRefund(CcbTrans ccbTrans) {
		// Returns 0 on every path, so the outcome is read only from ccbTrans.getOutput(). rspCode
		// is "00" on COMPLETE, POS_RSP_CODE or "FF" on FAIL, "FF" on a communication failure, and
		// "XX" for any other status.
		int rtn = 0;
		byte[] pRecvBuf = new byte[4096];
		byte[] lTempBuf = new byte[4096];
		byte[] pInBuf = new byte[4096];
		byte[] szOldRefNo = new byte[32];
		if (rtn != 0) {
			return rtn;
		}
		/* 原参考号 */
		GlobalConstants.PosCom.stTrans.OldTraceNo = GlobalConstants.PosCom.stTrans.lTraceNo;
		ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.OldSysRefNo,szOldRefNo);
		// Uses the same second entry-mode byte and print language that UnionPayNegative sets in
		// the shared record.
		GlobalConstants.PosCom.stTrans.EntryMode[1] = 32;
		GlobalConstants.PosCom.stTrans.PrnLanguage = 1;
		byte[] Revlen = new byte[4];
		rtn = UnionPayCommunication(pRecvBuf, Revlen, ccbTrans);// 退款
		int recLen = CommonConvert.bytesToInt(Revlen);
		/* 发送、接收失败或超时 */
		if (rtn != 0) {
			// Communication errors are absorbed here: the caller sees 0 returned and can detect
			// the failure only through rspCode "FF".
			ccbTrans.getOutput().rspCode = "FF";
			ccbTrans.getOutput().rspMessage = "通讯失败";
			return 0;
		}
		if (rtn == 0) {
			// The refund sets Trans_id only after a reply has arrived, whereas UnionPayNegative
			// sets its id before sending.
			GlobalConstants.PosCom.stTrans.Trans_id = 85;// 退货
			ByteUtils.memcpy(pInBuf, 0, pRecvBuf, 20, getBodyLen(recLen, pRecvBuf, pInBuf));
			ByteUtils.memset(lTempBuf, 0, C.sizeof(lTempBuf));
			// status is read twice: as a String for the console trace, and into lTempBuf (capped
			// at 21 bytes) for the byte comparisons below.
			String temp = getXmlTagInfo("status", pInBuf);
			XmlGetTagInfo("status", pInBuf, lTempBuf, 21);
			System.out.println("--------status:" + temp);
			if (ByteUtils.strcmp(lTempBuf, "COMPLETE") == 0) {
				ccbTrans.getOutput().rspCode = "00";
				ccbTrans.getOutput().merchantNum = getXmlTagInfo("MERCHANT_CODE", pInBuf);
				ccbTrans.getOutput().terminalNum = getXmlTagInfo("POSB_TERM_NO", pInBuf);
				ccbTrans.getOutput().batchNum = getXmlTagInfo("BATCH_NO", pInBuf);
				ccbTrans.getOutput().hostTrace = getXmlTagInfo("Rtrvl_Ref_No", pInBuf);
				ccbTrans.getOutput().transDateTime = getXmlTagInfo("Clrg_Stm_Dt_Tm", pInBuf);
				temp = getXmlTagInfo("Ahn_TxnAmt", pInBuf).replace(".", "");
				temp = StringUtils.FillStr(temp, '0', 12);
				ccbTrans.getOutput().transAmount = temp;
				ccbTrans.getOutput().cashTraceNum = getXmlTagInfo("OnLn_Py_Txn_Ordr_ID", pInBuf);
				ccbTrans.getOutput().posTraceNum = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf);
				// S2P_TRANS_TYPE is matched without regard to case: WX gives qrType 1, ZFB gives
				// 2, LZF gives 3 and YL gives 0. Any other value, including the empty string
				// returned for a missing tag, gives 9.
				temp = getXmlTagInfo("S2P_TRANS_TYPE", pInBuf);
				if ("WX".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "1";
				} else if ("ZFB".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "2";
				} else if ("LZF".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "3";
				} else if ("YL".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "0";
				} else {
					ccbTrans.getOutput().qrType = "9";
				}
			} else if (ByteUtils.strcmp(lTempBuf, "FAIL") == 0) {
				String temp1 = getXmlTagInfo("POS_RSP_CODE", pInBuf);
				/* 交易失败设置交易失败 */
				if (temp1.length() > 0)
					ccbTrans.getOutput().rspCode = temp1;
				else
					ccbTrans.getOutput().rspCode = "FF";
				temp1 = getXmlTagInfo("desc", pInBuf);
				ccbTrans.getOutput().rspMessage = temp1;
			} else {
				ccbTrans.getOutput().rspCode = "XX";
				ccbTrans.getOutput().rspMessage = "未知错误";
			}
		}
		return 0;
	}

	/**
	 * BSS正交易
	 * 
	 * @return 0
	 */
	public int UnionPayPostive(byte[] auth_code, CcbTrans ccbTrans) {
		// Sale using a scanned payment code. It returns 0 on every path and reports the outcome
		// only through ccbTrans.getOutput().
		byte[] lTempBuf = new byte[128];
		byte[] pRecvBuf = new byte[4096];
		byte[] pInBuf = new byte[4096];
		// 付款码存放在stTrans.MainAcc中
		String temp1=CommonConvert.BytesToString(auth_code).trim();
		ByteUtils.memcpy(GlobalConstants.PosCom.stTrans.MainAcc,0,temp1,0, temp1.length()); 
		
		GlobalConstants.PosCom.stTrans.Trans_id = 84;
		int recLen = 0;
		// recLen is 0 at first and is turned into a 4-byte buffer. UnionPayCommunication receives
		// that buffer as Revlen, and its content is decoded back afterwards as the received
		// length.
		byte[] i2b = CommonConvert.intToBytes(recLen);
		int rtn = UnionPayCommunication(pRecvBuf, i2b, ccbTrans);
		recLen = CommonConvert.bytesToInt(i2b);
/* 发送、接收失败或超时 */ 
		if ((rtn == -106) || (rtn == -105) 
|| (rtn == -108) || (rtn == -1)) {
			// These four codes are answered here. Any other nonzero code reaches the final else
			// and gets the same "FF" and 通讯失败, so every communication failure returns 0.
			ccbTrans.getOutput().rspCode = "FF";
			ccbTrans.getOutput().rspMessage = "通讯失败";
			return 0;
		}
		if (rtn == 0) {
			ByteUtils.memcpy(pInBuf, 0, pRecvBuf, 20, getBodyLen(recLen, pRecvBuf, pInBuf));
			ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
			// status is capped at 21 bytes of the 128-byte lTempBuf, which leaves room for
			// COMPLETE or FAIL plus a terminator.
			XmlGetTagInfo("status", pInBuf, lTempBuf, 21);
			if (ByteUtils.strcmp(lTempBuf, "COMPLETE") == 0) {
				ccbTrans.getOutput().rspCode = "00";
				ccbTrans.getOutput().merchantNum = getXmlTagInfo("MERCHANT_CODE", pInBuf);
				ccbTrans.getOutput().terminalNum = getXmlTagInfo("POSB_TERM_NO", pInBuf);
				ccbTrans.getOutput().batchNum = getXmlTagInfo("BATCH_NO", pInBuf);
				ccbTrans.getOutput().hostTrace = getXmlTagInfo("Rtrvl_Ref_No", pInBuf);
 String tmp = getXmlTagInfo("transaction_date", pInBuf);
  tmp += getXmlTagInfo("transaction_time", pInBuf); 
 ccbTrans.getOutput().transDateTime = tmp; 
 tmp = getXmlTagInfo("Ahn_TxnAmt", pInBuf).replace(".", ""); 
 tmp = StringUtils.FillStr(tmp, '0', 12); 
 ccbTrans.getOutput().transAmount = tmp; 
 ccbTrans.getOutput().cashTraceNum = getXmlTagInfo("OnLn_Py_Txn_Ordr_ID", pInBuf); 
 ccbTrans.getOutput().posTraceNum = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf); 
 // Unlike the refund, the sale also copies the host's Pos_Txn_Status into output.status.
 ccbTrans.getOutput().status = getXmlTagInfo("Pos_Txn_Status", pInBuf); 
 tmp = getXmlTagInfo("S2P_TRANS_TYPE", pInBuf); 
 if ("WX".equalsIgnoreCase(tmp)) { 
	 ccbTrans.getOutput().qrType = "1"; 
	 }else if ("ZFB".equalsIgnoreCase(tmp)) { 
		 ccbTrans.getOutput().qrType = "2"; 
		 } else if ("LZF".equalsIgnoreCase(tmp)) { 
			 ccbTrans.getOutput().qrType = "3"; } 
		  else if ("YL".equalsIgnoreCase(tmp)) {
			  ccbTrans.getOutput().qrType = "0";
			  } 
		  else { 
			  ccbTrans.getOutput().qrType = "9";
			  } 
				 
			} else if (ByteUtils.strcmp(lTempBuf, "FAIL") == 0) {
				ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
				// The error code is read with a 24-character cap and compared with the listed
				// codes. Both branches set rspCode from POS_RSP_CODE, or "FF" when that tag is
				// absent, and rspMessage from desc.
				XmlGetTagInfo("code", pInBuf, lTempBuf, 24);// 查询错误码
				if (ByteUtils.strcmp(lTempBuf, "ZBLAP101YL01") == 0
                    || ByteUtils.strcmp(lTempBuf, "ZBLAP101AL02") == 0
                    || ByteUtils.strcmp(lTempBuf, "ZNAAP101AL03") == 0
                    || ByteUtils.strcmp(lTempBuf, "XNAAP101JH01") == 0
                    || ByteUtils.strcmp(lTempBuf, "ZBLAP101WX02") == 0
                    || ByteUtils.strcmp(lTempBuf, "ZNAAP101WX03") == 0
                    || ByteUtils.strcmp(lTempBuf, "XNAAP101WX04") == 0
                    || ByteUtils.strcmp(lTempBuf, "ZNAAP101AL03") == 0) {
					String temp = getXmlTagInfo("POS_RSP_CODE", pInBuf);
					if (temp.length() > 0)
						ccbTrans.getOutput().rspCode = temp;
					else
						ccbTrans.getOutput().rspCode = "FF";
					temp = getXmlTagInfo("desc", pInBuf);
					ccbTrans.getOutput().rspMessage = temp;
				} else {
					/* 交易失败设置交易失败 */
					String temp = getXmlTagInfo("POS_RSP_CODE", pInBuf);
					if (temp.length() > 0)
						ccbTrans.getOutput().rspCode = temp;
					else
						ccbTrans.getOutput().rspCode = "FF";

					temp = getXmlTagInfo("desc", pInBuf);
					ccbTrans.getOutput().rspMessage = temp;
				}

			
			} else {
				// Reached when a reply arrived but its status is neither COMPLETE nor FAIL.
				ccbTrans.getOutput().rspCode = "XX";
				ccbTrans.getOutput().rspMessage = "未知错误";
			}
			} else {
				ccbTrans.getOutput().rspCode = "FF";
				ccbTrans.getOutput().rspMessage = "通讯失败";
			}

		return 0;
	}

	/**
	 * Produces the codes that UnionQuery narrows. A failed communication returns its nonzero code
	 * and sets rspCode "XF". After COMPLETE, Txn_Status "00" gives 1, "01" gives 4 and anything
	 * else gives 2. After FAIL, code YDCA02910001 gives 2 and any other code gives 4. Any other
	 * status leaves the result at 0.
	 */
	private int UnionBillNegative(CcbTrans ccbTrans) {
		byte[] lTempBuf = new byte[128];
		byte[] pRecvBuf = new byte[4096];
		byte[] Revlen = new byte[4];
		byte[] pInBuf = new byte[4096];
		/* 通讯 */
		int rtn = UnionPayCommunication(pRecvBuf, Revlen, ccbTrans);
		int recLen = CommonConvert.bytesToInt(Revlen);
		if (rtn != 0) {
			ccbTrans.getOutput().rspCode = "XF";
			ccbTrans.getOutput().rspMessage = "通讯失败";
			return rtn;
		} else {
			ByteUtils.memcpy(pInBuf, 0, pRecvBuf, 20, getBodyLen(recLen, pRecvBuf, pInBuf));
			ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
			// Here the cap is the full 128 bytes. XmlGetTagInfo also limits the copy to length
			// minus 1 (127), so a terminator always fits.
			XmlGetTagInfo("status", pInBuf, lTempBuf, 128);
			if (ByteUtils.strcmp(lTempBuf, "COMPLETE") == 0) {
				ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
				XmlGetTagInfo("Txn_Status", pInBuf, lTempBuf, 128);
				if (ByteUtils.strcmp(lTempBuf, "00") == 0) {
					rtn = 1;
				} else if (ByteUtils.strcmp(lTempBuf, "01") == 0) {
					rtn = 4;
				} else {
					rtn = 2;/* 其他状态暂时不明,返回2状态 */
				}
			} else if (ByteUtils.strcmp(lTempBuf, "FAIL") == 0) {
				ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
				XmlGetTagInfo("code", pInBuf, lTempBuf, 128);
				if (ByteUtils.strcmp(lTempBuf, "YDCA02910001") == 0) {
					rtn = 2;
				} else {
					rtn = 4;
				}
			}
			// A second read of status decides which output fields are filled; it does not change
			// the return code chosen above.
			String temp = new String(pInBuf);
			XmlGetTagInfo("status", pInBuf, lTempBuf, 128);
			if (ByteUtils.strcmp(lTempBuf, "COMPLETE") == 0) {
				// 交易成功
				getXmlTagInfo("POS_RSP_CODE", pInBuf);
				ccbTrans.getOutput().rspCode = "00";
				temp = getXmlTagInfo("trade_state_desc", pInBuf);
				ccbTrans.getOutput().rspMessage = temp;
				ccbTrans.getOutput().merchantNum = getXmlTagInfo("MERCHANT_CODE", pInBuf);
				ccbTrans.getOutput().terminalNum = getXmlTagInfo("POSB_TERM_NO", pInBuf);

				String tmp = getXmlTagInfo("Clrg_Stm_Dt_Tm", pInBuf);
				ccbTrans.getOutput().transDateTime = tmp;
				tmp = getXmlTagInfo("BATCH_NO", pInBuf);
				ccbTrans.getOutput().batchNum = tmp;
				tmp = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf);
				ccbTrans.getOutput().posTraceNum = tmp;
				tmp = getXmlTagInfo("Rtrvl_Ref_No", pInBuf);
				ccbTrans.getOutput().hostTrace = tmp;
				ccbTrans.getOutput().transAmount = getXmlTagInfo("Ahn_TxnAmt", pInBuf).replace(".", "");
				ccbTrans.getOutput().transAmount = StringUtils.FillStr(ccbTrans.getOutput().transAmount, '0', 12);
				// output.status is "SU" only when Txn_Status is "00". The value "01" and any other
				// value give "FA", while the return code still separates "01" (4) from the rest
				// (2).
				temp = getXmlTagInfo("Txn_Status", pInBuf);
				if ("00".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().status = "SU";
				} else {
					ccbTrans.getOutput().status = "FA";
				}
				// Scn_Idr is mapped to the same qrType codes as S2P_TRANS_TYPE elsewhere: CFT
				// gives 1, ZFB gives 2, L01 gives 3, Y01 or Y02 give 0, and anything else gives 9.
				temp = getXmlTagInfo("Scn_Idr", pInBuf);
				if ("CFT".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "1";
				} else if ("ZFB".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "2";
				} else if ("L01".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "3";
				} else if ("Y02".equalsIgnoreCase(temp) || "Y01".equalsIgnoreCase(temp)) {
					ccbTrans.getOutput().qrType = "0";
				} else {
					ccbTrans.getOutput().qrType = "9";
				}
				ccbTrans.getOutput().posTraceNum = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf);
				ccbTrans.getOutput().cashTraceNum = ccbTrans.getIntput().cashTraceNum;// 当前交易号也为原交易号

			} else {
				// 交易失败设置交易失败
				String temp1 = getXmlTagInfo("POS_RSP_CODE", pInBuf);
				// Reached for FAIL and for any other non-COMPLETE status. rspCode falls back to
				// "FF" when POS_RSP_CODE is missing.
				if (temp1.length() > 0) {
					ccbTrans.getOutput().rspCode = temp1;
				} else {
					ccbTrans.getOutput().rspCode = "FF";
				}
				temp = getXmlTagInfo("desc", pInBuf);
				ccbTrans.getOutput().rspMessage = temp;
			}
		}
		return rtn;
	}

	/**
	 * 正交易结果查询
	 * 
	 * @return
	 */
	private int UnionBillPostive(CcbTrans ccbTrans, int StepNo) {
		// Returns 0 whenever a reply arrives, whatever status it carries. Only a communication
		// failure changes the result: -30 is kept, and any other nonzero code becomes -1. Details
		// of the reply go to ccbTrans.getOutput().
		byte[] lTempBuf = new byte[128];
		byte[] pRecvBuf = new byte[4096];
		byte[] Revlen = new byte[4];
		byte[] pInBuf = new byte[4096];

		/* 通讯 */
		int rtn = UnionPayCommunication(pRecvBuf, Revlen, ccbTrans);
		int recLen = CommonConvert.bytesToInt(Revlen);

		if (rtn != 0) {
			// -30 is passed through unchanged; UnionQuery in turn passes any negative value on to
			// its caller.
			if (rtn != -30) {/* 通讯失败直接返回失败 */
				rtn = -1;
			}
		} else {
			ByteUtils.memcpy(pInBuf, 0, pRecvBuf, 20, getBodyLen(recLen, pRecvBuf, pInBuf));
			ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
			XmlGetTagInfo("status", pInBuf, lTempBuf, 128);// 获取status
			if (ByteUtils.strcmp(lTempBuf, "COMPLETE") == 0) {
				// 交易成功
				String temp = getXmlTagInfo("Txn_Status", pInBuf);
				/* 交易成功设置交易成功 */
				ccbTrans.getOutput().rspCode = "00";
				temp = getXmlTagInfo("trade_state_desc", pInBuf);
				ccbTrans.getOutput().rspMessage = temp;
				ccbTrans.getOutput().merchantNum = getXmlTagInfo("MERCHANT_CODE", pInBuf);
				ccbTrans.getOutput().terminalNum = getXmlTagInfo("POSB_TERM_NO", pInBuf);

				temp = getXmlTagInfo("Clrg_Stm_Dt_Tm", pInBuf);
				ccbTrans.getOutput().transDateTime = temp;
				temp = getXmlTagInfo("BATCH_NO", pInBuf);
				ccbTrans.getOutput().batchNum = temp;
				temp = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf);
				ccbTrans.getOutput().posTraceNum = temp;
				temp = getXmlTagInfo("Rtrvl_Ref_No", pInBuf);
				ccbTrans.getOutput().hostTrace = temp;
				temp = getXmlTagInfo("Ahn_TxnAmt", pInBuf).replace(".", "");
				temp = StringUtils.FillStr(temp, '0', 12);
				ccbTrans.getOutput().transAmount = temp;
				// Here output.status is the raw Pos_Txn_Status value, not the SU/FA mapping that
				// UnionBillNegative applies.
				temp = getXmlTagInfo("Pos_Txn_Status", pInBuf);
				ccbTrans.getOutput().status = temp;
				temp = getXmlTagInfo("S2P_TRANS_TYPE", pInBuf);
				// S2P_TRANS_TYPE is used when present (WX/ZFB/LZF/YL). Otherwise the type falls
				// back to Scn_Idr (CFT/ZFB/L01/Y01-Y02). Both tables yield 1, 2, 3 or 0, with 9 as
				// the fallback.
				if ((temp != null) && (temp.length() > 0)) {
					if ("WX".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "1";
					} else if ("ZFB".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "2";
					} else if ("LZF".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "3";
					} else if ("YL".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "0";
					} else {
						ccbTrans.getOutput().qrType = "9";
					}
				} else {
					temp = getXmlTagInfo("Scn_Idr", pInBuf);
					if ("CFT".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "1";
					} else if ("ZFB".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "2";
					} else if ("L01".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "3";
					} else if ("Y02".equalsIgnoreCase(temp) || "Y01".equalsIgnoreCase(temp)) {
						ccbTrans.getOutput().qrType = "0";
					} else {
						ccbTrans.getOutput().qrType = "9";
					}
				}
				ccbTrans.getOutput().posTraceNum = getXmlTagInfo("OriOvrlsttnEV_Trck_No", pInBuf);
				ccbTrans.getOutput().cashTraceNum = ccbTrans.getIntput().cashTraceNum;// 当前交易号也为原交易号
			} else if (ByteUtils.strcmp(lTempBuf, "FAIL") == 0) {
				ByteUtils.memset(lTempBuf, 0, lTempBuf.length);
				XmlGetTagInfo("code", pInBuf, lTempBuf, 128);// 查询错误码
				// rspCode is copied from POS_RSP_CODE with no "FF" fallback. A status that is
				// neither COMPLETE nor FAIL leaves the output untouched.
				ccbTrans.getOutput().rspCode = getXmlTagInfo("POS_RSP_CODE", pInBuf);
				String temp = getXmlTagInfo("desc", pInBuf);
				ccbTrans.getOutput().rspMessage = temp;
			}
		}
		return rtn;
	}

	/**
	 * 发送交易报文并接收返回报文
	 * 
	 * @return 通讯成功返回0,否则返回通讯结果
	 */
	private int UnionPayCommunication(byte[] pRecvBuf, byte[] Revlen, CcbTrans ccbTrans) {

		// The send buffer holds a fixed 20-byte header, written from the hex constant, followed by
		// the XML from UnionPayMakeBag. sendlen counts both parts, so a 500-byte XML body gives a
		// sendlen of 520. The reply goes into the caller's pRecvBuf, its length goes into Revlen,
		// and any nonzero result from TradeCommunication is returned unchanged.
		LoggUtils.logger("开始组包");
		byte[] bSendBuf  = new byte[4096];
		/* 发送 */
		ByteUtils.memset(bSendBuf, 0, bSendBuf.length);
		ByteUtils.memcpyHex(bSendBuf, "60000600006700000000000000000000004A4846", 20);
		// pData is a new array and therefore zero-filled. UnionPayMakeBag's appends and its final
		// strlen depend on that.
		byte[] pData =new byte[bSendBuf.length];
		int sendlen = UnionPayMakeBag(ccbTrans, pData, GlobalConstants.PosCom.stTrans);
		ByteUtils.memcpy(bSendBuf, 20, pData, 0, sendlen);
		sendlen += 20;
		// Trailing '0' characters are removed from the hex dump, so the log stops near the end of
		// the data instead of printing all 4096 bytes.
		LoggUtils.logger(
                "发送明文报文:" + CommonConvert.bytes2HexString(bSendBuf).replaceAll("0+$", ""), 0);
		Communicate communicate=new Communicate();
		int ret =communicate.TradeCommunication(ccbTrans, bSendBuf, sendlen, pRecvBuf, Revlen);
	
		LoggUtils.logger(
                "接收明文报文:" + CommonConvert.bytes2HexString(pRecvBuf).replaceAll("0+$", ""), 0);
		if (ret != 0)/* 通讯失败 */
		{
			return ret;
		}
		return 0;
	}

	/**
	 * 按交易类型组建XML请求报文
	 * 
	 * @param ccbTrans
	 *          解析过的用户输入数据
	 * @param pInfo
	 *          组包后的明文数据
	 * @param ptTrans1
	 *          交易日志结构体
	 * @return 组包后的报文长度
	 */
	private int UnionPayMakeBag(CcbTrans ccbTrans, byte[] pInfo, LogStrc ptTrans1) {

		// transaction_id follows transType: 97 gives POSJHZF01, 94 gives POSJHZF05, 98 gives
		// POSJHZF07, 93 gives AP101DP01, and 95 or 96 give P12915022. Any other type gets a single
		// space. TransId is reused as scratch space and cleared before each later use.
		byte[] TransId = new byte[128];
		ByteUtils.strcpy(pInfo, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		ByteUtils.strcat(pInfo, "<Transaction>");
			// 补充头域
		ByteUtils.strcat(pInfo, "<Transaction_Header>");
		if (ccbTrans.getIntput().transType.equalsIgnoreCase("97")) {
			ByteUtils.strcpy(TransId, "POSJHZF01");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("94")) {
			ByteUtils.strcpy(TransId, "POSJHZF05");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("98")) {
			ByteUtils.strcpy(TransId, "POSJHZF07");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("93")) {
			ByteUtils.strcpy(TransId, "AP101DP01");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("95")
                || ccbTrans.getIntput().transType.equalsIgnoreCase("96")) {
			ByteUtils.strcpy(TransId, "P12915022");
		} else {
			ByteUtils.strcpy(TransId, " ");
		}
		UnionPayMakeXml(pInfo, TransId, "transaction_id");
		ByteUtils.strcat(pInfo, "</Transaction_Header>");
		ByteUtils.strcat(pInfo, "<Transaction_Body>");
		ByteUtils.strcat(pInfo, "<request>");
		// Each transType writes its own list of fields; an unmatched type produces an empty
		// request element.
		if (ccbTrans.getIntput().transType.equalsIgnoreCase("97")) {
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().merchantNum, "MERCHANT_CODE");
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().ternimalNum, "POSB_TERM_NO");
			// Batch and trace numbers come from the global gCtrlParam and are padded with '0' to
			// six characters.
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6), "BATCH_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6), "POS_TRC_NO");
			// transAmount is in minor units, and movePointLeft(2) gives the decimal text: "1250"
			// becomes "12.50" and "5" becomes "0.05". A value that is not numeric makes the
			// BigDecimal constructor throw NumberFormatException.
			UnionPayMakeXml(pInfo, (new BigDecimal(ccbTrans.getIntput().transAmount).movePointLeft(2)).toPlainString(), "Ahn_TxnAmt");
			ByteUtils.memset(TransId, 0, TransId.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().cashTraceNum, "OnLn_Py_Txn_Ordr_ID");
			// Besides building XML, this branch writes PosCom.ThirdBillNO into stTrans.BillNO in
			// the shared record.
			ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.BillNO, GlobalConstants.PosCom.ThirdBillNO);
			ByteUtils.memset(TransId, 0, TransId.length);
			// TransId must be zero-filled at this point, because GetTimeInUnion places each
			// separator at the current end of the string.
			GetTimeInUnion(TransId);
			UnionPayMakeXml(pInfo, TransId, "timestamp");
			// S2P_Code is the payment code that UnionPayPostive stored in MainAcc.
			UnionPayMakeXml(pInfo, GlobalConstants.PosCom.stTrans.MainAcc, "S2P_Code");
			UnionPayMakeXml(pInfo, "01", "Terminal_Type");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("94")) {
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().merchantNum, "MERCHANT_CODE");
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().ternimalNum, "POSB_TERM_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6), "BATCH_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6), "POS_TRC_NO");
			ByteUtils.memset(TransId, 0, TransId.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().cashTraceNum, "OnLn_Py_Txn_Ordr_ID");
			ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.BillNO, GlobalConstants.PosCom.ThirdBillNO);
			ByteUtils.memset(TransId, 0, TransId.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().outRequestNo, "out_request_no");
			ByteUtils.memset(TransId, 0, TransId.length);
			MathsApi.FormatAmtToDisp_Api(TransId,ccbTrans.getIntput().transAmount.getBytes(), 0);
			// Also copies stTrans.TradeAmount into BillAmount in the shared record.
			ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.BillAmount, GlobalConstants.PosCom.stTrans.TradeAmount);
			UnionPayMakeXml(pInfo,(new BigDecimal(ccbTrans.getIntput().transAmount).movePointLeft(2)).toPlainString(),"Ahn_TxnAmt");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("98")) {
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().merchantNum, "MERCHANT_CODE");
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().ternimalNum, "POSB_TERM_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6), "BATCH_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6), "POS_TRC_NO");
			ByteUtils.memset(TransId, 0, TransId.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().cashTraceNum, "OnLn_Py_Txn_Ordr_ID");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("93")) {
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().merchantNum, "MERCHANT_CODE");
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().ternimalNum, "POSB_TERM_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6), "BATCH_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6), "POS_TRC_NO");
			ByteUtils.memset(TransId, 0, TransId.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().cashTraceNum, "OnLn_Py_Txn_Ordr_ID");
			ByteUtils.memset(TransId, 0, TransId.length);
			MathsApi.FormatAmtToDisp_Api(TransId,ccbTrans.getIntput().transAmount.getBytes(), 0);
			UnionPayMakeXml(pInfo, (new BigDecimal(ccbTrans.getIntput().transAmount).movePointLeft(2)).toPlainString(), "Ahn_TxnAmt");
			// Only type 93 sends StrUsInd_2 fixed at "1" together with the caller's payExpir as
			// Last_Udt_Dt_Tm.
			UnionPayMakeXml(pInfo, "1", "StrUsInd_2");
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().payExpir, "Last_Udt_Dt_Tm");
		} else if (ccbTrans.getIntput().transType.equalsIgnoreCase("95")
				|| ccbTrans.getIntput().transType.equalsIgnoreCase("96")) {
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().merchantNum, "MERCHANT_CODE");
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().ternimalNum, "POSB_TERM_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6), "BATCH_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6), "POS_TRC_NO");
			ByteUtils.memset(TransId, 0, TransId.length);
			// TradeTime is unpacked from BCD into 6 ASCII digits and TradeDate into 8. Both are
			// sent without separators, unlike the formatted timestamp used for type 97.
			MathsApi.BcdToAsc_Api(TransId, GlobalConstants.PosCom.stTrans.TradeTime, 6);
			UnionPayMakeXml(pInfo, TransId, "Acpt_Lnd_Txn_Tm");
			ByteUtils.memset(TransId, 0, TransId.length);
			MathsApi.BcdToAsc_Api(TransId, GlobalConstants.PosCom.stTrans.TradeDate, 8);
			UnionPayMakeXml(pInfo, TransId, "Acpt_Lnd_Txn_Dt");
			ByteUtils.memset(TransId, 0, TransId.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().cashTraceNum, "OnLn_Py_Txn_Ordr_ID");
			ByteUtils.memset(TransId, 0, TransId.length);
			// TX_SPECIAL_EC is "0" for 95 and "1" for 96, and only 96 also sends out_request_no as
			// MsgRp_Jrnl_No.
			if ("95".equalsIgnoreCase(ccbTrans.getIntput().transType)) {
				UnionPayMakeXml(pInfo, "0", "TX_SPECIAL_EC");
			} else if ("96".equalsIgnoreCase(ccbTrans.getIntput().transType)) {
				UnionPayMakeXml(pInfo, "1", "TX_SPECIAL_EC");
				UnionPayMakeXml(pInfo, ccbTrans.getIntput().outRequestNo, "MsgRp_Jrnl_No");// 补录本地流水号
			}
		}
		ByteUtils.strcat(pInfo, "</request>");
		ByteUtils.strcat(pInfo, "</Transaction_Body>");
		ByteUtils.strcat(pInfo, "</Transaction>");
		new String(pInfo);
		// The returned length runs up to the first zero byte, so pInfo has to start out
		// zero-filled.
		int nXmlLen = ByteUtils.strlen(pInfo);
		return nXmlLen;
	}

	private void UnionPayMakeXml(byte[] pDest, String pInfo, String pTag) {
		// Appends <tag><![CDATA[value]]></tag> at the current end of the string. No terminator is
		// written, so the bytes after it must already be zero.
		String temp = "<" + pTag + "><![CDATA[" + pInfo + "]]></" + pTag + ">";
		ByteUtils.memcpy(pDest, ByteUtils.strlen(pDest), temp, 0, temp.length());
	}

	private void UnionPayMakeXml(byte[] pDest, byte[] pInfo, String pTag) {
		// Only the bytes of pInfo up to its first zero are used, so a scratch buffer such as
		// TransId can be passed along with its unused tail.
		byte [] temp=new byte[ByteUtils.strlen(pInfo)];
		ByteUtils.memcpy(temp,0,pInfo,0,ByteUtils.strlen(pInfo));
		String stmp = "<" + pTag + "><![CDATA[" + CommonConvert.BytesToString(temp) + "]]></" + pTag + ">";
		ByteUtils.strcat(pDest,stmp);
	}

	/**
	 * 计算去掉20字节报文头后的报文体长度,限制在接收及目标缓冲区范围内
	 */
	private int getBodyLen(int recLen, byte[] pRecvBuf, byte[] pInBuf) {
		// A length of 20 or less means there is no body and returns 0. With recLen 300 the result
		// is 280. With recLen 5000 it is min(5000, 4096) - 20 = 4076, which still fits pInBuf.
		if (recLen <= 20) {
			return 0;
		}
		int len = Math.min(recLen, pRecvBuf.length) - 20;
		return Math.min(len, pInBuf.length);
	}

	/**
	 * 将交易日期时间转换为字符串格式（YYYY-MM-DD（空格）HH:MM:SS）
	 * 
	 * @param temp
	 */
	private void GetTimeInUnion(byte[] temp) {
		// Produces "YYYY-MM-DD HH:MM:SS" in temp. The year is 4 digits from the first two BCD
		// bytes of TradeDate, month and day come from bytes 2 and 3, and hour, minute and second
		// come from TradeTime bytes 0 to 2. Digits sit at indexes 0-3, 5-6, 8-9, 11-12, 14-15 and
		// 17-18.
		MathsApi.BcdToAsc_Api(temp, GlobalConstants.PosCom.stTrans.TradeDate, 4);
		// Each separator goes at the current strlen, right after the digits just placed. After the
		// year, strlen is 4, so '-' lands at index 4 and the next copy uses the fixed offset 5.
		temp[ByteUtils.strlen(temp)] = '-';
		byte[] tmp = new byte[10];
		MathsApi.BcdToAsc_Api(tmp, ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeDate, 2), 2);
		ByteUtils.memcpy(temp, 5, tmp, 0, 2);
		temp[ByteUtils.strlen(temp)] =  '-';
		ByteUtils.memset(tmp, 0, tmp.length);
		MathsApi.BcdToAsc_Api(tmp, ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeDate, 3), 2);
		ByteUtils.memcpy(temp, 8, tmp, 0, 2);
		temp[ByteUtils.strlen(temp)] = ' ';
		ByteUtils.memset(tmp, 0, tmp.length);
		MathsApi.BcdToAsc_Api(tmp, GlobalConstants.PosCom.stTrans.TradeTime, 2);
		ByteUtils.memcpy(temp,11,tmp,0, 2);
		temp[ByteUtils.strlen(temp)] = ':';
		ByteUtils.memset(tmp, 0, tmp.length);
		MathsApi.BcdToAsc_Api(tmp, ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeTime, 1), 2);
		ByteUtils.memcpy(temp,14,tmp,0, 2);
		temp[ByteUtils.strlen(temp)] = ':';
		ByteUtils.memset(tmp, 0, tmp.length);
		MathsApi.BcdToAsc_Api(tmp, ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeTime, 2), 2);
		ByteUtils.memcpy(temp,17,tmp,0, 2);
		// Index 19 ends the 19-character string.
		temp[ByteUtils.strlen(temp)] = 0;
	}

	
	/**
	 * XML数据解析,获取XML标签内容,先取标签头,再取标签内容,再判断有无<![CDATA[标签,无则直接返回内容,有则跳过这个标签,取内容,若填充返回的标签值内
	 * 容太多则将内容截断到其指定的长度
	 * 
	 * @param pTag需查找的标签
	 * @param pSrcData原数据
	 * @param pOutInfo查找到的标签的内容,如果标签对中有<![CDATA[标签,则该标签会被跳过
	 * @param nMaxLen填充内容最大长度,若内容大于最大长度,则截取前面的指定长度
	 * @return 填充的标签内容长度(不超过nMaxLen),若标签不存在或内容为空,则返回0
	 */
	public int XmlGetTagInfo(String pTag, byte[] pSrcData, byte[] pOutInfo, int nMaxLen) {
		// Returns the length copied into pOutInfo, or 0 when the tag is missing or every
		// occurrence of it is empty. A found value is copied with a zero terminator after it.
		byte[] pStart = null; // 开始指针
		byte[] pEnd = null; // 结束指针
		byte[] tempBuf2 = new byte[32];
		int nTagLen = 0; // 标签内容长度
		int nStartLoc = 0;
		byte[] nStartLoc1 = new byte[4];
		ByteUtils.memset(nStartLoc1, 0, nStartLoc1.length);
		/*************************** 查找数据 ****************************/
		ByteUtils.memcpy(tempBuf2, "<" + pTag + ">"); // 组建查找头
		// The open tag is built inside a 32-byte buffer; trim removes the trailing zero bytes,
		// which are below U+0020.
		String tags = CommonConvert.BytesToString(tempBuf2).trim();
		do {
			pStart = PublicSource.strstr(pSrcData, tags, nStartLoc1);
			if (pStart != null) {
				/* 取出标签头的长度 */
				nStartLoc = tags.length();
				int pStartLenth = ByteUtils.strlen(pStart);
				ByteUtils.memset(nStartLoc1, 0, nStartLoc1.length);

				ByteUtils.memcpy(tempBuf2, "</" + pTag + ">"); // 组建查找尾
				pEnd = PublicSource.strstr(pStart, CommonConvert.BytesToString(tempBuf2), nStartLoc1);
				if (pEnd != null) {
					int pEndLenth = ByteUtils.strlen(pEnd);
					// 跳过换行符
					boolean lbrFlag = true;
					while (lbrFlag) {
						// Any number of CRLF pairs right after the open tag are skipped before the
						// content.
						lbrFlag = (ByteUtils.memcmp(ByteUtils.subBytes(pStart, nStartLoc), "\r\n".getBytes(), "\r\n".length()) == 0);
						if (lbrFlag) {
							nStartLoc += "\r\n".length();
						}
					}
					// 跳过固定标签
					if (ByteUtils.memcmp(ByteUtils.subBytes(pStart, nStartLoc), "<![CDATA[".getBytes(), "<![CDATA[".length()) == 0) {
						nStartLoc += "<![CDATA[".length();
						pEndLenth += "]]>".length();
					}

					// Both strlen values run to the end of the data, so their difference minus the
					// offset is the content length. With "<status>COMPLETE</status>" followed by R
					// more bytes: 8+8+9+R - 8 - (9+R) = 8. With CDATA, "<a><![CDATA[OK]]></a>"
					// gives 3+9+2+3+4+R - 12 - (4+R+3) = 2.
					nTagLen = pStartLenth - nStartLoc - pEndLenth;
					// 判断是否大于最长长度.大于则截断
					if (nTagLen > nMaxLen) {
						nTagLen = nMaxLen;
					}
					// The copy is limited to one byte less than the buffer so the terminator
					// written below always fits.
					if (nTagLen > pOutInfo.length - 1) {
						nTagLen = pOutInfo.length - 1;
					}
					if (nTagLen > 0) {
						ByteUtils.memcpy(pOutInfo, 0, pStart, nStartLoc, nTagLen); // 填充到输出缓冲
						pOutInfo[nTagLen] = 0;
						try {
							LoggUtils.logger(pTag + "-->" + new String(pOutInfo, "GBK"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return nTagLen;
					} else {
						LoggUtils.logger( pTag + "该标签不存在");
					}
				}
				// After an empty element, the search continues from its closing tag so that a
				// later occurrence of the same tag can be found.
				pSrcData = pEnd;
			} else {
				// When no further open tag exists, the loop ends and the method returns 0.
				nTagLen = -1;
			}
		} while (nTagLen == 0);
		return 0;
	}


	
	/**
	 * 获取返回的XML数据中的标签值value
	 * 
	 * @param tag
	 * @param outBuf
	 * @return 标签值,不存在时返回空串
	 */
	private String getXmlTagInfo(String tag, byte[] outBuf) {
		// At most 128 bytes are copied into the 300-byte buffer. A zero first byte means the tag
		// was missing or empty and gives "". Otherwise the bytes are decoded as GBK and trimmed,
		// which also strips the buffer's trailing zero bytes.
		byte[] temp = new byte[300];
		XmlGetTagInfo(tag, outBuf, temp, 128);
		String tmp = "";
		if (temp[0] != 0) {
			try {
				tmp = new String(temp, "GBK").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}
	
}
