/*
 * Builds, signs and sends JSON requests for an aggregated payment service, and keeps a file of
 * fixed-size order records. Each request has two parts: PayRequest fills the shared static reqmap
 * with the message header (method name, sender, random transaction id, timestamp, device id), and
 * callers fill a content object from global POS state. HuiDQGetSign signs the content with MD5
 * over its sorted, URL-encoded fields plus the configured key, then wraps the header and the
 * content into one JSON string. PayRequest must run before signing, because signing reads the
 * method name from reqmap and copies reqmap into the output.
 */
package com.lornelix.trans;

import com.lornelix.constants.GlobalConstants;
import com.lornelix.utils.ByteUtils;
import com.lornelix.utils.CommonConvert;
import com.lornelix.utils.DateUtils;
import com.lornelix.utils.FileApi;
import com.lornelix.utils.MathsApi;
import com.lornelix.utils.StringUtils;
import com.lornelix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.lornelix.connect.HuiDQConnect;

import net.sf.json.JSONObject;

public class HuiDQTranPro {

	/**
	 * Header fields shared by every request; each PayRequest call overwrites them, so a request
	 * signed later carries whatever the most recent PayRequest stored.
	 */
	private static Map reqmap = new HashMap();
	/**
	 * Writes "AISINO", then the serial's tail from offset len (its last six characters when longer
	 * than six, otherwise all of it), then the ten characters MMddHHmmss cut from the current
	 * yyyyMMddHHmmss time. A twelve-character serial gives 6+6+10 = 22 characters, which fits the
	 * 32-byte buffers callers pass.
	 */
	private static void HuiDQGetmerchant_order_no(byte[] pBack)
	{
		byte[] ascbuf = new byte[32];
		String time = DateUtils.getCurDate("yyyyMMddHHmmss");
		byte[] temp = CommonConvert.StringToBytes(time);
		ByteUtils.memcpy(ascbuf, 0,temp, 4,10);
		// Terminates the ten copied time digits so strcat appends only them.
		ascbuf[10] = 0;
		int len = ByteUtils.strlen(GlobalConstants.gtSysInfo.TUSN21);
		
		if (len > 6)
		{
			len = len - 6;
		}else{
			len = 0;
		}
		ByteUtils.strcpy(pBack, "AISINO");
		ByteUtils.strcat(pBack, ByteUtils.subBytes(GlobalConstants.gtSysInfo.TUSN21, len));
		ByteUtils.strcat(pBack, ascbuf);
	}

	/**
	 * Same pattern as the order number, with prefix "2AISINO" and the serial's last eleven
	 * characters, or all of it when it is eleven or shorter.
	 */
	private static void HuiDQGetdevice_id(byte[] pBack)
	{
		int len;

		len = ByteUtils.strlen(GlobalConstants.gtSysInfo.TUSN21);
		if (len > 11)
		{
			len = len -11;
		}else{
			len = 0;
			}
		ByteUtils.strcpy(pBack, "2AISINO");
		ByteUtils.strcat(pBack, ByteUtils.subBytes(GlobalConstants.gtSysInfo.TUSN21, len));
	}


	/**
	 * The byte[] overload converts the buffer with CommonConvert.BytesToString before storing, so
	 * callers can pass the C-style buffers used throughout.
	 */
	private static void JsonListAddTag(JSONObject biz_content, String ptag, byte[] pInfo)
	{
		biz_content.put(ptag, CommonConvert.BytesToString(pInfo));
	}
	private static void JsonListAddTag(JSONObject biz_content, String ptag, String pInfo)
	{
		biz_content.put(ptag, pInfo);
	}


	/**
	 * Fills the fields every request shares: paytype is "1" only for transaction 101 and "3" for
	 * all others, followed by device, merchant, store, operator and terminal identifiers. Always
	 * returns 0.
	 */
	private static int HuiDQMakeCommonCont(JSONObject biz_content)
	{
		byte[] tempbuf = new byte[64];

		// paytype
		if (GlobalConstants.PosCom.stTrans.Trans_id == 101)
		{
			JsonListAddTag(biz_content,"paytype", "1");
		}else{
			JsonListAddTag(biz_content,"paytype", "3");
		}
		// device_id
		HuiDQGetdevice_id(tempbuf);
		JsonListAddTag(biz_content,"device_id",tempbuf);
		// TYPE
		JsonListAddTag(biz_content,"type", "5");

		JsonListAddTag(biz_content,"merchant_id", GlobalConstants.gCtrlParam.HDQmerchID);
		JsonListAddTag(biz_content,"store_id", GlobalConstants.gCtrlParam.HDQstorID);
		JsonListAddTag(biz_content,"operator_id", GlobalConstants.gCtrlParam.tHDQ.operator_id);
		JsonListAddTag(biz_content,"trade_code", GlobalConstants.gCtrlParam.MerchantNo);

		// The second strcpy replaces the first, so terminal_no ends up holding MerchCounterNO.
		ByteUtils.strcpy(tempbuf, GlobalConstants.gCtrlParam.MerchantNo);
		ByteUtils.strcpy(tempbuf, GlobalConstants.gCtrlParam.MerchCounterNO);
		JsonListAddTag(biz_content,"terminal_no",tempbuf);

		JsonListAddTag(biz_content,"terminal_number", GlobalConstants.gCtrlParam.TerminalNo);

		return 0;
	}



	/**
	 * Returns the full request JSON, or "-1" when the sign key is null or empty. Example: content
	 * {b:"2", a:"x y"} gives "a=x+y&b=2" with the key appended, and that string is hashed with
	 * Utils.get32MD5Str. Fields with empty values are left out of the signed string but still
	 * sent.
	 */
	public static String HuiDQGetSign(JSONObject _biz_content) {

		String verificationCode = null;

		String secret_key = CommonConvert.BytesToString(GlobalConstants.gCtrlParam.tHDQ.HDQsignkey);

		try {

			// verificationCode is taken out before signing so it is not part of the signed string;
			// it is put back afterwards.
			if (_biz_content.has("verificationCode")) {
				verificationCode = (String) _biz_content.get("verificationCode");
				_biz_content.remove("verificationCode");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Iterator keysets = _biz_content.keys();

		ArrayList keylist = new ArrayList();

		while (keysets.hasNext()) {
			String key = (String)keysets.next();

			try {
				if ((_biz_content.getString(key)) == null)
					continue;
				if ((_biz_content.getString(key)).isEmpty())
					continue;

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Depends on PayRequest having already set msgname in reqmap.
			if("posSwipingCardNotify".equals(reqmap.get("msgname")) && "order".equals(key))
				continue;  //posSwipingCardNotify 方法的 order 参数不参加签名


			keylist.add(key);


		}
		// Sorting gives an order that does not depend on the JSON object's key order.
		Collections.sort(keylist);

		String bodyStr = "";

		for (String key : (ArrayList<String>) keylist) {
			String value = "";
			try {
				value = (String) _biz_content.getString(key);
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (!bodyStr.equals(""))
			{
				bodyStr = bodyStr + "&";
			}
			bodyStr = bodyStr + key;
			bodyStr = bodyStr + "=";
			try {
				// URLEncoder turns spaces into "+" and escapes reserved characters in each value;
				// keys are not encoded.
				bodyStr = bodyStr + URLEncoder.encode(value,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}


		if (secret_key == null || secret_key.equals(""))
			return "-1";



		String needSignStr = bodyStr+secret_key;

		String sign = Utils.get32MD5Str(needSignStr);

		JSONObject reqJson=JSONObject.fromObject(reqmap);//把reqmap转化为jsonobject对象
		try {
			// The sign, charset and sign_type fields are added only after hashing, so they are
			// never part of the signed string.
			_biz_content.put("sign", sign.toLowerCase(Locale.US));
			_biz_content.put("charset", "UTF-8");
			_biz_content.put("sign_type", "MD5");
			if(verificationCode != null){
				String[] code = {verificationCode};
				// Arrays.toString wraps the single code in brackets, so "abc" is sent as "[abc]".
				_biz_content.put("verificationCode", Arrays.toString(code));
			}
			reqJson.put("cont",  _biz_content);

		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return reqJson.toString();

	}

	/**
	 * Adds only the trade code and terminal fields, in the same way as the end of
	 * HuiDQMakeCommonCont; the second strcpy again leaves MerchCounterNO in terminal_no.
	 */
	public void insertTermInfo(JSONObject _biz_content) {
		//添加商户号和终端号字段
		byte[] tempbuf = new byte[64];

		JsonListAddTag(_biz_content,"trade_code", GlobalConstants.gCtrlParam.MerchantNo);

		ByteUtils.strcpy(tempbuf, GlobalConstants.gCtrlParam.MerchantNo);
		ByteUtils.strcpy(tempbuf, GlobalConstants.gCtrlParam.MerchCounterNO);
		JsonListAddTag(_biz_content,"terminal_no",tempbuf);

		JsonListAddTag(_biz_content,"terminal_number", GlobalConstants.gCtrlParam.TerminalNo);

	}

	/**
	 * Only the shared reqmap is written; the content object is not touched here. transactionid is
	 * a random number from 0 to 99998 with no padding.
	 */
	public static void PayRequest(JSONObject _biz_content,String method)
	{
		new JSONObject();
		reqmap.put("msgname", method);
		reqmap.put("msgsender", "opos");
		Random random = new Random();// 定义随机类
		reqmap.put("transactionid", ""+random.nextInt(99999));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String dateStr = sdf.format(date);
		reqmap.put("timestamp", dateStr);
		byte[] imei = new byte[64];
		HuiDQGetdevice_id(imei);
		reqmap.put("imei", CommonConvert.BytesToString(imei));
	}

	/**
	 * Builds and sends a scan-code payment from the global transaction state, returning -1 when
	 * signing fails or sending throws and 0 otherwise. It does not call PayRequest, so the header
	 * comes from whatever is already in reqmap.
	 */
	public int scancodeConsume(byte[] pPayid,byte[] pCoupon) {
		JSONObject _biz_content = new JSONObject();		//主体 JSON


		String recivedData;							//响应数据
		String requestString;						//请求数据


		try {

			byte[] merchantOrderNo = new byte[32];
			byte[] tempbuf = new byte[64];
			HuiDQGetmerchant_order_no(merchantOrderNo);
			JsonListAddTag(_biz_content,"merchant_order_no",merchantOrderNo); 		//商户订单号
			MathsApi.FormatAmtToDisp_Api(tempbuf, GlobalConstants.PosCom.stTrans.TradeAmount, 0);
			JsonListAddTag(_biz_content,"total_fee",tempbuf); //总价
			// The pay code is copied into the shared PosCom.scandatabuf, and the tag is taken from
			// that buffer rather than from pPayid.
			ByteUtils.strcpy(GlobalConstants.PosCom.scandatabuf, pPayid);
			JsonListAddTag(_biz_content,"auth_code", GlobalConstants.PosCom.scandatabuf); 	//授权码
			if (GlobalConstants.PosCom.stTrans.Trans_id == 101)
			{
				JsonListAddTag(_biz_content,"paytype", "1");
			}else{
				JsonListAddTag(_biz_content,"paytype", "3");
			}


			if (ByteUtils.strlen(GlobalConstants.PosCom.TellerNO) != 0) {
				JsonListAddTag(_biz_content,"bar_order_no",GlobalConstants.PosCom.TellerNO); 	//原条码订单号


			}
			if (ByteUtils.strlen(GlobalConstants.PosCom.ThirdBillNO) != 0) {
				JsonListAddTag(_biz_content,"business_order_no", GlobalConstants.PosCom.ThirdBillNO); 	//第三方交易单号
			}
			// Trace and batch numbers are padded with '0' to six places.
			_biz_content.put("check_no", StringUtils.FillStr(GlobalConstants.PosCom.stTrans.lTraceNo,'0',6));	//凭证号
			_biz_content.put("batch", StringUtils.FillStr( GlobalConstants.PosCom.stTrans.lNowBatchNum,'0',6));	//当前批次号



			//添加商户号和终端号字段
			insertTermInfo(_biz_content);
			MathsApi.FormatAmtToDisp_Api(tempbuf, GlobalConstants.PosCom.stTrans.BillAmount, 0);

			JsonListAddTag(_biz_content,"union_total_fee",tempbuf);

			// The coupon code goes in under verificationCode, which HuiDQGetSign leaves out of the
			// signature and then sends in brackets.
			if(ByteUtils.strlen(pCoupon) != 0){
				JsonListAddTag(_biz_content,"verificationCode",pCoupon);

			}

		} catch (Exception e1) {
			// A failure while building is only printed; the request is still signed with the
			// fields added before the failure.
			e1.printStackTrace();
		}

		requestString = HuiDQGetSign(_biz_content);
		if(requestString.equals("-1")){
			return(-1);
		}
		int i = 0;
		try {

			System.out.println("聚合支付反扫请求参数：＝＝>>" + requestString);
			recivedData = HuiDQConnect.sendAndRecieve(requestString, "UTF-8");
			getResponseData(recivedData);

			System.out.println("聚合支付反扫响应参数：＝＝>>" +recivedData);
			if(i != 0){
				recivedData.isEmpty();
			}
		} catch (Exception e) {

				e.printStackTrace();
				return(-1);
		}


		return 0;

	}

	/**
	 * Records are 2048 bytes each. Actions 1, 3 and 5 append one record at the current file size;
	 * for example, a 4096-byte file holding two records gets the new one at offset 4096. Type
	 * bytes are 0x01, 0x02 (with "0000" before the info) and 0x04. Actions 2 and 4 scan the
	 * existing records, and any other action does nothing.
	 */
	private static void HuiDQWriteREC(int act, byte[]pInfo )
	{
		int start;
		byte[] headbuf = new byte[16];
		byte[] writebuf = new byte[2048];
		if ((act >0) && (act < 6))
		{
			int filelen = FileApi.GetFileSize_Api("huidouqrec");
			ByteUtils.memset(writebuf, 0x00, writebuf.length);
			if (act == 1)			// Write new order no
			{
				writebuf[0] = 0x01;
				ByteUtils.memcpy(writebuf,1, pInfo,0, ByteUtils.strlen(pInfo));
				FileApi.WriteFile_Api("huidouqrec", writebuf, filelen, 2048);
				return;
			}

			if (act == 3)			// Write new order no + pay type
			{
				writebuf[0] = 0x02;
				ByteUtils.memcpy(writebuf,1,"0000" ,0,4);
				ByteUtils.memcpy(writebuf,5, pInfo,0, ByteUtils.strlen(pInfo));
				FileApi.WriteFile_Api("huidouqrec", writebuf, filelen, 2048);
				return;
			}

			if (act == 5)			// Write record of type 0x04
			{
				writebuf[0] = 0x04;
				ByteUtils.memcpy(writebuf,1, pInfo,0, ByteUtils.strlen(pInfo));
				FileApi.WriteFile_Api("huidouqrec", writebuf, filelen, 2048);
				return;

			}
			//遍历记录
			for (start = 0; start < filelen; start += 2048)
			{
				byte[] readLenArr = new  byte[4];
				ByteUtils.memset(headbuf, 0x00, headbuf.length);
				FileApi.ReadFile_Api("huidouqrec", headbuf, start, readLenArr);
				CommonConvert.bytesToInt(readLenArr);
				// Action 2 fills the first eight bytes of every type-0x01 record with 0xFF, so
				// those records no longer match the 0x01 check.
				if ((headbuf[0] == 0x01) && (act == 2))     //Check over
				{
					ByteUtils.memset(headbuf, 0xff, 8);
					FileApi.WriteFile_Api("huidouqrec", headbuf, start, 8);
				}

				// Action 4 changes only the first type-0x02 record to 0x03, puts four bytes of
				// pInfo after the type byte in place of "0000", and stops scanning.
				if ((headbuf[0] == 0x02) && (act == 4))     //Set Send Flag && BillNO
				{
					headbuf[0] = 0x03 ;
					ByteUtils.memcpy(headbuf,1,pInfo,0,4);
					FileApi.WriteFile_Api("huidouqrec", headbuf, start, 8);
					break;
				}
			}

		}

	}

	/**
	 * Parses the reply: "result" holds a JSON string with rspcode, and "cont" is read only when
	 * rspcode is "0". Parse errors and missing keys are printed and swallowed.
	 */
	public static void getResponseData(String recivedData) {
		try {

			//解析服务器返回的数据
			JSONObject responseJsonObject = JSONObject.fromObject(recivedData);
			String resultStr = responseJsonObject.getString("result");
			JSONObject resultObject = JSONObject.fromObject(resultStr);
			String rspcode = (String) resultObject.getString("rspcode");
			if (rspcode.equals("0")) {
				//请求成功
				String contentStr = responseJsonObject.getString("cont");
				JSONObject contentJson = JSONObject.fromObject(contentStr);


				if (contentJson.has("return_amount"))
				{
					if (contentJson.getString("return_amount") != null)
					{
						if (!contentJson.getString("return_amount").equals(""))
						{
						}
					}
				}

				if (contentJson.getString("pay_status").equals("SUCC")){
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the transaction id to a method name (an empty name for unknown ids), fills the header,
	 * signs, and stores the request in gSendBuf. Returns -1 when signing fails and 0 on every
	 * other path.
	 */
	private static  int HuiDQOnline(JSONObject biz_content,int ifSilence)
	{
		int j = 0;
		byte[] tempasc = new byte[256];

		switch(GlobalConstants.PosCom.stTrans.Trans_id)
		{
			case 91: //老用户绑定
				ByteUtils.strcpy(tempasc, "posOldPosBinding");
				break;
			case 92: //信息查询
				ByteUtils.strcpy(tempasc, "posGetPosInitMsg");
				break;
			case 93: //未登录核销信息查询
				ByteUtils.strcpy(tempasc, "queryNoLoginVerificationInfo");

				break;
			case 94:
				ByteUtils.strcpy(tempasc, "posNoLoginPayUnionOrder");
				break;
			case 95:
				ByteUtils.strcpy(tempasc, "posNoLoginPayUnionOrder");
				break;
			case 96:
				ByteUtils.strcpy(tempasc, "posNoLoginRefundReViewUnionOrder");
				break;
			case 97://免密退款
				ByteUtils.strcpy(tempasc, "posSecretRefundUnionOrder");
				break;
			case 98://查询聚合订单支付状态
				ByteUtils.strcpy(tempasc, "posNoLoginQueryUnionOrder");
				break;
			case 99://撤销订单
				ByteUtils.strcpy(tempasc, "posNoLoginUnionOrderCancel");
				break;
			case 100://关闭订单
				ByteUtils.strcpy(tempasc, "posNoLoginUnionOrderClose");
				break;
			case 101:
				ByteUtils.strcpy(tempasc, "posNoLoginPayUnionOrder");
				break;
			case 102:
				ByteUtils.strcpy(tempasc, "posSwipingCardNotify");
				break;
			default:
				ByteUtils.strcpy(tempasc, "");
		}

		PayRequest(biz_content,CommonConvert.BytesToString(tempasc));

		ByteUtils.memset(GlobalConstants.gSendBuf, 0, (int) GlobalConstants.gSendBuf.length);
		ByteUtils.memset(GlobalConstants.gRevBuf, 0, (int) GlobalConstants.gRevBuf.length);
		// Transaction 98 keeps the trace and batch numbers already on the transaction; every other
		// id takes them from the control parameters.
		if(GlobalConstants.PosCom.stTrans.Trans_id != 98){
			GlobalConstants.PosCom.stTrans.lTraceNo = GlobalConstants.gCtrlParam.lTraceNo;
			GlobalConstants.PosCom.stTrans.lNowBatchNum = GlobalConstants.gCtrlParam.lNowBatchNum;
		}
		if (GlobalConstants.PosCom.stTrans.Trans_id == 94
				||GlobalConstants.PosCom.stTrans.Trans_id == 96
				||GlobalConstants.PosCom.stTrans.Trans_id == 95
				||GlobalConstants.PosCom.stTrans.Trans_id == 97
				||GlobalConstants.PosCom.stTrans.Trans_id == 99
				||GlobalConstants.PosCom.stTrans.Trans_id == 102){

			// Only these ids carry check_no and batch, and only these call Func.TraceNoInc.
			JsonListAddTag(biz_content,"check_no", StringUtils.FillStr(GlobalConstants.PosCom.stTrans.lTraceNo,'0',6));	//凭证号
			JsonListAddTag(biz_content,"batch", StringUtils.FillStr( GlobalConstants.PosCom.stTrans.lNowBatchNum,'0',6));	//当前批次号
			Func.TraceNoInc();
		}

		String requestString;						//请求数据
		requestString = HuiDQGetSign(biz_content);

		if(requestString.equals("-1")){
			return(-1);
		}

		ByteUtils.memcpy(GlobalConstants.gSendBuf, requestString);

		byte[] merchantorderno = (byte[])CommonConvert.StringToBytes((String) biz_content.get("merchant_order_no"));


		// Transaction 95 appends a type-0x01 record holding the order number.
		if (GlobalConstants.PosCom.stTrans.Trans_id == 95)
		{
			HuiDQWriteREC(1,merchantorderno);
		}
		if (GlobalConstants.PosCom.stTrans.Trans_id == 101)
		{  	//paychanneltype
			// Transaction 101 appends a type-0x02 record holding "orderno,paychanneltype", which
			// action 4 can later mark as 0x03.
			byte[] paychanneltype = (byte[])CommonConvert.StringToBytes((String) biz_content.get("pay_channel_type"));
			ByteUtils.strcat(merchantorderno, ",");
			ByteUtils.strcat(merchantorderno, paychanneltype);
			HuiDQWriteREC(3, merchantorderno);

		}
		ByteUtils.memset(GlobalConstants.PosCom.stTrans.szRespCode, 0, GlobalConstants.PosCom.stTrans.szRespCode.length);

		String recivedData = null;
		System.out.println("聚合支付反扫响应参数：＝＝>>" +recivedData);

		if(j != 0 && !recivedData.isEmpty()){
			try {
				//解析服务器返回的数据
				JSONObject responseJsonObject = JSONObject.fromObject(recivedData);
				String resultStr = responseJsonObject.getString("result");
				JSONObject resultObject = JSONObject.fromObject(resultStr);
				String rspcode = (String) resultObject.getString("rspcode");
				if(rspcode.equals("0")){
					//请求成功
					String contentStr = responseJsonObject.getString("cont");
					JSONObject contentJson = JSONObject.fromObject(contentStr);

					if(contentJson.getString("pay_status").equals("SUCC"))
					{
						return(0);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return(0);
	}


}
