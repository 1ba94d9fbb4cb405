/*
 * Builds XML requests for QR payment transactions, sends them through a framed channel, and parses
 * the XML replies into the output side of a CcbTrans. The public entry points UnionPayPostive,
 * UnionPayNegative, UnionPayRefund and UnionQuery reach UnionPayCommunication, either directly or
 * through UnionBillPostive/UnionBillNegative. UnionPayCommunication puts a fixed 20-byte header in
 * front of the body from UnionPayMakeBag and hands the frame to Communicate.TradeCommunication.
 * Each reply is read from offset 20 with XmlGetTagInfo or getXmlTagInfo. Request content depends
 * on the input transType and on shared state in GlobalConstants.PosCom.stTrans and gCtrlParam, so
 * those must be filled before a call. Two key-exchange helpers protect a certificate request and a
 * PKCS#7 reply with 3DES under a transport key.
 */
package com.lornelix.trans;

import com.lornelix.constants.GlobalConstants;
import com.lornelix.struct.LogStrc;
import com.lornelix.utils.ByteUtils;
import com.lornelix.utils.C;
import com.lornelix.utils.CommonConvert;
import com.lornelix.utils.LoggUtils;
import com.lornelix.utils.MathsApi;
import com.lornelix.utils.StringUtils;
import com.lornelix.utils.SystemApi;
import com.melmerio.trans.api.Crypto;

import java.io.UnsupportedEncodingException;

public class QrTranProc 
{

	/**
	 * Maps an outcome code to a return value and sets the shared szRespCode as a side effect. Code
	 * 1 writes "00" and returns 0. Code 4 copies POS_RSP_CODE from InBuf when that tag is present
	 * and returns -102. Any other code, including the negative communication results some callers
	 * pass in, returns -30 and leaves szRespCode unchanged.
	 */
	private static int ConvTransByCode(int Code,byte[] InBuf)
	{
		int iRet;
		byte[] temp=new byte[4];
		switch(Code)
		{
		case 1:
			//交易成功
			ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.szRespCode, "00");
			iRet = 0;
			break;
		case 4:
			//交易处理失败
			ByteUtils.memset(temp, 0, temp.length);
			// XmlGetTagInfo returns the content length, or 0 when the tag is absent or empty, so
			// the response code is overwritten only when the reply carries one.
			if(XmlGetTagInfo("POS_RSP_CODE", InBuf, temp, 4)!=0)
			{
				ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.szRespCode, temp);
			}
			iRet=-102;
			break;
		default:
			iRet = -30;
			break;
		}
		return iRet;
	}
	
	
	/**
	 * Generates a certificate request with subject "/CN=" plus the trimmed terminal serial, a
	 * 1024-bit key and exponent 65537. It appends seven padding bytes and 3DES-encrypts the result
	 * in 8-byte blocks (mode 1) with pTransKey into pDest. The return value is the request length
	 * rounded up to a multiple of 8. For example, a 650-byte request encrypts blocks starting at 0
	 * through 648 and returns 656, so pDest must hold that many bytes.
	 */
	public static int MakeExChgP10Info(byte[] pDest,byte[] pTransKey)
	{
		int iSeq;
	    byte[] temp = new byte[512];
	    byte[] Result = new byte[8];
	    int nOutLen;
		ByteUtils.memset(temp, 0, temp.length);
		nOutLen = temp.length;
		// nLen carries the buffer capacity (512) into the CSR call and receives the actual request
		// length back as a 4-byte integer.
		byte[] nLen = CommonConvert.intToBytes(nOutLen);
		Crypto.SslGenCSR_Api("/CN=" + CommonConvert.BytesToString(GlobalConstants.gCtrlParam.NetTerminalSN).trim(), 1024, 65537L, 0, temp, nLen);
		nOutLen = CommonConvert.bytesToInt(nLen);
		byte [] Temp1 = new byte[7];
		ByteUtils.memcpyHex(Temp1, "/x80/x0/x0/x0/x0/x0/x0","/x", "",7);
        // The padding is written directly after the request, so a partial final block is completed
        // by these seven bytes rather than by leftover data.
        ByteUtils.memcpy(temp, nOutLen, Temp1,0,7);
        for(iSeq=0;iSeq<nOutLen;iSeq+=8)
        {
        	byte[] Temp2 = ByteUtils.subBytes(temp, iSeq, 8);
        	MathsApi.Des3Calc_Api(Temp2, Result, pTransKey, 1);
        	ByteUtils.memcpy(pDest,iSeq,Result,0,8);
		}
		return iSeq;
	}
	/**
	 * Decrypts pSrc in place block by block (3DES mode 0) with the same transport key, then parses
	 * the plaintext as PKCS#7 over nLen bytes. It returns -30 if parsing fails. Otherwise the
	 * certificate is stored under the terminal serial and 0 is returned. nLen is expected to be a
	 * multiple of 8, as produced by the encrypting side.
	 */
	public static int DealExChgP7Info(byte[] pSrc,int nLen,byte[] pTransKey)
	{
		int iRet,iSeq;
		byte[] Result = new byte[8];
		for(iSeq=0;iSeq<nLen;iSeq+=8)
        {
        	byte [] Temp1 = ByteUtils.subBytes(pSrc, iSeq,8);
        	MathsApi.Des3Calc_Api(Temp1, Result, pTransKey, 0);
        	ByteUtils.memcpy(pSrc,iSeq,Result,0,8);
		}
        iRet = Crypto.SslParsePKCS7_Api(pSrc,nLen);
        if(iRet!=0)
        	return -30;
        Crypto.SslSaveCertS_Api(CommonConvert.BytesToString(GlobalConstants.gCtrlParam.NetTerminalSN));//保存证书
        return 0;
	}
	
	/**
	 * Appends "<tag><![CDATA[value]]></tag>" to the NUL-terminated text in pDest. For example,
	 * value "000012" with tag "BATCH_NO" adds "<BATCH_NO><![CDATA[000012]]></BATCH_NO>".
	 */
	private static void UnionPayMakeXml(byte[] pDest,byte[] pInfo,String pTag)
	{
		// Only the bytes before pInfo's first zero are copied, so any zero fill after a fixed-size
		// field never reaches the XML.
		byte[] InfoBytes=new byte[(ByteUtils.strlen(pInfo))];
		ByteUtils.memcpy(InfoBytes, 0, pInfo, 0, ByteUtils.strlen(pInfo));
		String infoString="<"+pTag+"><![CDATA["+CommonConvert.BytesToString(InfoBytes)+"]]></"+pTag+">";
		ByteUtils.strcat(pDest, infoString);
	}
	private static void UnionPayMakeXml(byte[] pDest,String pInfo,String pTag)
	{
		String infoString="<"+pTag+"><![CDATA["+pInfo+"]]></"+pTag+">";
		// Writes at pDest's current strlen, so pDest must already be NUL-terminated and have room
		// for the whole element.
		ByteUtils.memcpy(pDest, ByteUtils.strlen(pDest), infoString, 0, infoString.length());
	}
	/**
	 * Builds a five-character code into dest[0..4] without a terminator. It reads the last two
	 * TradeDate bytes and all three TradeTime bytes, turns each BCD byte into a number, and maps
	 * 0-9 to '0'-'9', 10-35 to 'a'-'z' and 36-61 to 'A'-'Z'. For example, bytes 0x07 0x15 0x13
	 * 0x45 0x09 become 7, 15, 13, 45, 9, which gives "7fdJ9".
	 */
	private static void Change(byte[] dest)
	{
		int i;
		long temph;
		byte ch = '0';
		byte[] temp = new byte[64];
		// These are the same date and time bytes that GetTimeInUnion prints after the year digits.
		ByteUtils.memcpy(temp, 0, GlobalConstants.PosCom.stTrans.TradeDate, 2, 2);
		ByteUtils.memcpy(temp, 2, GlobalConstants.PosCom.stTrans.TradeTime, 0, 3);
        for(i=0;i<5;i++)
        {
        	temph=MathsApi.BcdToLong_Api(ByteUtils.subBytes(temp, i, 1), 1);
        	switch((int)temph)
        	{
        	case 0:
        		ch = '0';
        		break;
        	case 1:
        		ch = '1';
        		break;
        	case 2:
        		ch = '2';
        		break;
        	case 3:
        		ch = '3';
        		break;
        	case 4:
        		ch = '4';
        		break;
        	case 5:
        		ch = '5';
        		break;
        	case 6:
        		ch = '6';
        		break;
        	case 7:
        		ch = '7';
        		break;
        	case 8:
        		ch = '8';
        		break;
        	case 9:
        		ch = '9';
        		break;
        	case 10:
        		ch = 'a';
        		break;
        	case 11:
        		ch = 'b';
        		break;
        	case 12:
        		ch = 'c';
        		break;
        	case 13:
        		ch = 'd';
        		break;
        	case 14:
        		ch = 'e';
        		break;
        	case 15:
        		ch = 'f';
        		break;
        	case 16:
        		ch = 'g';
        		break;
        	case 17:
        		ch = 'h';
        		break;
        	case 18:
        		ch = 'i';
        		break;
        	case 19:
        		ch = 'j';
        		break;
        	case 20:
        		ch = 'k';
        		break;
        	case 21:
        		ch = 'l';
        		break;
        	case 22:
        		ch = 'm';
        		break;
        	case 23:
        		ch = 'n';
        		break;
        	case 24:
        		ch = 'o';
        		break;
        	case 25:
        		ch = 'p';
        		break;
        	case 26:
        		ch = 'q';
        		break;
        	case 27:
        		ch = 'r';
        		break;
        	case 28:
        		ch = 's';
        		break;
        	case 29:
        		ch = 't';
        		break;
        	case 30:
        		ch = 'u';
        		break;
        	case 31:
        		ch = 'v';
        		break;
        	case 32:
        		ch = 'w';
        		break;
        	case 33:
        		ch = 'x';
        		break;
        	case 34:
        		ch = 'y';
        		break;
        	case 35:
        		ch = 'z';
        		break;
        	case 36:
        		ch = 'A';
        		break;
        	case 37:
        		ch = 'B';
        		break;
        	case 38:
        		ch = 'C';
        		break;
        	case 39:
        		ch = 'D';
        		break;
        	case 40:
        		ch = 'E';
        		break;
        	case 41:
        		ch = 'F';
        		break;
        	case 42:
        		ch = 'G';
        		break;
        	case 43:
        		ch = 'H';
        		break;
        	case 44:
        		ch = 'I';
        		break;
        	case 45:
        		ch = 'J';
        		break;
        	case 46:
        		ch = 'K';
        		break;
        	case 47:
        		ch = 'L';
        		break;
        	case 48:
        		ch = 'M';
        		break;
        	case 49:
        		ch = 'N';
        		break;
        	case 50:
        		ch = 'O';
        		break;
        	case 51:
        		ch = 'P';
        		break;
        	case 52:
        		ch = 'Q';
        		break;
        	case 53:
        		ch = 'R';
        		break;
        	case 54:
        		ch = 'S';
        		break;
        	case 55:
        		ch = 'T';
        		break;
        	case 56:
        		ch = 'U';
        		break;
        	case 57:
        		ch = 'V';
        		break;
        	case 58:
        		ch = 'W';
        		break;
        	case 59:
        		ch = 'X';
        		break;
        	case 60:
        		ch = 'Y';
        		break;
        	case 61:
        		ch = 'Z';
        		break;
        	}
        	dest[i]=ch;	
        }
	}
	
	
	
	/**
	 * Fills pDest with an identifier built from shared state. When ThirdBillNO is set, the result
	 * is 30 bytes: the bill number followed by part of MerchantNo. When ThirdBillNO is empty, the
	 * result is 12 bytes of MerchantNo from offset 3, the 4-byte counter number, and the five
	 * characters from Change, 21 characters in all.
	 */
	private static void GetOnlnId(byte[] pDest)
	{
		// S2P交易流水号
		byte[] temp = new byte[64];
		if(ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO)!=0)
		{
			ByteUtils.memset(temp, 0, temp.length);
			// For a bill number longer than 18, the merchant slice starts at L-15 and has length
			// 30-L, so it always ends at MerchantNo byte 15. For example, L=20 copies
			// MerchantNo[5..14] into positions 20..29.
			if(ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO)>18)
			{
				ByteUtils.memcpy(temp,GlobalConstants.PosCom.ThirdBillNO,ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO));
				ByteUtils.memcpy(temp,ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO),GlobalConstants.gCtrlParam.MerchantNo,
						ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO)-18+3,30-ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO));
				ByteUtils.memcpy(pDest, temp, 30);
			}
			else
			{
				ByteUtils.memcpy(temp,GlobalConstants.PosCom.ThirdBillNO,ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO));
				// For a bill number of length 18 or less, the 12 merchant bytes always go to
				// positions 18..29. With L=18 this fills exactly 30 bytes. A shorter bill number
				// leaves zero bytes between its end and position 18.
				ByteUtils.memcpy(temp,18,GlobalConstants.gCtrlParam.MerchantNo,3,12);
				ByteUtils.memcpy(pDest, temp, 30);
			}
		}
		else
		{
			ByteUtils.memcpy(pDest,0,GlobalConstants.gCtrlParam.MerchantNo,3,12);
			ByteUtils.memcpy(pDest, 12, GlobalConstants.gCtrlParam.MerchCounterNO, 0, 4);
			Change(temp);
			ByteUtils.memcpy(pDest, 16, temp,0,ByteUtils.strlen(temp));
		}
	}
	
	/**
	 * Formats the 4 BCD date bytes and 3 BCD time bytes as "dddd-dd-dd dd:dd:dd", which is 19
	 * characters plus a terminator. For example, time bytes 0x12 0x34 0x56 give "12:34:56" at the
	 * end. temp must be zeroed first, because each separator is placed at strlen(temp).
	 */
	private static void GetTimeInUnion(byte[] temp)
	{
		byte[] AscTemp = new byte[10];
		MathsApi.BcdToAsc_Api(temp,GlobalConstants.PosCom.stTrans.TradeDate,4);
		// The first conversion writes 4 digits, so strlen lands at 4. The next two digits are then
		// copied to offset 5, and the offsets 8, 11, 14 and 17 follow the same pattern after each
		// separator.
		temp[ByteUtils.strlen(temp)]='-';
		ByteUtils.memset(AscTemp, 0, AscTemp.length);
		MathsApi.BcdToAsc_Api(AscTemp,ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeDate, 2),2);
		ByteUtils.memcpy(temp,5,AscTemp,0,2);
		temp[ByteUtils.strlen(temp)]='-';
		ByteUtils.memset(AscTemp, 0, AscTemp.length);
		MathsApi.BcdToAsc_Api(AscTemp,ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeDate,3),2);
		ByteUtils.memcpy(temp,8,AscTemp,0,2);
		temp[ByteUtils.strlen(temp)]=' ';
		ByteUtils.memset(AscTemp, 0, AscTemp.length);
		MathsApi.BcdToAsc_Api(AscTemp, GlobalConstants.PosCom.stTrans.TradeTime,2);
		ByteUtils.memcpy(temp,11,AscTemp,0,2);
		temp[ByteUtils.strlen(temp)]=':';
		ByteUtils.memset(AscTemp, 0, AscTemp.length);
		MathsApi.BcdToAsc_Api(AscTemp, ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeTime, 1),2);
		ByteUtils.memcpy(temp,14,AscTemp,0,2);
		temp[ByteUtils.strlen(temp)]=':';
		ByteUtils.memset(AscTemp, 0, AscTemp.length);
		MathsApi.BcdToAsc_Api(AscTemp, ByteUtils.subBytes(GlobalConstants.PosCom.stTrans.TradeTime, 2),2);
		ByteUtils.memcpy(temp,17,AscTemp,0,2);
		temp[ByteUtils.strlen(temp)]=0;
	}
	
	/**
	 * Writes a full XML request into pInfo and returns its length without the terminator. The
	 * header's transaction_id is chosen from transType: 97, 94, 98, 93, and 95/96 each map to a
	 * fixed id, and any other type gets a single space. The body fields also depend on transType.
	 * Every known type sends merchant, terminal, batch and trace numbers. An unknown type produces
	 * an empty request element.
	 */
	private static int UnionPayMakeBag(CcbTrans ccbTrans,byte[] pInfo,LogStrc trans)
	{
		byte[] temp = new byte[128];
		// strcpy starts the buffer over, so earlier content in pInfo is discarded. Every later
		// fragment is appended at the current string end.
		ByteUtils.strcpy(pInfo, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		ByteUtils.strcat(pInfo, "<Transaction>");
		ByteUtils.strcat(pInfo, "<Transaction_Header>");
		if(ccbTrans.getIntput().transType.equalsIgnoreCase("97"))
		{
			ByteUtils.strcpy(temp,"POSJHZF01");
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("94"))
		{
			ByteUtils.strcpy(temp,"POSJHZF05");
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("98"))
		{
			ByteUtils.strcpy(temp,"POSJHZF07");
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("93"))
		{
			ByteUtils.strcpy(temp,"AP101DP01");
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("95") || ccbTrans.getIntput().transType.equalsIgnoreCase("96"))
		{
			ByteUtils.strcpy(temp,"P12915022");
		}
		else 
		{
			ByteUtils.strcpy(temp," ");
		}
		UnionPayMakeXml(pInfo,temp,"transaction_id");
		ByteUtils.strcat(pInfo, "</Transaction_Header>");
		
		ByteUtils.strcat(pInfo, "<Transaction_Body>");
		ByteUtils.strcat(pInfo, "<request>");

		if(ccbTrans.getIntput().transType.equalsIgnoreCase("97"))
		{
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.MerchantNo,"MERCHANT_CODE");
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.TerminalNo,"POSB_TERM_NO");
			// The batch and trace counters are padded to six characters with '0' before sending.
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6),"BATCH_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6),"POS_TRC_NO");
			// Type 97 converts the amount with BCDFToAmtConvert, while types 94 and 93 format it
			// with FormatAmtToDisp_Api.
			UnionPayMakeXml(pInfo,CommonConvert.BCDFToAmtConvert(ccbTrans.getIntput().transAmount.getBytes()),"Ahn_TxnAmt");
			ByteUtils.memset(temp, 0, temp.length);
			UnionPayMakeXml(pInfo,ccbTrans.getIntput().cashTraceNum,"OnLn_Py_Txn_Ordr_ID");
			ByteUtils.memset(temp, 0, temp.length);
			GetTimeInUnion(temp);
			UnionPayMakeXml(pInfo,temp,"timestamp");
			// MainAcc holds the order code that UnionPayPostive copies in before communicating, so
			// type 97 depends on that call order.
			UnionPayMakeXml(pInfo,GlobalConstants.PosCom.stTrans.MainAcc,"S2P_Code");
			UnionPayMakeXml(pInfo,"01","Terminal_Type");
			
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("94"))
		{
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.MerchantNo,"MERCHANT_CODE");
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.TerminalNo,"POSB_TERM_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6),"BATCH_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6),"POS_TRC_NO");
			ByteUtils.memset(temp, 0, temp.length);
			GetOnlnId(temp);
			UnionPayMakeXml(pInfo,ccbTrans.getIntput().cashTraceNum,"OnLn_Py_Txn_Ordr_ID");
			// Type 94 also records the third-party bill number as the transaction's BillNO in
			// shared state.
			ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.BillNO, GlobalConstants.PosCom.ThirdBillNO);
			ByteUtils.memset(temp, 0, temp.length);
			UnionPayMakeXml(pInfo,ccbTrans.getIntput().outRequestNo,"out_request_no");
			ByteUtils.memset(temp, 0, temp.length);
			MathsApi.FormatAmtToDisp_Api(temp,ccbTrans.getIntput().transAmount.getBytes(),0);
			UnionPayMakeXml(pInfo,temp,"Ahn_TxnAmt");
			
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("98"))
		{
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.MerchantNo,"MERCHANT_CODE");
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.TerminalNo,"POSB_TERM_NO");
			UnionPayMakeXml(pInfo, StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6),"BATCH_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6),"POS_TRC_NO");
			ByteUtils.memset(temp, 0, temp.length);
			GetOnlnId(temp);
			UnionPayMakeXml(pInfo,ccbTrans.getIntput().cashTraceNum,"OnLn_Py_Txn_Ordr_ID");
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("95") || ccbTrans.getIntput().transType.equalsIgnoreCase("96"))
		{
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.MerchantNo,"MERCHANT_CODE");
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.TerminalNo,"POSB_TERM_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6),"BATCH_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6),"POS_TRC_NO");
			ByteUtils.memset(temp, 0, temp.length);
			// For 95/96, time and date are sent as plain digit strings: 3 BCD bytes give 6 digits
			// and 4 bytes give 8 digits.
			MathsApi.BcdToAsc_Api(temp,GlobalConstants.PosCom.stTrans.TradeTime,6);
			UnionPayMakeXml(pInfo,temp,"Acpt_Lnd_Txn_Tm");
			ByteUtils.memset(temp, 0, temp.length);
			MathsApi.BcdToAsc_Api(temp,GlobalConstants.PosCom.stTrans.TradeDate,8);
			UnionPayMakeXml(pInfo, temp, "Acpt_Lnd_Txn_Dt");
			ByteUtils.memset(temp, 0, temp.length);
			UnionPayMakeXml(pInfo, ccbTrans.getIntput().cashTraceNum, "OnLn_Py_Txn_Ordr_ID");
			ByteUtils.memset(temp, 0, temp.length);
			// TX_SPECIAL_EC separates the two types: 95 sends "0", and 96 sends "1" plus
			// outRequestNo as MsgRp_Jrnl_No.
			if("95".equalsIgnoreCase(ccbTrans.getIntput().transType))
			{
				UnionPayMakeXml(pInfo, "0", "TX_SPECIAL_EC");
			}
			else if("96".equalsIgnoreCase(ccbTrans.getIntput().transType))
			{
				UnionPayMakeXml(pInfo, "1", "TX_SPECIAL_EC");
				UnionPayMakeXml(pInfo, ccbTrans.getIntput().outRequestNo, "MsgRp_Jrnl_No");
			}
		}
		else if(ccbTrans.getIntput().transType.equalsIgnoreCase("93"))
		{
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.MerchantNo,"MERCHANT_CODE");
			UnionPayMakeXml(pInfo,GlobalConstants.gCtrlParam.TerminalNo,"POSB_TERM_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lNowBatchNum, '0', 6),"BATCH_NO");
			UnionPayMakeXml(pInfo,StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 6),"POS_TRC_NO");
			ByteUtils.memset(temp, 0, temp.length);
			GetOnlnId(temp);
			UnionPayMakeXml(pInfo,ccbTrans.getIntput().cashTraceNum,"OnLn_Py_Txn_Ordr_ID");
			ByteUtils.memset(temp, 0, temp.length);
			MathsApi.FormatAmtToDisp_Api(temp,ccbTrans.getIntput().transAmount.getBytes(),0);
			UnionPayMakeXml(pInfo,temp,"Ahn_TxnAmt");
			// Type 93 adds a fixed StrUsInd_2 flag and the formatted trade timestamp as
			// Last_Udt_Dt_Tm.
			UnionPayMakeXml(pInfo,"1","StrUsInd_2");
			ByteUtils.memset(temp, 0, temp.length);
			GetTimeInUnion(temp);
			UnionPayMakeXml(pInfo,temp,"Last_Udt_Dt_Tm");
		}
		ByteUtils.strcat(pInfo,"</request>");
		ByteUtils.strcat(pInfo, "</Transaction_Body>");
		ByteUtils.strcat(pInfo, "</Transaction>");
		new String(pInfo);
		return ByteUtils.strlen(pInfo);
	}
	
	
	
	/**
	 * Frames and sends one request and receives the reply. The send buffer holds the fixed 20-byte
	 * header at offset 0 and the XML body at offset 20, and sendlen covers both. The result of
	 * TradeCommunication is returned unchanged. recvBuf receives the raw reply, including the 20
	 * header bytes that callers skip, and recvLen receives its length as a 4-byte integer.
	 */
	private static int UnionPayCommunication( byte[] recvBuf,  byte[] recvLen,CcbTrans ccbTrans)
	{
		int ret,sendlen;
		LoggUtils.logger("开始组包");
		byte[] bSendBuf = new byte[1024*4];
		ByteUtils.memset(bSendBuf, 0, bSendBuf.length);
		// The header comes from this fixed hex string and is the same for every transaction type.
		ByteUtils.memcpyHex(bSendBuf, "60000600006700000000000000000000004A4846",20);
		byte[] pData = new byte[bSendBuf.length];
		sendlen=UnionPayMakeBag(ccbTrans,pData,GlobalConstants.PosCom.stTrans);
		ByteUtils.memcpy(bSendBuf, 20, pData, 0, sendlen);
		sendlen += 20;
		// The regex drops the run of trailing zero hex digits left by the unused buffer tail,
		// keeping the log readable.
		LoggUtils.logger("发送明文报文:"+CommonConvert.bytes2HexString(bSendBuf).replaceAll("0+$", ""),0);
		
		Communicate communicate = new Communicate();
		ret = communicate.TradeCommunication(ccbTrans,bSendBuf, sendlen, recvBuf, recvLen);
		LoggUtils.logger("接收明文报文:"+CommonConvert.bytes2HexString(recvBuf).replaceAll("0+$", ""),0);
		if(ret != 0)
		{
			return ret;
		}
		return 0;	
	}
	
	/**
	 * Finds the first non-empty "<tag>...</tag>" in pSrcData and copies its content into pOutInfo,
	 * clamped to nMaxLen and NUL-terminated. It returns the content length, or 0 when nothing is
	 * found; in that case pOutInfo is left untouched. Callers zero their buffers first so that a
	 * missing tag reads as empty. The terminator at pOutInfo[taglen] needs nMaxLen+1 bytes of
	 * room.
	 */
	public static int XmlGetTagInfo(String pTag, byte[] pSrcData, byte[] pOutInfo, int nMaxLen)
	{
	    byte temp[] = new byte[32]; 
		byte lenBuf []=new byte[4];
		byte[] pBuf=pSrcData;
		int index1,taglen = 0;
		String src;
	    int p1len=0,p2len=0;
		ByteUtils.memset(lenBuf, 0, lenBuf.length);
		ByteUtils.memcpy(temp,"<"+pTag +">");
		// String.trim removes the zero fill after the bracketed tag, because trim strips
		// characters at or below a space.
		src=CommonConvert.BytesToString(temp).trim();
		do
		{
			byte[] p1 = PublicSource.strstr(pBuf, src, lenBuf);
			if(p1!=null)
			{
				index1=src.length();
				p1len=ByteUtils.strlen(p1);
				ByteUtils.memset(lenBuf, 0, lenBuf.length);
				ByteUtils.memcpy(temp,"</"+pTag +">");
				// strstr returns the remainder from the match, so p1 starts at the opening tag and
				// p2 at the closing tag inside it.
				byte []p2=PublicSource.strstr(p1, CommonConvert.BytesToString(temp), lenBuf);
				if(p2!=null)
				{
					p2len=ByteUtils.strlen(p2);
					// skip leading line breaks
					while(ByteUtils.memcmp(ByteUtils.subBytes(p1, index1), "\r\n".getBytes(), 2)==0)
					{
						index1+="\r\n".length();
					}
					// For CDATA content, the 9-character opener is skipped and 3 is added to the
					// tail length, which excludes the "]]>" before the closing tag.
					if(ByteUtils.memcmp(ByteUtils.subBytes(p1, index1), "<![CDATA[".getBytes(), 9)==0)
					{
						index1+=9;
						p2len+=3;
					}
					// Example: p1 = "<status><![CDATA[COMPLETE]]></status>" has length 37, index1
					// = 8+9 = 17, and p2len = 9+3 = 12, so taglen = 37-17-12 = 8, which is
					// "COMPLETE".
					taglen=p1len-index1-p2len;
					if(taglen>nMaxLen)
						taglen=nMaxLen;
					if(taglen>0)
					{
						ByteUtils.memcpy(pOutInfo, 0, p1, index1, taglen);
						pOutInfo[taglen]=0;
						try {
							LoggUtils.logger(pTag+"-->"+new String(pOutInfo,"GBK"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return taglen;
					}
					else
					{
						LoggUtils.logger(pTag+"该标签不存在");
					}
				}
				// An empty element leaves taglen at 0, so the search resumes at its closing tag to
				// look for a later occurrence.
				pBuf = p2;
			}
			else
			{
				// Setting taglen to -1 stops the loop, and the method then reports "not found" as
				// 0.
				taglen=-1;
			}
		}while(taglen==0); 
		return 0; 
	}
	
	/**
	 * Variant keyed by a byte-array tag. It takes lengths from the counts strstr reports in lenBuf
	 * rather than from strlen. For CDATA it measures the tail from the first ']' after the
	 * content, so the content must not contain ']'. There is no retry on an empty element, and no
	 * logging.
	 */
	public static int XmlGetTagInfo(byte[] pTag, byte[] pSrcData, byte[] pOutInfo, int nMaxLen)
	{
		byte temp[]=new byte[32];
		byte lenBuf []=new byte[4];
		int index1=0,taglen = 0;
	    int p1len=0,p2len=0;
		ByteUtils.memset(lenBuf, 0, lenBuf.length);
		ByteUtils.memcpy(temp,"<"+CommonConvert.BytesToString(pTag) +">");
		byte[] p1 = PublicSource.strstr(pSrcData, CommonConvert.BytesToString(temp), lenBuf);
		if(p1!=null)
		{
			index1=ByteUtils.strlen(temp);
			p1len=CommonConvert.bytesToInt(lenBuf);
			ByteUtils.memset(lenBuf, 0, lenBuf.length);
			ByteUtils.memcpy(temp,"</"+CommonConvert.BytesToString(pTag) +">");
			byte []p2=PublicSource.strstr(p1, CommonConvert.BytesToString(temp), lenBuf);
			if(p2!=null)
			{
				p2len=CommonConvert.bytesToInt(lenBuf);
				while(ByteUtils.memcmp(ByteUtils.subBytes(p1, index1), "\r\n".getBytes(), 2)==0)
				{
					index1+="\r\n".length();
				}
				if(ByteUtils.memcmp(ByteUtils.subBytes(p1, index1), "<![CDATA[".getBytes(), 9)==0)
				{
					index1+=9;
					byte[] ptemp=ByteUtils.strchr(ByteUtils.subBytes(p1, index1), ']');
					if(ptemp!=null)
					{
						p2len=ByteUtils.strlen(ptemp);
					}
				}
				taglen=p1len-index1-p2len;
				if(taglen>nMaxLen)
					taglen=nMaxLen;
				ByteUtils.memcpy(pOutInfo, 0, p1, index1, taglen);
				pOutInfo[taglen]=0;
				return taglen;
			}
		}
		return 0;
	}
	
	/**
	 * Sends a query and, on a reply, fills ccbTrans output. A -30 failure is passed through, and
	 * any other communication failure becomes -1. COMPLETE sets rspCode "00" and copies merchant,
	 * terminal, time, batch, trace, reference and amount. Scn_Idr is mapped to qrType "2", "1" or
	 * "3", with "0" for anything else. FAIL copies POS_RSP_CODE and desc. After a reply arrives,
	 * the return value is 0 whatever the status.
	 */
	private static int UnionBillPostive(CcbTrans ccbTrans,int flag)
	{
		int ret;
		byte[] temp=new byte[128];
		int recvLen;
		byte[] recvBuf = new byte[1024*4];
		byte[] recvlen = new byte[4];
		byte[] outBuf=new byte[1024*4];

		ret = UnionPayCommunication(recvBuf, recvlen,ccbTrans);
		recvLen =  CommonConvert.bytesToInt(recvlen);
		if(ret != 0)
		{
			if(ret == -30)
			{
				return ret;
			}
			else
			{
				return -1;
			}
		}
		// Skips the 20-byte reply header, which assumes recvLen is at least 20.
		ByteUtils.memcpy(outBuf,0,recvBuf,20,recvLen-20);
		ByteUtils.memset(temp, 0, temp.length);
		XmlGetTagInfo("status",outBuf,temp,128);
		if(ByteUtils.strcmp(temp,"COMPLETE") == 0)
		{
			getXmlTagInfo("Txn_Status", outBuf);
			ccbTrans.getOutput().rspCode="00";
			ccbTrans.getOutput().rspMessage=getXmlTagInfo("trade_state_desc", outBuf);
			ccbTrans.getOutput().merchantNum=getXmlTagInfo("MERCHANT_CODE", outBuf);
			ccbTrans.getOutput().terminalNum=getXmlTagInfo("POSB_TERM_NO", outBuf);
			ccbTrans.getOutput().transDateTime=getXmlTagInfo("Clrg_Stm_Dt_Tm", outBuf);
			String tmp=getXmlTagInfo("BATCH_NO", outBuf);
			ccbTrans.getOutput().batchNum=tmp;
			tmp=getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
			ccbTrans.getOutput().posTraceNum=tmp;
			tmp=getXmlTagInfo("Rtrvl_Ref_No", outBuf);
			ccbTrans.getOutput().hostTrace=tmp;
			tmp=getXmlTagInfo("Ahn_TxnAmt", outBuf);
			// The amount loses its decimal point and is padded to 12 characters with '0'. For
			// example, "12.34" becomes "1234" before padding.
			tmp=StringUtils.FillStr(tmp.replace(".", ""), '0', 12);
			ccbTrans.getOutput().transAmount=tmp;
			tmp=getXmlTagInfo("Pos_Txn_Status", outBuf);
			ccbTrans.getOutput().status=tmp;
			tmp=getXmlTagInfo("Scn_Idr", outBuf);
			
			if("ZFB".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().qrType="2";
			}
			else if("WX".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().qrType="1";
			}
			else if("LZF".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().qrType="3";
			}
			else
			{
				ccbTrans.getOutput().qrType="0";
			}
			ccbTrans.getOutput().posTraceNum=getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
			ccbTrans.getOutput().cashTraceNum=ccbTrans.getIntput().cashTraceNum;

		}
		else if(ByteUtils.strcmp(temp,"FAIL") == 0)
		{
			ByteUtils.memset(temp, 0, temp.length);
			XmlGetTagInfo("code",outBuf,temp,128);
			ccbTrans.getOutput().rspCode=getXmlTagInfo("POS_RSP_CODE", outBuf);
			ccbTrans.getOutput().rspMessage=getXmlTagInfo("desc", outBuf);
		}
		return ret;
	}

	/**
	 * Sends a query and returns an outcome code. Communication failure sets rspCode "XF" and
	 * returns that failure. COMPLETE with Txn_Status "00" returns 1, with "01" returns 4, and with
	 * anything else returns 2. FAIL returns 2 for one specific error code and 4 for others. A
	 * status that is neither keeps 0. Output fields are then filled from the same reply.
	 */
	private static int UnionBillNegative(CcbTrans ccbTrans)
	{
		int ret;
		byte[] temp=new byte[128];
		int recvLen;
		byte[] recvBuf = new byte[4096];
		byte[] recvArr = new byte[4];
		byte[] outBuf = new byte[4096];
		ret = UnionPayCommunication(recvBuf, recvArr,ccbTrans);
		recvLen=CommonConvert.bytesToInt(recvArr);
		if(ret == 0)
		{
			ByteUtils.memcpy(outBuf,0,recvBuf,20,recvLen-20);
			ByteUtils.memset(temp, 0, temp.length);
			XmlGetTagInfo("status",outBuf,temp,128);
			if(ByteUtils.strcmp(temp,"COMPLETE") == 0)
			{
				ByteUtils.memset(temp, 0, temp.length);
				XmlGetTagInfo("Txn_Status", outBuf, temp, 128);
				if(ByteUtils.strcmp(temp,"00") == 0)//交易成功
				{
					ret = 1;
				}
				else if(ByteUtils.strcmp(temp, "01") == 0)
				{
					ret = 4;
				}
				else
					ret = 2;
			}
			else if(ByteUtils.strcmp(temp,"FAIL") == 0)
			{
				ByteUtils.memset(temp, 0, temp.length);
				XmlGetTagInfo("code",outBuf,temp,128);
				if(ByteUtils.strcmp(temp,"YDCA02910001") == 0)
				{
					ret = 2;
				}
				else{
					ret = 4;
				}
				
			}
		}
		else 
		{
			ccbTrans.getOutput().rspCode="XF";
			ccbTrans.getOutput().rspMessage="通讯失败";
			return ret;
		}
		new String(outBuf);
		// Re-reads status into temp, which still holds the Txn_Status or code read above, so the
		// branch below decides on status again.
		XmlGetTagInfo("status", outBuf, temp, 128);
		if(ByteUtils.strcmp(temp, "COMPLETE")==0)
		{
			getXmlTagInfo("POS_RSP_CODE", outBuf);
			ccbTrans.getOutput().rspCode="00";
			ccbTrans.getOutput().rspMessage=getXmlTagInfo("trade_state_desc", outBuf);
			ccbTrans.getOutput().merchantNum=getXmlTagInfo("MERCHANT_CODE", outBuf);
			ccbTrans.getOutput().terminalNum=getXmlTagInfo("POSB_TERM_NO", outBuf);
			ccbTrans.getOutput().transDateTime=getXmlTagInfo("Clrg_Stm_Dt_Tm", outBuf);
			String tmp=getXmlTagInfo("BATCH_NO", outBuf);
			ccbTrans.getOutput().batchNum=tmp;
			tmp=getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
			ccbTrans.getOutput().posTraceNum=tmp;
			tmp=getXmlTagInfo("Rtrvl_Ref_No", outBuf);
			ccbTrans.getOutput().hostTrace=tmp;
			tmp=getXmlTagInfo("Ahn_TxnAmt", outBuf);
			tmp=StringUtils.FillStr(tmp.replace(".", ""), '0', 12);
			ccbTrans.getOutput().transAmount=tmp;
			tmp=getXmlTagInfo("Txn_Status", outBuf);
			// The output status becomes "SU" only when Txn_Status is "00"; any other value,
			// including a missing tag, gives "FA".
			if("00".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().status="SU";
			}
			else
			{
				ccbTrans.getOutput().status="FA";
			}
			tmp=getXmlTagInfo("S2P_TRANS_TYPE", outBuf);
			if("ZFB".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().qrType="2";
			}
			else if("WX".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().qrType="1";
			}
			else if("LZF".equalsIgnoreCase(tmp))
			{
				ccbTrans.getOutput().qrType="3";
			}
			else
			{
				ccbTrans.getOutput().qrType="0";
			}
			ccbTrans.getOutput().posTraceNum=getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
			ccbTrans.getOutput().cashTraceNum=ccbTrans.getIntput().cashTraceNum;
		}
		else{
			String tmp;
				// The reply's POS_RSP_CODE is used when present; otherwise rspCode falls back to
				// "FF".
				if(getXmlTagInfo("POS_RSP_CODE", outBuf).length()>0)
				{
					ccbTrans.getOutput().rspCode=getXmlTagInfo("POS_RSP_CODE", outBuf);
				}
				else
				{
					ccbTrans.getOutput().rspCode="FF";
				}
				tmp=getXmlTagInfo("desc", outBuf);
				ccbTrans.getOutput().rspMessage=tmp;
			}
		return ret;
	}

	/**
	 * Returns a tag's content as a trimmed GBK string, or "" when the tag is absent or empty, and
	 * never null. The 300-byte zeroed buffer with a 128 limit leaves room for the terminator. A
	 * missing tag leaves temp[0] at zero, which is why that byte is checked.
	 */
	private static String getXmlTagInfo(String tag,byte[] outBuf)
	{
		byte[] temp=new byte[300];
		String tmp="";
		XmlGetTagInfo(tag, outBuf, temp, 128);
		if(temp[0]!=0)
		{
			try {
				tmp=new String(temp,"GBK").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}
	/**
	 * Dispatches a query: flag 0 uses UnionBillPostive and flags 1 and 2 use UnionBillNegative;
	 * any other flag leaves ret at 0. The result is then normalised. -101 becomes 0, 4 and 1 pass
	 * through, other negative values are returned as-is, and everything else, such as 2 or 0,
	 * becomes 0. For example, a negative query returning 2 reports 0.
	 */
	public static int UnionQuery(int nFlag,CcbTrans ccbTrans)
	{
		int ret=0;
		SystemApi.TimerSet_Api();
		SystemApi.TimerSet_Api();
		switch(nFlag)
		{
		case 0:
			ret = UnionBillPostive(ccbTrans,0);
			break;
		case 1:
		case 2:
			ret = UnionBillNegative(ccbTrans);
			break;
	
		}
		if(ret == -101)
		{
			ret = 0;
		}
		else if(ret == 4)
		{
			ret = 4;
		}
		else if(ret == 1)
		{
			ret = 1;
		}
		else if(ret < 0)
		{
			return ret;
		}
		else
		{
			ret = 0;
		}
		return ret;
	}

	/**
	 * Sends the transaction and fills the output from the reply. Before sending, it writes id 87
	 * to both transaction-id fields, sets entry mode byte 1 and print language 1 in shared state,
	 * and records the current trace number as OldTraceNo.
	 */
	public static int UnionPayNegative(CcbTrans ccbTrans)
	{
		int ret;
		int recvLen;
		byte[] temp = new byte[128];
		byte[] recvBuf=new byte[4096];
		byte[] outBuf=new byte[4096];
		GlobalConstants.PosCom.stTrans.Trans_id = 87;
		GlobalConstants.PosCom.stTrans.SecTransId = 87;
		GlobalConstants.PosCom.stTrans.EntryMode[1] = 0x20;
		GlobalConstants.PosCom.stTrans.PrnLanguage = 1;
		
		/*========================================
		   检查当前交易状态
		   0 正常－０
		 	
		   ========================================*/
		ret = CheckTradeStatus();
		if(ret != 0)
		{
			return ret;
		}
		
		GlobalConstants.PosCom.stTrans.OldTraceNo = GlobalConstants.PosCom.stTrans.lTraceNo;
		
		byte[] recvArr = new byte[4];
		ret = UnionPayCommunication(recvBuf,recvArr, ccbTrans);
		recvLen =  CommonConvert.bytesToInt(recvArr);

		// On communication failure, outBuf has not received any reply yet, so rspCode "FF" and the
		// failure message are set here and ret is returned.
		if(ret!=0)
		{
			ConvTransByCode(4, outBuf);
			ccbTrans.getOutput().rspCode="FF";
			ccbTrans.getOutput().rspMessage="通讯失败";
			return ret;
		}
		ByteUtils.memcpy(outBuf,0,recvBuf,20,recvLen-20);
		ByteUtils.memset(temp, 0, temp.length);
		// The limit of 21 keeps the terminator well inside the 128-byte buffer.
		XmlGetTagInfo("status",outBuf,temp,21);
		if(ByteUtils.strcmp(temp,"COMPLETE") == 0)
		{
			ccbTrans.getOutput().merchantNum=getXmlTagInfo("MERCHANT_CODE", outBuf);
			ccbTrans.getOutput().terminalNum=getXmlTagInfo("POSB_TERM_NO", outBuf);
			ccbTrans.getOutput().rspCode="00";
			ccbTrans.getOutput().rspMessage=getXmlTagInfo("trade_state_desc", outBuf);
			String tmp=getXmlTagInfo("Mrch_url", outBuf);
			ccbTrans.getOutput().qrCode=tmp;
			tmp=getXmlTagInfo("transaction_date", outBuf);
			// The date and time are concatenated with no separator into transDateTime.
			tmp+=getXmlTagInfo("transaction_time", outBuf);
			ccbTrans.getOutput().transDateTime=tmp;
			tmp=getXmlTagInfo("BATCH_NO", outBuf);
			ccbTrans.getOutput().batchNum=tmp;
			tmp=getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
			ccbTrans.getOutput().posTraceNum=tmp;
			tmp=getXmlTagInfo("Ahn_TxnAmt", outBuf);
			tmp=StringUtils.FillStr(tmp.replace(".", ""), '0', 12);
			ccbTrans.getOutput().transAmount=tmp;
			tmp=getXmlTagInfo("OnLn_Py_Txn_Ordr_ID", outBuf);
			ccbTrans.getOutput().cashTraceNum=tmp;
		}
		else if(ByteUtils.strcmp(temp, "FAIL") == 0)
		{
			if(getXmlTagInfo("POS_RSP_CODE", outBuf).length()>0)
			{
				ccbTrans.getOutput().rspCode=getXmlTagInfo("POS_RSP_CODE", outBuf);
			}
			else
			{
				ccbTrans.getOutput().rspCode="FF";
			}
			String tmp=getXmlTagInfo("desc", outBuf);
			ccbTrans.getOutput().rspMessage=tmp;
			// ret is 0 here, so a FAIL reply returns 0 and is signalled only through rspCode and
			// rspMessage.
			return ret;
		}
		return 0;
	}

	/**
	 * Sends a transaction carrying the optional outRequestNo and fills the output from the reply.
	 * The request number is copied into OldSysRefNo; when it is null, the zeroed 32-byte buffer
	 * leaves that field empty. The -106, -105, -108 and -1 branches set "FF" but do not return, so
	 * they end at the final return 0. Other nonzero codes return the code itself.
	 */
	public static int UnionPayRefund(CcbTrans ccbTrans)
	{
		int ret;
		byte[] recvBuf=new byte[4096];
		int recvLen;
		byte temp[] = new byte[4096];
		byte[] outBuf=new byte[4096];
		byte[] outRequestNo=new byte[32];
		/*========================================
		   检查当前交易状态
		   0 正常－０
		   ========================================*/
		ret = CheckTradeStatus();
		if(ret != 0)
		{
			return ret;
		}

		GlobalConstants.PosCom.stTrans.OldTraceNo = GlobalConstants.PosCom.stTrans.lTraceNo;
		if(ccbTrans.getIntput().outRequestNo != null)
			ByteUtils.strcpy(outRequestNo, ccbTrans.getIntput().outRequestNo);
		ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.OldSysRefNo, outRequestNo);
		GlobalConstants.PosCom.stTrans.EntryMode[1] = 0x20;
		GlobalConstants.PosCom.stTrans.PrnLanguage = 1;
		
		byte[] recvArr = new byte[4];
		ret = UnionPayCommunication(recvBuf,recvArr, ccbTrans);
		recvLen =  CommonConvert.bytesToInt(recvArr);
		
		if(  ret == -106 || ret == -105 || ret == -108)
		{
		 	ccbTrans.getOutput().rspCode="FF";
			ccbTrans.getOutput().rspMessage="通讯失败";
		}
		else if(ret ==-1)
		{
			ccbTrans.getOutput().rspCode="FF";
			ccbTrans.getOutput().rspMessage="通讯失败";
		}
		else if(ret==0)
		{
		    // Trans_id is changed to 85 only once a reply has been received.
		    GlobalConstants.PosCom.stTrans.Trans_id = 85;

			ByteUtils.memcpy(outBuf, 0, recvBuf, 20, recvLen-20);
		    ByteUtils.memset(temp, 0, C.sizeof(temp));
		    // status is read twice: as a string for the console line and into temp for the
		    // comparison.
		    String tmp=getXmlTagInfo("status", outBuf);
			XmlGetTagInfo("status", outBuf, temp, 21);
			System.out.println("--------status:"+tmp);
			if(ByteUtils.strcmp(temp, "COMPLETE")==0)
			{
				ConvTransByCode(1, outBuf);
				ccbTrans.getOutput().rspCode="00";
				ccbTrans.getOutput().merchantNum=getXmlTagInfo("MERCHANT_CODE",outBuf);
				ccbTrans.getOutput().terminalNum=getXmlTagInfo("POSB_TERM_NO",outBuf);
				ccbTrans.getOutput().batchNum=getXmlTagInfo("BATCH_NO",outBuf);
				ccbTrans.getOutput().hostTrace=getXmlTagInfo("Rtrvl_Ref_No",outBuf);
				ccbTrans.getOutput().transDateTime=getXmlTagInfo("Clrg_Stm_Dt_Tm",outBuf);
				// The amount is stored exactly as received, without the decimal removal and
				// padding used in the query paths.
				ccbTrans.getOutput().transAmount=getXmlTagInfo("Ahn_TxnAmt",outBuf);
				ccbTrans.getOutput().cashTraceNum=getXmlTagInfo("OnLn_Py_Txn_Ordr_ID",outBuf);
				ccbTrans.getOutput().posTraceNum=getXmlTagInfo("OriOvrlsttnEV_Trck_No",outBuf);
				String tmp1=getXmlTagInfo("S2P_TRANS_TYPE", outBuf);
				if("WX".equalsIgnoreCase(tmp1))
          		{
					ccbTrans.getOutput().qrType="1";
          		}
          		else if("ZFB".equalsIgnoreCase(tmp1))
          		{
          			ccbTrans.getOutput().qrType="2";
          		}
          		else if("LZF".equalsIgnoreCase(tmp1))
          		{
          			ccbTrans.getOutput().qrType="3";
          		}
          		else
          		{
          			ccbTrans.getOutput().qrType="0";
          		}
			}
			else if(ByteUtils.strcmp(temp, "FAIL")==0)
			{
				ConvTransByCode(4, outBuf);
				if(getXmlTagInfo("POS_RSP_CODE", outBuf).length()>0)
				{
					ccbTrans.getOutput().rspCode=getXmlTagInfo("POS_RSP_CODE", outBuf);
				}
				else
				{
					ccbTrans.getOutput().rspCode="FF";
				}
				String tmp1=getXmlTagInfo("desc", outBuf);
				ccbTrans.getOutput().rspMessage=tmp1;
				return ret;
			}
			else
			{
				// A reply whose status is neither COMPLETE nor FAIL is reported as "XX" with an
				// unknown-error message.
				ConvTransByCode(4, outBuf);
				ccbTrans.getOutput().rspCode="XX";
				ccbTrans.getOutput().rspMessage="未知错误";
				return ret;
			}
		}
		else
		{
			ConvTransByCode(4, outBuf);
			ccbTrans.getOutput().rspCode="FF";
			ccbTrans.getOutput().rspMessage="通讯失败";
			return ret;
		}
		return 0;
	}
	/**
	 * Returns 0 without reading any argument.
	 */
	private static int QREncodeString(byte[] buffer,int x,int y,String str,int Scale)
	{
		return 0;
	}
	/**
	 * Always returns 0, so the status checks in UnionPayNegative and UnionPayRefund always let the
	 * transaction continue.
	 */
	private static int CheckTradeStatus()
	{
		return 0;
	}
	/**
	 * Sends a transaction for the scanned order code and always returns 0. Results reach the
	 * caller only through ccbTrans output and the shared szRespCode. The trimmed order string is
	 * copied into MainAcc first, because the type 97 request reads it from there. Trans_id is set
	 * to 84.
	 */
	public static int UnionPayPostive(byte[] order,CcbTrans ccbTrans)
	{
		int ret;
		byte[] temp = new byte[128];
	    int  recvLen = 0;
	    byte[] recvBuf=new byte[1024*4];
	    byte[] outBuf=new byte[1024*4];
	    String orderString=CommonConvert.BytesToString(order).trim();
	    ByteUtils.memcpy(GlobalConstants.PosCom.stTrans.MainAcc, 0, orderString,0, orderString.length());
	    GlobalConstants.PosCom.stTrans.Trans_id = 84;
	    // The 4-byte length buffer starts as zero and is overwritten by the communication layer
	    // with the reply length.
	    byte[] revlenArr = CommonConvert.intToBytes(recvLen);
	    ret = UnionPayCommunication(recvBuf, revlenArr,ccbTrans);
	    recvLen = CommonConvert.bytesToInt(revlenArr);

	    if(  ret == -106 || ret == -105 || ret == -108)
	    {
	    	ccbTrans.getOutput().rspCode="FF";
	    	ccbTrans.getOutput().rspMessage="通讯失败";
	    	// ConvTransByCode with these negative codes takes its default branch, so only rspCode
	    	// and rspMessage record the failure.
	    	ConvTransByCode(ret, outBuf);
	    }
	    else if(ret ==-1)
	    {
	    	ccbTrans.getOutput().rspCode="FF";
	    	ccbTrans.getOutput().rspMessage="通讯失败";
	    	ConvTransByCode(ret, outBuf);
	    }
	    else if(ret==0)
	    {
	    	ByteUtils.memcpy(outBuf, 0, recvBuf, 20, recvLen-20);
	    	ByteUtils.memset(temp, 0, temp.length);
	    	XmlGetTagInfo("status",outBuf,temp,21);
	    	if(ByteUtils.strcmp(temp, "COMPLETE") == 0)
	    	{
	    		ConvTransByCode(1, outBuf);
	    		//交易成功
	    		ccbTrans.getOutput().rspCode="00";
	    		ccbTrans.getOutput().merchantNum=getXmlTagInfo("MERCHANT_CODE", outBuf);
	    		ccbTrans.getOutput().terminalNum=getXmlTagInfo("POSB_TERM_NO",outBuf);
	    		ccbTrans.getOutput().batchNum=getXmlTagInfo("BATCH_NO",outBuf);
	    		ccbTrans.getOutput().hostTrace=getXmlTagInfo("Rtrvl_Ref_No",outBuf);
				String tmp=getXmlTagInfo("transaction_date", outBuf);
				tmp+=getXmlTagInfo("transaction_time", outBuf);
	    		ccbTrans.getOutput().transDateTime=tmp;
	    		ccbTrans.getOutput().transAmount=getXmlTagInfo("Ahn_TxnAmt",outBuf);
	    		ccbTrans.getOutput().cashTraceNum=getXmlTagInfo("OnLn_Py_Txn_Ordr_ID",outBuf);
	    		ccbTrans.getOutput().posTraceNum=getXmlTagInfo("OriOvrlsttnEV_Trck_No",outBuf);
	    		ccbTrans.getOutput().status=getXmlTagInfo("Pos_Txn_Status",outBuf);
	    		String tmp1=getXmlTagInfo("S2P_TRANS_TYPE", outBuf);
	    		if("WX".equalsIgnoreCase(tmp1))
          		{
	    			ccbTrans.getOutput().qrType="1";
          		}
          		else if("ZFB".equalsIgnoreCase(tmp1))
          		{
          			ccbTrans.getOutput().qrType="2";
          		}
          		else if("LZF".equalsIgnoreCase(tmp1))
          		{
          			ccbTrans.getOutput().qrType="3";
          		}
          		else
          		{
          			ccbTrans.getOutput().qrType="0";
          		}
	    	}
	    	else if(ByteUtils.strcmp(temp, "FAIL") == 0)
	    	{
	    		ByteUtils.memset(temp, 0, temp.length);
	    		// The code is read with a 24-character limit. The same response fields are filled
	    		// whether or not it matches one of the listed codes.
	    		XmlGetTagInfo("code",outBuf,temp,24);
	    		if((ByteUtils.strcmp(temp, "ZBLAP101YL01") == 0)||(ByteUtils.strcmp(temp, "ZBLAP101AL02") == 0)
	    				||(ByteUtils.strcmp(temp, "ZNAAP101AL03") == 0)||(ByteUtils.strcmp(temp, "XNAAP101JH01") == 0)
	    				||(ByteUtils.strcmp(temp, "ZBLAP101WX02") == 0)||(ByteUtils.strcmp(temp, "ZNAAP101WX03") == 0)
	    				||(ByteUtils.strcmp(temp, "XNAAP101WX04") == 0)||(ByteUtils.strcmp(temp, "ZNAAP101AL03") == 0))
	    		{
	    			if(getXmlTagInfo("POS_RSP_CODE", outBuf).length()>0)
					{
						ccbTrans.getOutput().rspCode=getXmlTagInfo("POS_RSP_CODE", outBuf);
					}
					else
					{
						ccbTrans.getOutput().rspCode="FF";
					}
					String tmp=getXmlTagInfo("desc", outBuf);
					ccbTrans.getOutput().rspMessage=tmp;
	    			ConvTransByCode(4,outBuf);
	    		}
	    		else
	    		{
	    			if(getXmlTagInfo("POS_RSP_CODE", outBuf).length()>0)
					{
						ccbTrans.getOutput().rspCode=getXmlTagInfo("POS_RSP_CODE", outBuf);
					}
					else
					{
						ccbTrans.getOutput().rspCode="FF";
					}
					String tmp=getXmlTagInfo("desc", outBuf);
					ccbTrans.getOutput().rspMessage=tmp;
	    			ConvTransByCode(4, outBuf);
	    		}
	    	}
	    	else
	    	{
	    		// A status other than COMPLETE or FAIL leaves ccbTrans output unchanged and only
	    		// runs ConvTransByCode(4).
	    		ConvTransByCode(4, outBuf);
	    	}
	    }
	    else
	    {
	    	// Any nonzero result not listed above is reported as "XX" with an unknown-error
	    	// message.
	    	ccbTrans.getOutput().rspCode="XX";
	    	ccbTrans.getOutput().rspMessage="未知错误";
	    	ConvTransByCode(4, outBuf);
	    }

	    return 0;
	}

}
