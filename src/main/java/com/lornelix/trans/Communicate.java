/*
 * Wraps a request into a URL-encoded query carrying XML-style tags, sends it over HTTP and unwraps
 * the reply. TradeCommunication calls CommSendRev. CommSendRev prefixes the payload with a
 * two-byte length and passes it to SendAddHttpAndPKCS7, which builds the query using Base64 and
 * percent-escaping, plus a PKCS7 signature when the transaction id is not 79. HttpSendRev then
 * sends the query, and RevDelHttpAndPKCS7 extracts, unescapes and Base64-decodes the tagged
 * package from the reply. The caller's send and receive buffers are reused as scratch space
 * between these steps, so their contents change at each stage. Routing and flags come from shared
 * state in GlobalConstants and StructConstants, which InitialComm sets up.
 */
package com.lornelix.trans;

import com.lornelix.connect.HttpConnect;
import com.lornelix.constants.GlobalConstants;
import com.lornelix.constants.StructConstants;
import com.lornelix.utils.Base64;
import com.lornelix.utils.ByteUtils;
import com.lornelix.utils.CommonConvert;
import com.lornelix.utils.LoggUtils;
import com.lornelix.utils.StringUtils;
import com.melmerio.trans.api.Crypto;

public class Communicate{

    /**
     * 生成发送请求字节
     * @param Dest
     * @param pHeadInfo
     * @param pDataInfo
     * @param httptype
     * @return
     */
    public int HttpMakeSendCmd(byte[] Dest, byte[] pHeadInfo, byte[] pDataInfo, int httptype) {
        int nSendlen;
        byte[] host = new byte[64];
        byte[] subPositionBuf = new byte[4];
        byte[] httppostpro = CommonConvert.StringToBytes("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n" +
                "User-Agent: Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)\r\n" +
                "Content-Type: application/x-www-form-urlencoded\r\n" +
                "Connection: Keep-Alive\r\n" +
                "Cache-Control: no-cache\r\n");
        byte[] httpgetpro = CommonConvert.StringToBytes("Accept: text/html, application/xhtml+xml, */*\r\n" +
                "Accept-Language: zh-CN\r\n" +
                "User-Agent: Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)\r\n" +
                "Accept-Encoding: gzip, deflate\r\n" +
                "Connection: Keep-Alive\r\n");
        int nDatainfolen;

        // Content-Length is the C-string length of pDataInfo, so the body ends at its first zero
        // byte; a null body counts as 0.
        if (pDataInfo != null) {
            nDatainfolen = ByteUtils.strlen(pDataInfo);
        } else {
            nDatainfolen = 0;
        }

        // httptype 0 builds a GET with the browser-style GET headers; any other value builds a
        // POST with form-encoded headers. pHeadInfo is used as the request target in both cases.
        if (httptype == 0) {
            ByteUtils.strcpy(Dest, "GET ");
            ByteUtils.strcat(Dest, pHeadInfo);
            ByteUtils.strcat(Dest, " HTTP/1.1\r\n");
            ByteUtils.strcat(Dest, httpgetpro);
        } else {
            ByteUtils.strcpy(Dest, "POST ");
            ByteUtils.strcat(Dest, pHeadInfo);
            ByteUtils.strcat(Dest, " HTTP/1.1\r\n");
            ByteUtils.strcat(Dest, httppostpro);
        }

        //ip地址
        ByteUtils.strcpy(host, GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].Domain);

        ByteUtils.memset(subPositionBuf, 0, subPositionBuf.length);
        byte[] pos = PublicSource.strstr(host, "//", subPositionBuf);
        if (pos != null) {
            ByteUtils.strcpy(host, ByteUtils.subBytes(pos, 2));
        }
        ByteUtils.memset(subPositionBuf, 0, subPositionBuf.length);
        pos = PublicSource.strstr(host, "/", subPositionBuf);
        if (pos != null) {
            host[ByteUtils.strlen(host) - ByteUtils.strlen(pos)] = 0x00;
        }
        ByteUtils.strcat(Dest, "Host: ");
        ByteUtils.strcat(Dest, host);
        ByteUtils.strcat(Dest, "\r\n");
        ByteUtils.strcat(Dest, "Content-Length: "+nDatainfolen);
        ByteUtils.strcat(Dest, "\r\n\r\n");
        //报文
        if (nDatainfolen != 0) {
            ByteUtils.strcat(Dest, pDataInfo);
            ByteUtils.strcat(Dest, "\r\n");
        }
        nSendlen = ByteUtils.strlen(Dest);
        return nSendlen;
    }

    /**
     *
     * @param sendData 发送数据
     * @param recvData 返回数据
     * @param recvLen 返回数据长度
     * @return
     */
    public int HttpSendRev(byte[] sendData, byte[] recvData, byte[] recvLen){
        int ret;
        LoggUtils.logger("开始通讯");

        // 网络发送
        HttpConnect httpConnect  = new HttpConnect();
        // A send failure maps to -104. After a receive, the connection is closed whatever the
        // result, and a negative receive result is returned unchanged.
        ret = httpConnect.HttpSend1(CommonConvert.BytesToString(sendData), GlobalConstants.gCtrlParam.TradeTimeoutS);
        if(ret != 0){
            return -104;
        }

        StringBuffer recv = new StringBuffer();
        ret = httpConnect.HttpRecv1(recv,GlobalConstants.gCtrlParam.TradeTimeoutS);
        httpConnect.close1();

        if(ret < 0){
            return ret;
        }

        // 设置返回数据与长度
        ByteUtils.memcpy(recvData,recv.toString(),CommonConvert.StringToBytes(recv.toString()).length);
        recvData[CommonConvert.StringToBytes(recv.toString()).length] = 0x00;
        ByteUtils.memcpy(recvLen, CommonConvert.intToBytes(recv.length()));

        LoggUtils.logger("接收成功!");
        LoggUtils.logger(CommonConvert.bytes2HexString(recvData).replaceAll("0+$",""),0);
        return 0;
    }

    /**
     * 报文转码
     * @param pSrc 要转码的字节
     * @param pDest 转码后的存放字节数组
     * @param len 要转码的字节数组的长度
     * @return
     */
    public int HttpDataMode(byte[] pSrc, byte[] pDest, int len){
        int k = 0;
        // Escapes '/' (47) as %2f, '+' (43) as %2b and '=' (61) as %3d, copying other bytes as
        // they are. Output can reach three times len, which is why callers allocate base64.length
        // * 3. For example, "a+b=" becomes "a%2bb%3d" and the method returns 8.
        for(int i=0; i<len; i++) {
            if(pSrc[i] == 47) {
                ByteUtils.memcpy(pDest,k,"%2f".getBytes(),0,3);
                k+=3;
            }  else if(pSrc[i] == 43) {
                ByteUtils.memcpy(pDest,k,"%2b".getBytes(),0,3);
                k+=3;
            }  else if(pSrc[i] == 61) {
                ByteUtils.memcpy(pDest,k,"%3d".getBytes(),0,3);
                k+=3;
            }  else {
                pDest[k] = pSrc[i];
                k++;
            }
        }
        return k;
    }

    /**
     * 生成PKCS7包报文
     * @param ccbTrans
     * @param pDestBuf
     * @param pSrcBuf
     * @param srclen
     * @return
     */
    public int SendAddHttpAndPKCS7(CcbTrans ccbTrans, byte[] pDestBuf, byte[] pSrcBuf, int srclen) {
        byte[] temp = new byte[64];

        int templen;
        // pDestBuf is cleared first because every later piece is appended with strcat, which finds
        // the end at the first zero byte.
        ByteUtils.memset(pDestBuf, 0, pDestBuf.length);
        String url = "https://pos-gateway.example:443/CCBIS/InternetPosServlet?";
        ByteUtils.memcpy(pDestBuf, url);
        ByteUtils.strcat(pDestBuf, "CCB_IBSVersion=V5");
        ByteUtils.memcpy(temp, "&TXCODE=IP1003");
        ByteUtils.strcat(pDestBuf, temp);
        ByteUtils.strcat(pDestBuf, "&xmlstr=");
        // The request serial number is the shared trace number padded with '0' to 16 characters by
        // FillStr.
        String RequestSn = "<REQUEST_SN>" + StringUtils.FillStr(GlobalConstants.gCtrlParam.lTraceNo, '0', 16) + "</REQUEST_SN>";
        ByteUtils.strcat(pDestBuf, RequestSn);
        String PosNo = "<POS_NO>" + ccbTrans.getIntput().netTerminal + "</POS_NO>";
        ByteUtils.strcat(pDestBuf, PosNo);
        // Transaction id 79 sends the Base64 package unsigned. Sub-id 0 wraps it in SECURE_INFO;
        // any other sub-id wraps it in POS_PKG with a fixed BRANCH_ID. Both variants end with
        // CHANNEL_ID=12.
        if (GlobalConstants.PosCom.stTrans.Trans_id == 79) {
            if (GlobalConstants.PosCom.stTrans.SecTransId == 0) { //交易请求
                ByteUtils.strcat(pDestBuf, "<SECURE_INFO>");
                byte[] base64 = Base64.encode(ByteUtils.subBytes(pSrcBuf,0,srclen),0);
                byte[] temp2 = new byte[base64.length * 3];
                templen = HttpDataMode(base64,temp2,base64.length);
                // Whitespace (and '*') is stripped so the escaped Base64 goes into the tag as one
                // unbroken token.
                String base = CommonConvert.BytesToString(ByteUtils.subBytes(temp2,0,templen)).trim().replaceAll("[\\s*\t\n\r]", "");
                ByteUtils.strcat(pDestBuf,base);
                ByteUtils.strcat(pDestBuf, "</SECURE_INFO>");
            } else { //密钥下载
                ByteUtils.strcat(pDestBuf, "<POS_PKG>");
                byte[] base64 = Base64.encode(ByteUtils.subBytes(pSrcBuf,0,srclen),0);
                byte[] temp2 = new byte[base64.length * 3];
                templen = HttpDataMode(base64,temp2,base64.length);
                String base = CommonConvert.BytesToString(ByteUtils.subBytes(temp2,0,templen)).trim().replaceAll("[\\s*\t\n\r]", "");
                ByteUtils.strcat(pDestBuf,base);
                ByteUtils.strcat(pDestBuf, "</POS_PKG>");

                ByteUtils.strcat(pDestBuf, "<BRANCH_ID>110000000</BRANCH_ID>");
            }
            ByteUtils.strcat(pDestBuf, "&CHANNEL_ID=12");
        } else {
            ByteUtils.strcat(pDestBuf, "<POS_PKG>");
            byte[] base64 = Base64.encode(ByteUtils.subBytes(pSrcBuf,0,srclen),0);
            // Here whitespace is stripped before escaping, so base holds the plain Base64 text;
            // that same text is escaped into POS_PKG and is also what gets signed below.
            String base = CommonConvert.BytesToString(base64).trim().replaceAll("[\\s*\t\n\r]", "");
            byte[] temp2 = new byte[base64.length * 3];
            templen = HttpDataMode(base.getBytes(),temp2,base.length());
            ByteUtils.strcat(pDestBuf,CommonConvert.BytesToString(ByteUtils.subBytes(temp2,0,templen)).trim());
            ByteUtils.strcat(pDestBuf, "</POS_PKG>");

            int Outlen = 0;
            int ret ;
            // OutlenArr starts as the encoding of 0, and the signing call fills it with the
            // signature length, which is then read into Outlen.
            byte[] OutlenArr = CommonConvert.intToBytes(Outlen);
            ByteUtils.strcat(pDestBuf, "<SIGN_INFO>");
            byte[] outData = new byte[10*1024];
            // 针对请求包做PKCS7签名
            synchronized(CcbTrans.dllPath){
                ret = Crypto.SslSignPKCS7Mem_Api(ccbTrans.getIntput().getPrikeyPem(),ccbTrans.getIntput().getCertPem(),
                        base.getBytes(),base.length(),outData, OutlenArr);
            }

            Outlen = CommonConvert.bytesToInt(OutlenArr);
            // A signing failure returns -1, which CommSendRev turns into -107; pDestBuf is left
            // holding a partly built query.
            if(ret != 0){
                return -1;
            }

            // The signature is Base64-encoded and escaped the same way as the package, then the
            // query is closed with CHANNEL_ID=10.
            base64 = Base64.encode(ByteUtils.subBytes(outData,0,Outlen),0);
            temp2 = new byte[base64.length * 3];
            templen = HttpDataMode(base64,temp2,base64.length);
            String base1 = CommonConvert.BytesToString(ByteUtils.subBytes(temp2,0,templen)).trim().replaceAll("[\\s*\t\n\r]", "");
            ByteUtils.strcat(pDestBuf,base1);

            ByteUtils.strcat(pDestBuf, "</SIGN_INFO>");
            ByteUtils.strcat(pDestBuf, "&CHANNEL_ID=10");
        }
        return ByteUtils.strlen(pDestBuf);
    }

    /**
     * 将字符串转换为GB2312编码的十六进制字符串
     * @param str
     * @return
     */
    public String UTF8ToGB2312(String str){
        String unicode = null;
        StringBuffer result = new StringBuffer();
        try {
            // unicode is only set inside this block; if it throws, unicode stays null, the next
            // block fails too, and an empty string is returned.
            String utf8 = new String(str.getBytes("UTF-8"));
            unicode = new String(utf8.getBytes(),"UTF-8");
            new String(unicode.getBytes("GB2312"));
        } catch (Exception e) {

        }

        try {
            byte[] bytes=unicode.getBytes("gb2312");
            int len = unicode.getBytes("gb2312").length;
            // Each GB2312 byte becomes two uppercase hex digits, with a leading zero where needed;
            // for example, 'A' yields "41".
            for(int i=0 ;i<len;i++){
                String s = Integer.toHexString(bytes[i] & 0xFF);
                if (s.length()==1) s = "0"+s;
                result.append(s.toUpperCase());
            }
        } catch (Exception e) {

        }
        return result.toString();

    }

    /**
     * 校验并解析签名包
     * @param ccbTrans
     * @param pSrcData
     * @param datalen
     * @return
     */
    public int RevDelHttpAndPKCS7(CcbTrans ccbTrans, byte[] pSrcData, int datalen){
        byte[] pPkg, pPkgEnd;
        byte[] arrlen1 = new byte[4];
        byte[] arrlen2 = new byte[4];
        byte[] value = new byte[10*1024];
        int valuelen = 0;
        int taglen;
        // The tag choice mirrors SendAddHttpAndPKCS7: SECURE_INFO for id 79 with sub-id 0,
        // otherwise POS_PKG. taglen is the opening tag's length (13 or 9), and the closing tag is
        // searched only after the opening one.
        if (GlobalConstants.PosCom.stTrans.Trans_id == 79) {
            if (GlobalConstants.PosCom.stTrans.SecTransId == 0) { //交易返回
                pPkg = PublicSource.strstr(pSrcData, "<SECURE_INFO>",arrlen1);
                pPkgEnd = pPkg == null ? null : PublicSource.strstr(pPkg, "</SECURE_INFO>",arrlen2);
                taglen = 13;
            } else { //密钥下载
                pPkg = PublicSource.strstr(pSrcData, "<POS_PKG>",arrlen1);
                pPkgEnd = pPkg == null ? null : PublicSource.strstr(pPkg, "</POS_PKG>",arrlen2);
                taglen = 9;
            }
        } else {
            byte[] temp = new byte[64];
            byte[] dispbuf = new byte[256];
            pPkg = PublicSource.strstr(pSrcData, "<POS_PKG>",arrlen1);
            // When the reply has no package, TITLE, RETURN_CODE and RETURN_MSG are gathered into
            // dispbuf. rspMessage is set, with spaces removed, only when RETURN_MSG is present,
            // and the method then fails below.
            if(pPkg == null || ByteUtils.strlen(pPkg) == 0){//POSPKG为空，检查返回码
                if(QrTranProc.XmlGetTagInfo("TITLE", pSrcData, temp, 60) != 0){
                    ByteUtils.strcat(dispbuf, temp);
                    ByteUtils.strcat(dispbuf, "\r\n");
                }
                if(QrTranProc.XmlGetTagInfo("RETURN_CODE", pSrcData, temp, 60) != 0){
                    ByteUtils.strcat(dispbuf, temp);
                    ByteUtils.strcat(dispbuf, "\r\n");
                }

                byte[] tmpbyte = new byte[1024];
                taglen = QrTranProc.XmlGetTagInfo("RETURN_MSG", pSrcData, tmpbyte, 1024);

                if(taglen != 0){
                    ByteUtils.strcat(dispbuf, tmpbyte);
                    ccbTrans.getOutput().rspMessage = CommonConvert.BytesToString(dispbuf).replaceAll(" ","");
                    ByteUtils.strcat(dispbuf, "\r\n");
                }
                if(ByteUtils.strlen(dispbuf) != 0){
                    System.out.println("dispbuf11:" + CommonConvert.BytesToString(dispbuf));
                }
                pPkg = null;
                pPkgEnd = null;
            } else {
                pPkgEnd = PublicSource.strstr(pPkg, "</POS_PKG>",arrlen2);
                taglen = 9;
            }
        }

        // A missing opening or closing tag sets ResProcCode to "xx" and returns -1, which
        // CommSendRev treats as a failed reply.
        if (pPkg == null || pPkgEnd == null) {
            ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.ResProcCode, "xx");
            return -1;
        }
        // The value is the text between the tags. For example, in "<POS_PKG>QUJD</POS_PKG>" the
        // two tails differ by 13, and subtracting taglen 9 leaves 4.
        valuelen = ByteUtils.strlen(pPkg) - ByteUtils.strlen(pPkgEnd) - taglen;
        // The value must fit the 10 KB buffer and lie within pPkg; otherwise the same "xx" failure
        // is returned.
        if (valuelen < 0 || valuelen > value.length || taglen + valuelen > pPkg.length) {
            ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.ResProcCode, "xx");
            return -1;
        }
        ByteUtils.memset(value, 0, value.length);
        ByteUtils.memcpy(value,0,pPkg,taglen,valuelen);

        // 还原URL转义序列后再做Base64解码
        byte[] valueBuf = value;
        byte[] decodedBuf = new byte[valueBuf.length];
        int index = 0;
        int i = 0;
        // Reverses HttpDataMode over the whole 10 KB buffer, accepting upper- or lowercase hex.
        // %3d becomes '='; otherwise the lowercased third character picks '+' (b) or '/' (f), so
        // "%2B" gives '+'. All other bytes, including the zero padding, are copied one by one.
        while(i < valueBuf.length){
            if((ByteUtils.memcmp(ByteUtils.subBytes(valueBuf,i), "%2b".getBytes(), 3) == 0)
                    || ByteUtils.memcmp(ByteUtils.subBytes(valueBuf,i), "%2f".getBytes(), 3) == 0
                    || ByteUtils.memcmp(ByteUtils.subBytes(valueBuf,i), "%3d".getBytes(), 3) == 0
                    || ByteUtils.memcmp(ByteUtils.subBytes(valueBuf,i), "%2B".getBytes(), 3) == 0
                    || ByteUtils.memcmp(ByteUtils.subBytes(valueBuf,i), "%2F".getBytes(), 3) == 0
                    || ByteUtils.memcmp(ByteUtils.subBytes(valueBuf,i), "%3D".getBytes(), 3) == 0){
                decodedBuf[index++] = (byte) (valueBuf[i + 1] == '3' ? '=' : ((valueBuf[i + 2] | 0x20) == 'b' ? '+' : '/'));
                i+=3;
            }else {
                ByteUtils.memcpy(decodedBuf,index,valueBuf,i,1);
                i+=1;
                index+=1;
            }
        }

        // The decoded package overwrites the start of pSrcData and its length is returned;
        // CommSendRev treats a length of 0 as failure.
        byte[] base = Base64.decode(decodedBuf,0);
        ByteUtils.memcpy(pSrcData,base,base.length);
        return base.length;
    }

    /**
     * 发送和接收数据
     * @param ccbTrans
     * @param SendBuf 发送数据
     * @param Sendlen 发送数据长度
     * @param RecvBuf 返回数据
     * @param RecvLen 返回数据长度
     * @param psWaitTime 时长
     * @return
     */
    public int CommSendRev(CcbTrans ccbTrans, byte[] SendBuf, int Sendlen, byte[] RecvBuf, byte[] RecvLen, int psWaitTime){
        int RecvRrr =0;
        int ret = 0;
        int AllSendLen;
        byte[] SendHead = new byte[4];
        ByteUtils.memcpy(SendHead,SendBuf,2);
        AllSendLen = Sendlen;
        // RecvBuf is used as scratch. The payload is copied to offset 2 and prefixed with its
        // length as two big-endian bytes; for example, Sendlen 300 gives 0x01 0x2C and 302 bytes
        // to wrap. Only the low 16 bits of the length fit in this prefix.
        ByteUtils.memcpy(RecvBuf,2,SendBuf,0,AllSendLen);
        RecvBuf[0] = (byte) (AllSendLen >> 8);
        RecvBuf[1] = (byte) (AllSendLen & 0xFF);
        AllSendLen += 2;

        //Group data for send
        ByteUtils.memset(SendBuf, 0, SendBuf.length);
        AllSendLen = SendAddHttpAndPKCS7(ccbTrans,SendBuf,RecvBuf,AllSendLen);
        if(AllSendLen < 0){
            return -107;
        }
        // RecvBuf is cleared before receiving so that the C-string tag searches stop at the end of
        // the reply.
        ByteUtils.memset(RecvBuf, 0, RecvBuf.length);
        ret = HttpSendRev(ByteUtils.subBytes(SendBuf,0,AllSendLen),RecvBuf,RecvLen);
        if(ret != 0){
            return ret;
        }
        RecvRrr = CommonConvert.bytesToInt(RecvLen);
        ret = RevDelHttpAndPKCS7(ccbTrans,RecvBuf,RecvRrr);
        // A failed or empty decode sets rspCode to "HF" and replaces an empty or generic failure
        // message with a retry prompt. It then logs the raw reply in hex and returns -108.
        if (ret<=0) {
            ccbTrans.getOutput().rspCode = "HF";
            if(ccbTrans.getOutput().rspMessage.length() == 0 || "交易失败".equalsIgnoreCase(ccbTrans.getOutput().rspMessage)){
                ccbTrans.getOutput().rspMessage = "系统异常, 请稍后再试!";
            }
            LoggUtils.logger("异常HTTP包\n" + CommonConvert.bytes2HexString(RecvBuf).replaceAll("0+$",""));
            return -108;
        }
        LoggUtils.logger("正常HTTP包");

        // 去掉2字节长度头
        ret -= 2;
        ByteUtils.memcpy(RecvBuf,0,RecvBuf,2,ret);

        ByteUtils.memcpy(RecvLen, CommonConvert.intToBytes(ret));
        return 0;
    }

    /**
     * 通讯
     * @param ccbTrans
     * @param SendBuf 发送报文
     * @param Senlen 发送报文长度
     * @param RecvBuf 返回报文
     * @param packLenArr 返回报文长度
     * @return
     */
    public int TradeCommunication(CcbTrans ccbTrans, byte[] SendBuf, int Senlen, byte[] RecvBuf, byte[] packLenArr)
    {
        int ret;

        // The logged length is whatever packLenArr holds after CommSendRev; it is the unwrapped
        // reply length only when CommSendRev returns 0.
        ret = CommSendRev(ccbTrans, SendBuf, Senlen, RecvBuf, packLenArr, GlobalConstants.gCtrlParam.TradeTimeoutS);
        LoggUtils.logger("接收返回数据长度 = " + CommonConvert.bytesToInt(packLenArr));

        return ret;
    }

    public static int InitialComm(int commtype, int flag) {
        // When GateStatus is 0, commtype is 1 and entry 1 has its domain flag set, entry 2 of Comm
        // is used. Otherwise commtype indexes Comm directly, so it must be a valid index.
        if(GlobalConstants.gCtrlParam.GateStatus == 0 && commtype == 1 && GlobalConstants.gCtrlParam.Comm[1].IfDomain != 0)
            GlobalConstants.gtSysInfo.tradetype = 2;
        else								/*正式通讯参数*/
            GlobalConstants.gtSysInfo.tradetype = (byte)commtype;

        GlobalConstants.gtSysInfo.tradeIfDomain = GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].IfDomain;
        // SSL is enabled only when the chosen entry has its domain flag set, and in that case it
        // follows the entry's IfUseSSL.
        if(GlobalConstants.gtSysInfo.tradeIfDomain == 0)
            StructConstants.G_CommPara.UseSSL = 0;														/*未启用ip地址获取ssl功能*/
        else
            StructConstants.G_CommPara.UseSSL = GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].IfUseSSL;  				/*启用ip地址获取ssl功能*/

        //替换tcp ip
        if(StructConstants.G_CommPara.curCommMode == 3){
            // Only mode 3 copies the entry's two server addresses (16 bytes each) and ports (6
            // bytes each) into the shared network settings; any other mode clears the domain flag
            // and SSL.
            ByteUtils.memcpy(StructConstants.G_CommPara.netSet.getNetServerIp(), GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].IP1, 16);
            ByteUtils.memcpy(StructConstants.G_CommPara.netSet.getNetServerPort(), GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].PORT1, 6);
            ByteUtils.memcpy(StructConstants.G_CommPara.netSet.getNetServer2Ip(), GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].IP2, 16);
            ByteUtils.memcpy(StructConstants.G_CommPara.netSet.getNetServer2Port(), GlobalConstants.gCtrlParam.Comm[GlobalConstants.gtSysInfo.tradetype].PORT2, 6);
        }else {
            GlobalConstants.gtSysInfo.tradeIfDomain=0;
            StructConstants.G_CommPara.UseSSL = 0;					/*关闭ssl，仅支持tcp 以太网*/
        }

        if((StructConstants.G_CommPara.curCommMode == 7) || (StructConstants.G_CommPara.curCommMode == 3)) {
            // For modes 7 and 3, an empty client IP clears the gateway and mask.
            if (ByteUtils.strlen(StructConstants.G_CommPara.netSet.NetClientIp) == 0) {
                ByteUtils.memset(StructConstants.G_CommPara.netSet.NetGate, 0, StructConstants.G_CommPara.netSet.NetGate.length);
                ByteUtils.memset(StructConstants.G_CommPara.netSet.NetMask, 0, StructConstants.G_CommPara.netSet.NetMask.length);
            }
        }

        // The status timer is reset and 0 is returned on every path.
        GlobalConstants.gStatusTimer =0;
        return 0;
    }
}
