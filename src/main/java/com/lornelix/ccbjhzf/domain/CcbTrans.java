/*
 * Runs one scan-to-pay transaction against a bank host over TCP. MisPosTrans loads terminal
 * settings from a properties file into the input, validates the input, then picks a builder by
 * transaction type. Each of the four builders (unionPay, unionQueryPay, refund, refundQuery) is
 * called twice. The first call, with null, builds an XML request tree, which transConnect frames
 * with a TPDU and a fixed header, sends and parses the reply of; the second call, with that reply,
 * copies reply fields into the shared output. The input and output fields carry state between
 * these calls, so the builders only work after MisPosTrans has set them.
 */
package com.lornelix.ccbjhzf.domain;

import android.os.Environment;

import com.lornelix.ccbjhzf.bean.InputStructByte;
import com.lornelix.ccbjhzf.bean.OutputStructByte;
import com.lornelix.ccbjhzf.utils.ByteUtils;
import com.lornelix.ccbjhzf.utils.CommonConvert;
import com.lornelix.ccbjhzf.utils.HttpConnect;
import com.lornelix.ccbjhzf.utils.LoggUtils;
import com.lornelix.ccbjhzf.utils.StringUtils;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.TcpUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 和建行对接
 * 
 */
public class CcbTrans {

	/**
	 * Result of the transaction in progress. MisPosTrans replaces it on every call, and
	 * transConnect and the builders fill it in, so one instance serves one transaction at a time.
	 */
	private OutputStructByte output;
	/**
	 * Validated input for the transaction in progress. MisPosTrans sets it only after all checks
	 * pass, and the builders and transConnect read it for settings and request fields.
	 */
	private InputStructByte input;
	/**
	 * 交易入口
	 * @param inputStruct
	 * @return
	 */
	public OutputStructByte MisPosTrans(InputStructByte inputStruct) {

		output = new OutputStructByte();
		
		try {
			// Settings are loaded before validation because the address checked below comes from
			// the properties file, not from the caller. A missing or unreadable file ends the call
			// with code "FF".
			this.initParamter(inputStruct);
		} catch (Exception e) {
			
			e.printStackTrace();
			
			return new OutputStructByte("FF", "配置文件有误!");
		}
		
		if (inputStruct == null) {
			output.setRspCode("ZZ");
			output.setRspMessage("入参为空");
			return output;
		}

		// The cashier trace number must be exactly 30 characters, such as the 16-character prefix
		// plus the 14-digit yyyyMMddHHmmss stamp built in sale.
		if (inputStruct.getCashTraceNum() == null
				|| inputStruct.getCashTraceNum().length() != 30) {
			output.setRspCode("ZZ");
			output.setRspMessage("cashTraceNum  数据不合法");
			return output;
		}
		
		// Passes when the type is neither 96 nor 94, or when an out-request number of exactly 12
		// characters is present. So type 94 with a null or 11-character number falls to the else
		// branch and returns "ZZ", while type 97 passes whatever that number holds.
		if (!("96".equalsIgnoreCase(inputStruct.getTransType()) || "94".equalsIgnoreCase(inputStruct.getTransType()) )
				|| (inputStruct.getOutRequestNo() != null && inputStruct.getOutRequestNo().length()==12 ) ) {
			
		} else {
			output.setRspCode("ZZ");
			output.setRspMessage("outRequestNo  数据不合法");
			return output;
		}

		// The address was just overwritten from ADDRESS in the properties file, so this check
		// validates configuration rather than caller data.
		if (!this.checkTcpIp(inputStruct.getAddres())) {
			output.setRspCode("ZZ");
			output.setRspMessage("address  数据不合法");
			return output;
		}

		input = inputStruct;

		LoggUtils.logger(inputStruct.toString());

		// Each branch follows the same two-pass pattern: the builder with null makes the request,
		// transConnect exchanges it, and the same builder with the reply fills output. A null from
		// transConnect normally comes with "FF" already set, so the "XX" fallback applies only
		// when no code was set.
		if ("97".equalsIgnoreCase(input.getTransType())) {
			
			XmlTag xmlData = this.unionPay(null);
			
			xmlData = this.transConnect(xmlData);

			if (xmlData == null) {

				if (output.getRspCode() == null || output.getRspCode().length() <= 0) {
					output.setRspCode("XX");
					output.setRspMessage("未知错误");
				}
			} else {

				xmlData = this.unionPay(xmlData);
			}

		} else if ("98".equalsIgnoreCase(input.getTransType())) {
			
			XmlTag xmlData = this.unionQueryPay(null);
			
			xmlData = this.transConnect(xmlData);

			if (xmlData == null) {
				if (output.getRspCode() == null || output.getRspCode().length() <= 0) {
					output.setRspCode("XX");
					output.setRspMessage("未知错误");
				}
			} else {
				xmlData = this.unionQueryPay(xmlData);
			}

		} else if ("94".equalsIgnoreCase(input.getTransType())) {

			XmlTag xmlData = this.refund(null);
			xmlData = this.transConnect(xmlData);
			if (xmlData == null) {
				if (output.getRspCode() == null || output.getRspCode().length() <= 0) {
					output.setRspCode("XX");
					output.setRspMessage("未知错误");
				}
			} else {
				xmlData = this.refund(xmlData);
			}

		} else if ("96".equalsIgnoreCase(input.getTransType())) {

			XmlTag xmlData = this.refundQuery(null);
			xmlData = this.transConnect(xmlData);
			
			if (xmlData == null) {
				
				if (output.getRspCode() == null || output.getRspCode().length() <= 0) {
					output.setRspCode("XX");
					output.setRspMessage("未知错误");
				}
				
			} else {
				xmlData = this.refundQuery(xmlData);
			}

		}else{
			// Any type other than 97, 98, 94 or 96 is rejected without contacting the host.
			output.setRspCode("ZZ");
			output.setRspMessage("交易ID不存在");
		} 
		
		// Every path that reaches here logs the final output after the input logged earlier, then
		// saves the log.
		LoggUtils.logger(output.toString());
		LoggUtils.saveLogger();

		return output;
	}
	
	/**
	 * 读取配置文件
	 * @param inputStruct
	 * @throws Exception
	 */
	private void initParamter(InputStructByte inputStruct) throws Exception{
		// The config lives under the external storage root. It is read through an explicit UTF-8
		// reader instead of the ISO-8859-1 default of Properties.load(InputStream), so non-ASCII
		// values must be stored as UTF-8.
		String configPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/mispos/ccbjhzf/";
		Properties prop = new Properties();      
	    InputStream in = new BufferedInputStream (new FileInputStream(configPath+"ccbjhzf.properties"));       
	    try {
	    	prop.load(new InputStreamReader(in,"utf-8"));
	    } finally {
	    	// Closing in finally releases the file even when parsing throws; the exception still
	    	// propagates to MisPosTrans.
	    	in.close();
	    }
	    
	    // Missing keys give null values; a null ADDRESS later fails checkTcpIp with "ZZ".
	    String address = prop.getProperty("ADDRESS");
	    String tpdu = prop.getProperty("TPDU");
	    String merchantNo = prop.getProperty("MERCHANT_NO");
	    String terminalNo = prop.getProperty("TERMINAL_NO");
	    
	    inputStruct.setAddres(address);
	    inputStruct.setMerchantNum(merchantNo);
	    inputStruct.setTernimalNum(terminalNo);
	    inputStruct.setTpdu(tpdu);
	    // Batch and POS trace numbers are always reset to "000001" here, so values set by the
	    // caller, as in main, are discarded.
	    inputStruct.setBatchNo("000001");
	    inputStruct.setPosTraceNo("000001");
	}

	/**
	 * 连接建行报文处理
	 * 
	 * @param xmlData
	 * @return
	 */
	private XmlTag transConnect(XmlTag xmlData) {

		// Returns null for no request and for every failure below. Each of those failures also
		// sets output's code to "FF".
		if (xmlData == null) {
			return null;
		}

		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(head);// xml文件头
		
		builder.append(xmlData.toString());// xml数据
		
		// len is the XML text length plus 20 and is used only in the log line below.
		int len = builder.length()+20;

		LoggUtils.logger("len:" + len);
		
		// The XML is turned into bytes with the platform default charset and then into hex text,
		// so the whole frame can be assembled as hex and converted back to bytes in one step.
		String strXmlContent = CommonConvert.bytes2HexString(builder.toString().getBytes());
		
		builder.setLength(0);
		
		// Frame layout, as hex: the configured TPDU, then the fixed header constant, then the XML
		// bytes.
		builder.append(input.getTpdu());// tpdu
		
		builder.append("6700000000000000000000004A4846");
		builder.append(strXmlContent);

		byte recvContent[] = null;
		byte sendContent[] = CommonConvert.hexStringToByte(builder.toString());
		
		// The address was checked to hold exactly one colon and a dotted IPv4 host;
		// Integer.parseInt reads the port text.
		String host = input.getAddres().split(":")[0];
		int port = Integer.parseInt(input.getAddres().split(":")[1]);
		Socket socket = null;
		
		try {
			
			try {
				// A failed connect only prints the trace and leaves socket null. Any exception
				// from the exchange below is caught, and a null socket selects the log message
				// that names host and port.
				socket = TcpUtil.connect(host, port, 60*1000);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			LoggUtils.logger("发送银行报文:" + HexDump.toHexString(sendContent));
			recvContent = TcpUtil.sendRecvByBigEndianShortIntLength(socket, sendContent);
			LoggUtils.logger("接收返回报文：" + HexDump.toHexString(recvContent));
		} catch (Exception ev) {
			if(socket==null){
				LoggUtils.logger("通讯异常[通讯地址："+host+"],[端口："+port+"]");
			}else{
				LoggUtils.logger("发送或接收报文异常");
			}
			
		} finally {              
			
			// Runs whether or not the exchange threw, closing the socket whenever one was opened.
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte xmlContent[];
		// A reply shorter than 21 bytes cannot hold the 20-byte prefix plus any XML, so it is
		// treated as a receive error.
		if (recvContent == null || recvContent.length < 21) {
			output.setRspMessage("接收数据错误!");
			output.setRspCode("FF");
			return null;
		}
		int recvLen = recvContent.length;
		// Skips the first 20 bytes (5+1+11+3) and keeps the rest: a 120-byte reply yields 100 XML
		// bytes, copied from index 20 through 119.
		xmlContent = new byte[recvLen - 5 - 1 - 11 - 3];
		System.arraycopy(recvContent, 20, xmlContent, 0, recvLen - 5 - 1 - 11 - 3);
		
		try {
			// Reply bytes are decoded as GBK, whatever charset the XML declaration searched for
			// next names.
			strXmlContent = new String(xmlContent, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Everything up to and including the first XML declaration is dropped, so bytes before it
		// are tolerated. A reply without this exact UTF-8 declaration text fails with "FF".
		int iHead = strXmlContent.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (iHead >= 0) {

			String strXmlContent1 = strXmlContent.substring(head.length() + iHead);

			LoggUtils.logger(strXmlContent1);

		
			// A null from XmlTag.newInstance marks text it could not parse.
			XmlTag retTag = XmlTag.newInstance(strXmlContent1);
			if (retTag == null) {
				output.setRspMessage("转换数据失败");
				output.setRspCode("FF");
				return null;
			}
			
			return retTag;
		}else{
			output.setRspMessage("接收数据格式有误!没有xml报文头");
			output.setRspCode("FF");
			return null;
		}

	}

	/**
	 * Exchanges text over HTTP via HttpConnect, with a timeout of 60 for both send and receive.
	 * Returns 0 on success, -1 when the send fails, and a negative receive code unchanged.
	 */
	private int HttpSendRev(byte sendContent[], byte recvContent[], byte recvLen[]) {
		int iRetCode = -1;

		iRetCode = HttpConnect.HttpSend(CommonConvert.BytesToString(sendContent), 60);
		if (iRetCode == 0) {
			StringBuffer strRecvBuf = new StringBuffer();
			iRetCode = HttpConnect.HttpRecv(strRecvBuf, 60);
			if (iRetCode >= 0) { // 接收数据

				// recvContent must be at least one byte longer than the reply's byte length,
				// because a 0 terminator is written right after the copied bytes. recvLen receives
				// the reply's character count converted by intToBytes.
				ByteUtils.memcpy(recvContent, strRecvBuf.toString(), CommonConvert.StringToBytes(strRecvBuf.toString()).length);
				recvContent[CommonConvert.StringToBytes(strRecvBuf.toString()).length] = 0;

				ByteUtils.memcpy(recvLen, CommonConvert.intToBytes(strRecvBuf.length()));
				LoggUtils.logger("接收数据:" + strRecvBuf.toString());
				iRetCode = 0;
			}
		} else {
			iRetCode = -1;

		}

		return iRetCode;
	}
	
	
	/**
	 * 被扫支付
	 * 
	 * @param xmlTag 为空时组请求报文，否则解析应答报文
	 * @return XmlTag
	 */
	private   XmlTag unionPay(XmlTag xmlTag) {
		XmlTag Transaction =xmlTag;
		// Null means build the request. Otherwise xmlTag is the parsed reply, and the same object
		// is returned after output is filled.
		if (Transaction == null) {
			
			Transaction = new XmlTag("Transaction");
			XmlTag Transaction_Header = new XmlTag("Transaction_Header");

			// 交易ID
			XmlTag transaction_id = new XmlTag("transaction_id", "POSJHZF01");
			Transaction_Header.addTag(transaction_id);

			XmlTag Transaction_Body = new XmlTag("Transaction_Body");

			XmlTag request = new XmlTag("request");
			XmlTag MERCHANT_CODE = new XmlTag("MERCHANT_CODE", input.getMerchantNum());
			XmlTag POSB_TERM_NO = new XmlTag("POSB_TERM_NO", input.getTernimalNum());
			XmlTag BATCH_NO = new XmlTag("BATCH_NO", input.getBatchNo());
			XmlTag POS_TRC_NO = new XmlTag("POS_TRC_NO", input.getPosTraceNo());


			// transAmount holds minor units as digit text: "000000000001" becomes BigDecimal 1,
			// and moving the point two places gives "0.01". toPlainString keeps exponent notation
			// out of the tag.
			String amount = new BigDecimal(input.getTransAmount()).movePointLeft(2).toPlainString();
			XmlTag Ahn_TxnAmt = new XmlTag("Ahn_TxnAmt", amount);

			XmlTag OnLn_Py_Txn_Ordr_ID = new XmlTag("OnLn_Py_Txn_Ordr_ID", input.getCashTraceNum());

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// The timestamp comes from the device clock in the default time zone.
			String time = sf.format(new Date());
			XmlTag timestamp = new XmlTag("timestamp", time);

			XmlTag S2P_Code = new XmlTag("S2P_Code", input.getQrPayCode());

			XmlTag Terminal_Type = new XmlTag("Terminal_Type", "01");

			request.addTag(MERCHANT_CODE);
			request.addTag(POSB_TERM_NO);
			request.addTag(BATCH_NO);
			request.addTag(POS_TRC_NO);
			request.addTag(Ahn_TxnAmt);
			request.addTag(OnLn_Py_Txn_Ordr_ID);
			request.addTag(timestamp);
			request.addTag(S2P_Code);
			request.addTag(Terminal_Type);

			Transaction_Body.addTag(request);
			
			Transaction.addTag(Transaction_Header);
			Transaction.addTag(Transaction_Body);
		} else {
			// Reply fields are read by tag name from the reply's value text through getXmlTagInfo.
			String outBuf = xmlTag.getValue();

			// Only "COMPLETE" counts as success and yields "00". "FAIL" copies the host's
			// POS_RSP_CODE and desc, and any other status gives "XX".
			String tmp = this.getXmlTagInfo("status", outBuf);//成功为COMPLETE，失败为FAIL
			
			if (tmp.equalsIgnoreCase("COMPLETE")) {
				output.rspCode = "00";
				output.rspMessage = this.getXmlTagInfo("trade_state_desc", outBuf);
				output.merchantNum = this.getXmlTagInfo("MERCHANT_CODE", outBuf);
				output.terminalNum = this.getXmlTagInfo("POSB_TERM_NO", outBuf);
				output.batchNum = this.getXmlTagInfo("BATCH_NO", outBuf);
				output.hostTrace = this.getXmlTagInfo("Rtrvl_Ref_No", outBuf);//检索参考号

				// The date and time tags are joined with no separator into transDateTime.
				String tmp1 = this.getXmlTagInfo("Acpt_Lnd_Txn_Dt", outBuf);//交易日期
				tmp1 = tmp1 + this.getXmlTagInfo("Acpt_Lnd_Txn_Tm", outBuf);//交易时间
				output.transDateTime = tmp1;

				// The decimal amount is turned back into digits: "12.30" loses its point to become
				// "1230", and FillStr then fills it with '0' to 12 characters.
				String tmp2 = StringUtils.FillStr(this.getXmlTagInfo("Ahn_TxnAmt", outBuf).replace(".", ""), '0', 12);//交易金额
				output.transAmount = tmp2;
				
				output.cashTraceNum = this.getXmlTagInfo("OnLn_Py_Txn_Ordr_ID", outBuf);

				output.posTraceNum = this.getXmlTagInfo("POS_TRC_NO", outBuf);
				
				output.status = this.getXmlTagInfo("Pos_Txn_Status", outBuf);
				
				// S2P_TRANS_TYPE decides qrType when present ("WX" gives "1", "ZFB" "2", "LZF"
				// "3", anything else "9"). Scn_Idr decides only when that tag is missing or empty,
				// and it also maps "Y02" to "4".
				if( this.getXmlTagInfo("S2P_TRANS_TYPE",outBuf) != null && this.getXmlTagInfo("S2P_TRANS_TYPE",outBuf).length()>0 ){
				
					String tmp3 = this.getXmlTagInfo("S2P_TRANS_TYPE",outBuf); 
					
					if("WX".equalsIgnoreCase(tmp3)){
						output.qrType = "1"; //微信
					}else if("ZFB".equalsIgnoreCase(tmp3)){
						output.qrType = "2"; //支付宝
					}else if("LZF".equalsIgnoreCase(tmp3)){
						output.qrType = "3"; //龙支付
					}else{
						output.qrType = "9"; //其它
					}
					
				}else{
					String tmp3 = this.getXmlTagInfo("Scn_Idr",outBuf);
					
					if("CFT".equalsIgnoreCase(tmp3)  ){
						output.qrType = "1"; //微信
					}else if( "ZFB".equalsIgnoreCase(tmp3) ){
						output.qrType = "2"; //支付宝
					}else if( "L01".equalsIgnoreCase(tmp3) ){
						output.qrType = "3"; //龙支付
					}else if( "Y02".equalsIgnoreCase(tmp3) ){
						output.qrType = "4";
					}else{
						output.qrType = "9"; //其它
					}
				}
			} else if (tmp.equalsIgnoreCase("FAIL")) {
				output.setRspCode(this.getXmlTagInfo("POS_RSP_CODE", outBuf));
				output.setRspMessage(this.getXmlTagInfo("desc", outBuf));
			} else {
				output.setRspCode("XX");
				output.setRspMessage("未知错误");
			}
		}

		return Transaction;
	}
	
	/**
	 * Queries an existing order with the same two-pass scheme as unionPay. The request carries
	 * only the terminal fields and the 30-character order number, with no amount or timestamp.
	 */
	private  XmlTag unionQueryPay(XmlTag xmlTag) {
		XmlTag Transaction =xmlTag;
		
		if (Transaction == null) {
			
			Transaction = new XmlTag("Transaction");
			XmlTag Transaction_Header = new XmlTag("Transaction_Header");

			XmlTag transaction_id = new XmlTag("transaction_id", "POSJHZF07");
			Transaction_Header.addTag(transaction_id);

			XmlTag Transaction_Body = new XmlTag("Transaction_Body");

			XmlTag request = new XmlTag("request");
			XmlTag MERCHANT_CODE = new XmlTag("MERCHANT_CODE", input.getMerchantNum());
			XmlTag POSB_TERM_NO = new XmlTag("POSB_TERM_NO", input.getTernimalNum());
			XmlTag BATCH_NO = new XmlTag("BATCH_NO", input.getBatchNo());
			XmlTag POS_TRC_NO = new XmlTag("POS_TRC_NO", input.getPosTraceNo());
			
			XmlTag OnLn_Py_Txn_Ordr_ID = new XmlTag("OnLn_Py_Txn_Ordr_ID", input.getCashTraceNum());

			request.addTag(MERCHANT_CODE);
			request.addTag(POSB_TERM_NO);
			request.addTag(BATCH_NO);
			request.addTag(POS_TRC_NO);
			request.addTag(OnLn_Py_Txn_Ordr_ID);

			Transaction_Body.addTag(request);
			
			Transaction.addTag(Transaction_Header);
			Transaction.addTag(Transaction_Body);
		} else {
			String outBuf = xmlTag.getValue();

			String tmp = this.getXmlTagInfo("status", outBuf);
			if (tmp.equalsIgnoreCase("COMPLETE")) {
				output.rspCode = "00";
				output.rspMessage = this.getXmlTagInfo("trade_state_desc", outBuf);
				output.merchantNum = this.getXmlTagInfo("MERCHANT_CODE", outBuf);
				output.terminalNum = this.getXmlTagInfo("POSB_TERM_NO", outBuf);
				// Unlike unionPay, the date-time comes from the single Clrg_Stm_Dt_Tm tag.
				output.transDateTime = this.getXmlTagInfo("Clrg_Stm_Dt_Tm", outBuf);
				
				String tmp1 = this.getXmlTagInfo("BATCH_NO", outBuf);
				output.batchNum = tmp1;
				
				tmp1 = this.getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
				output.posTraceNum = tmp1;
				
				tmp1 = this.getXmlTagInfo("Rtrvl_Ref_No", outBuf);
				output.hostTrace = tmp1;
				
				tmp1 = StringUtils.FillStr(this.getXmlTagInfo("Ahn_TxnAmt", outBuf).replace(".", ""), '0', 12); 
				output.transAmount = tmp1;
				
				tmp1 = this.getXmlTagInfo("Pos_Txn_Status", outBuf);
				output.status = tmp1;
				
				tmp1 = this.getXmlTagInfo("S2P_TRANS_TYPE", outBuf);
				
				// Unrecognised types map to "0" here, where unionPay uses "9", and there is no
				// Scn_Idr fallback.
				if( "ZFB".equalsIgnoreCase(tmp1)  ){
					output.qrType = "2"; //支付宝
				}else if( "WX".equalsIgnoreCase(tmp1)  ){
					output.qrType = "1"; //微信
				}else if( "LZF".equalsIgnoreCase(tmp1)  ){
					output.qrType = "3"; //龙支付
				}else {
					output.qrType = "0"; //其它
				}
				
				// This overwrites the OriOvrlsttnEV_Trck_No value set above, so posTraceNum ends
				// up as POS_TRC_NO. cashTraceNum is echoed from the request rather than read from
				// the reply.
				output.posTraceNum = this.getXmlTagInfo("POS_TRC_NO", outBuf);;
				output.cashTraceNum = input.cashTraceNum;
			} else if (tmp.equalsIgnoreCase("FAIL")) {
				output.setRspCode(this.getXmlTagInfo("POS_RSP_CODE", outBuf));
				output.setRspMessage(this.getXmlTagInfo("desc", outBuf));
			} else {
				output.setRspCode("XX");
				output.setRspMessage("未知错误");
			}
		}
		

		return Transaction;
	}
	
	/**
	 * Builds a refund against the order in OnLn_Py_Txn_Ordr_ID, with the amount converted as in
	 * unionPay. It also sends the out-request number, which MisPosTrans requires to be 12
	 * characters for type 94.
	 */
	private   XmlTag refund(XmlTag xmlTag) {
		XmlTag Transaction =xmlTag;
		if (Transaction == null) {
			
			Transaction = new XmlTag("Transaction");
			XmlTag Transaction_Header = new XmlTag("Transaction_Header");

			// 交易ID
			XmlTag transaction_id = new XmlTag("transaction_id", "POSJHZF05");
			Transaction_Header.addTag(transaction_id);

			XmlTag Transaction_Body = new XmlTag("Transaction_Body");
			XmlTag request = new XmlTag("request");
			XmlTag MERCHANT_CODE = new XmlTag("MERCHANT_CODE", input.getMerchantNum()); // 收单机构商户代码
			XmlTag POSB_TERM_NO = new XmlTag("POSB_TERM_NO", input.getTernimalNum());// 收单机构终端代码
			XmlTag BATCH_NO = new XmlTag("BATCH_NO", input.getBatchNo());
			XmlTag POS_TRC_NO = new XmlTag("POS_TRC_NO", input.getPosTraceNo());// POS跟踪号
			String amount = new BigDecimal(input.getTransAmount()).movePointLeft(2).toPlainString();// 交易金额，单位元
			XmlTag Ahn_TxnAmt = new XmlTag("Ahn_TxnAmt", amount);
			XmlTag OnLn_Py_Txn_Ordr_ID = new XmlTag("OnLn_Py_Txn_Ordr_ID", input.getCashTraceNum());// 原交易流水号
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sf.format(new Date());
			XmlTag timestamp = new XmlTag("timestamp", time);
			XmlTag outRequestNo = new XmlTag("out_request_no", input.getOutRequestNo());

			request.addTag(MERCHANT_CODE);
			request.addTag(POSB_TERM_NO);
			request.addTag(BATCH_NO);
			request.addTag(POS_TRC_NO);
			request.addTag(Ahn_TxnAmt);
			request.addTag(OnLn_Py_Txn_Ordr_ID);
			request.addTag(timestamp);
			request.addTag(outRequestNo);

			Transaction_Body.addTag(request);
			Transaction.addTag(Transaction_Header);
			Transaction.addTag(Transaction_Body);
		} else {
			String outBuf = xmlTag.getValue();

			String tmp = this.getXmlTagInfo("status", outBuf);
			// Success parsing mirrors unionPay, except that the date-time comes from
			// Clrg_Stm_Dt_Tm and unknown types map to "0".
			if (tmp.equalsIgnoreCase("COMPLETE")) {
				output.rspCode = "00"; // 退货成功
				output.setRspMessage(this.getXmlTagInfo("trade_state_desc", outBuf));
				output.merchantNum = this.getXmlTagInfo("MERCHANT_CODE", outBuf);
				output.terminalNum = this.getXmlTagInfo("POSB_TERM_NO", outBuf);
				output.batchNum = this.getXmlTagInfo("BATCH_NO", outBuf);
				output.hostTrace = this.getXmlTagInfo("Rtrvl_Ref_No", outBuf);// 检索参考号
				output.transDateTime = this.getXmlTagInfo("Clrg_Stm_Dt_Tm", outBuf);
				output.transAmount = StringUtils.FillStr(this.getXmlTagInfo("Ahn_TxnAmt", outBuf).replace(".", ""), '0', 12); // 退款金额
				output.cashTraceNum = this.getXmlTagInfo("OnLn_Py_Txn_Ordr_ID", outBuf);
				output.posTraceNum = this.getXmlTagInfo("POS_TRC_NO", outBuf);
				String tmp1 = this.getXmlTagInfo("S2P_TRANS_TYPE", outBuf);
				if( "WX".equalsIgnoreCase(tmp1)  ){
					output.qrType = "1"; //微信
				}else if( "ZFB".equalsIgnoreCase(tmp1)  ){
					output.qrType = "2"; //支付宝
				}else if( "LZF".equalsIgnoreCase(tmp1)  ){
					output.qrType = "3"; //龙支付
				}else {
					output.qrType = "0"; //其它
				}

			} else if (tmp.equalsIgnoreCase("FAIL")) {
				output.setRspCode(this.getXmlTagInfo("POS_RSP_CODE", outBuf));
				output.setRspMessage(this.getXmlTagInfo("desc", outBuf));
			} else {
				output.setRspCode("XX");
				output.setRspMessage("未知错误");
			}
		}

		return Transaction;
	}
	
	/**
	 * Queries a refund, identified by the original order number plus the out-request number sent
	 * as MsgRp_Jrnl_No. MisPosTrans requires that number to be 12 characters for type 96.
	 */
	private  XmlTag refundQuery(XmlTag xmlTag) {
		XmlTag Transaction =xmlTag;
		if (Transaction == null) {
			
			Transaction = new XmlTag("Transaction");
			XmlTag Transaction_Header = new XmlTag("Transaction_Header");

			XmlTag transaction_id = new XmlTag("transaction_id", "P12915022");
			Transaction_Header.addTag(transaction_id);

			XmlTag Transaction_Body = new XmlTag("Transaction_Body");

			XmlTag request = new XmlTag("request");
			XmlTag MERCHANT_CODE = new XmlTag("MERCHANT_CODE", input.getMerchantNum());
			XmlTag POSB_TERM_NO = new XmlTag("POSB_TERM_NO", input.getTernimalNum());// 收单机构终端代码
			XmlTag BATCH_NO = new XmlTag("BATCH_NO", input.getBatchNo());
			XmlTag POS_TRC_NO = new XmlTag("POS_TRC_NO", input.getPosTraceNo());// POS跟踪号
			
			XmlTag OnLn_Py_Txn_Ordr_ID = new XmlTag("OnLn_Py_Txn_Ordr_ID", input.getCashTraceNum());// 原交易流水号
			XmlTag TX_SPECIAL_EC = new XmlTag("TX_SPECIAL_EC", "1");
			
			XmlTag MsgRp_Jrnl_No = new XmlTag("MsgRp_Jrnl_No", input.getOutRequestNo()); // 退货流水号

			request.addTag(MERCHANT_CODE);
			request.addTag(POSB_TERM_NO);
			request.addTag(BATCH_NO);
			request.addTag(POS_TRC_NO);
			request.addTag(OnLn_Py_Txn_Ordr_ID);
			request.addTag(TX_SPECIAL_EC);
			request.addTag(MsgRp_Jrnl_No);

			Transaction_Body.addTag(request);
			Transaction.addTag(Transaction_Header);
			Transaction.addTag(Transaction_Body);
		} else {
			String outBuf = xmlTag.getValue();

			String tmp = this.getXmlTagInfo("status", outBuf);
			if (tmp.equalsIgnoreCase("COMPLETE")) {
				output.rspCode = "00";
				output.rspMessage = this.getXmlTagInfo("trade_state_desc", outBuf); 
				output.merchantNum = this.getXmlTagInfo("MERCHANT_CODE", outBuf);
				output.terminalNum = this.getXmlTagInfo("POSB_TERM_NO", outBuf);
				output.transDateTime = this.getXmlTagInfo("Clrg_Stm_Dt_Tm", outBuf);
				
				String tmp1 = this.getXmlTagInfo("BATCH_NO", outBuf);
				output.batchNum = tmp1;
				
				tmp1 = this.getXmlTagInfo("OriOvrlsttnEV_Trck_No", outBuf);
				output.posTraceNum = tmp1;
				
				tmp1 = this.getXmlTagInfo("Rtrvl_Ref_No", outBuf);
				output.hostTrace = tmp1;
				
				tmp1 = StringUtils.FillStr(this.getXmlTagInfo("Ahn_TxnAmt", outBuf).replace(".", ""), '0', 12);
				output.transAmount = tmp1;
				
				// Status is normalised: a Txn_Status of "00" gives "SU", and anything else,
				// including a missing tag, gives "FA".
				tmp1 = this.getXmlTagInfo("Txn_Status", outBuf);
				if( "00".equalsIgnoreCase(tmp1)  ){
					output.status = "SU"; // 成功
				}else{
					output.status = "FA"; // 失败
				}
				
				tmp1 = this.getXmlTagInfo("S2P_TRANS_TYPE", outBuf);
				
				if( "ZFB".equalsIgnoreCase(tmp1)  ){
					output.qrType = "2"; //支付宝
				}else if( "WX".equalsIgnoreCase(tmp1)  ){
					output.qrType = "1"; //微信
				}else if( "LZF".equalsIgnoreCase(tmp1)  ){
					output.qrType = "3"; //龙支付
				}else {
					output.qrType = "0"; //其它
				}
				
				// Overrides the trace number taken from OriOvrlsttnEV_Trck_No above. cashTraceNum
				// is echoed from the request.
				output.posTraceNum = this.getXmlTagInfo("POS_TRC_NO", outBuf);;
				output.cashTraceNum = input.cashTraceNum;
			} else if (tmp.equalsIgnoreCase("FAIL")) {
				output.setRspCode(this.getXmlTagInfo("POS_RSP_CODE", outBuf));
				output.setRspMessage(this.getXmlTagInfo("desc", outBuf));
			} else {
				output.setRspCode("XX");
				output.setRspMessage("未知错误");
			}
		}
		

		return Transaction;
	}

	// 长度计算，不够4位补0
	private String calcLenght(int length) {
		// Converts the length to uppercase hex by repeated division by 16, collecting digits least
		// significant first and then reversing them. For 300 the remainders are 12 ('C'), 2 and 1,
		// giving "12C", which is then filled with '0' to four characters. Zero or negative input
		// adds no digits, so only the fill remains.
		int iMod = 0;
		
		StringBuilder stringBuilder = new StringBuilder();
		do {
			if (length > 0) {
				iMod = length / 16;
				int iLeft = length - iMod * 16;
				length = iMod;
				if (iLeft > 9) {
					// Remainders 10 to 15 become 'A' to 'F' by offsetting from 'A'.
					stringBuilder.append((char) ((byte) (iLeft - 10 + (byte) 'A')));
				} else {
					stringBuilder.append(iLeft + "");
				}

			}
		} while (iMod > 0);
		stringBuilder.reverse();

		String tmp = StringUtils.FillStr(stringBuilder.toString(), '0', 4);

		LoggUtils.logger("计算的长度:" + tmp);

		return tmp;
	}

	private int calcLenght(byte recvLen[]) {
		// Reads the bytes as one big-endian hex number, reversing the hex text so that index i is
		// the digit worth 16^i. For bytes 0x01 0x2C, "012C" reverses to "C210", giving 12 + 2*16 +
		// 1*256 + 0 = 300.
		String strLen = CommonConvert.bytes2HexString(recvLen);
		StringBuilder stringBuilder = new StringBuilder(strLen);
		strLen = stringBuilder.reverse().toString();

		String tmp = "";

		int iLen = 0;

		for (int i = 0; i < strLen.length(); i++) {

			char c = strLen.charAt(i);

			tmp = "";

			// A letter digit becomes a two-digit decimal string, so 'C' turns into '2' with a "1"
			// prefix, i.e. "12". This works only for uppercase hex digits, since lowercase ones
			// would not parse.
			if (c > '9') {
				c = (char) (c - 'A' + '0');
				tmp = "1";
			}

			tmp += c;

			// Math.pow gives a double; the compound assignment casts the sum back to int.
			iLen += Integer.parseInt(tmp) * Math.pow(16, i);
		}

		return iLen;
	}


	/**
	 * 提取xml中某一段的内容
	 * 
	 * @param tag
	 *            xml标记名称
	 * @param strXmlContent
	 *            源xml数据
	 * @return
	 */
	private String getXmlTagInfo(String tag, String strXmlContent) {

		return XmlTag.getTagValue(tag, strXmlContent);
	}

	/**
	 * 检查tcp/ip输入数据是否合法，192.168.1.1:890
	 * 
	 * @param addres
	 * @return
	 */
	private boolean checkTcpIp(String addres) {
		// A null address is rejected before splitting.
		if (addres == null) {
			return false;
		}
		String tmp[] = addres.split(":");
		// Exactly one colon is required. "host:" splits into a single part because trailing empty
		// strings are dropped, so it fails too.
		if (tmp.length != 2) {
			return false;
		}

		// Each of the four octets must be 0 to 255 and written without leading zeros, so "01"
		// fails. Only the host is matched; the port text is not checked here.
		String pattern = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
		return Pattern.matches(pattern, tmp[0]);
	}
	
	public static void main(String[] args){
		// Sample run. The merchant, terminal, TPDU, address, batch and trace values set here are
		// overwritten by initParamter from the properties file, so only the amount and the QR
		// code, order number and type set by sale take effect.
		InputStructByte input = new InputStructByte();
		input.setMerchantNum("105000059125930");// 商户号
		input.setTernimalNum("10042080");// 终端号
		
		// A twelve-digit minor-unit amount, which unionPay sends as "0.01".
		input.setTransAmount("000000000001");// 金额 1
		input.setBatchNo("000001");// 批次号
		input.setPosTraceNo("001123"); //流水号   		
		
		input.setTpdu("6000060000");
		input.setAddres("192.168.2.46:9903");
		
		input = sale(input);//消费		
		
		CcbTrans ccbTrans = new CcbTrans();
		ccbTrans.MisPosTrans(input);
		
		
	}
	
	/**
	 * 消费
	 * @param input
	 * @return
	 */
	private static InputStructByte sale(InputStructByte input){	
		input.setQrPayCode("288168179843840498");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date());
		// The 16-character prefix plus the 14-digit timestamp meets MisPosTrans's 30-character
		// rule and changes every second.
		input.setCashTraceNum("311888800238014w"+date);	
		
		input.setTransType("97");
		
		return input;
	}
	
	/**
	 * 查询订单状态
	 * @param input
	 * @return
	 */
	private static InputStructByte query(InputStructByte input){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date());		
		// A fixed 30-character order number, which meets MisPosTrans's length rule. Type 98 needs
		// no out-request number.
		input.setCashTraceNum("105000059125930201812145433293");	
		
		input.setTransType("98");
		
		return input;
	}
	
	/**
	 * 退款申请查询
	 * @param input
	 * @return
	 */
	private static InputStructByte queryRefund(InputStructByte input){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date());		
		input.setCashTraceNum("105000059125930201812145433293");
		input.setOutRequestNo(""); //退款请求号
		// MisPosTrans requires type 96 to carry an out-request number of exactly 12 characters.
		input.setTransType("96");
		return input;
	}
}
