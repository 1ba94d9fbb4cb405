package com.lornelix.commons.crypto;

import com.lornelix.commons.util.FileUtil;
import com.lornelix.commons.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名与验签。
 * 
 */
public final class SignUtils {

    /**
     * JCA signature names; lookup ignores case, so "SHA1WithRSA" and "SHA1withRSA" resolve alike.
     */
    public static final String SIG_ALG_SHA1WITHRSA = "SHA1WithRSA";

    public static final String SIG_ALG_SHA256WITHRSA = "SHA256WithRSA";

    /**
     * PKCS8 编码私钥。使用 SHA1WithRSA 算法签名
     * 
     * @param priKeyBuf
     * PKCS8 编码的私钥数据
     * @param data
     * 待签名数据
     * @return 签名结果
     * @throws Exception
     * error
     */
    public static byte[] signSHA1WithRSA(final byte[] priKeyBuf, final byte[] data) throws Exception {
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Raw PKCS#8 DER only; unlike KeyReader there is no PEM detection, so PEM text fails with
        // InvalidKeySpecException.
        final EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(priKeyBuf);
        final RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);

        return signSHA1WithRSA(privateKey, data);
    }

    /**
     * 使用 SHA1WithRSA 算法签名
     * 
     * @param privateKey
     * 私钥
     * @param data
     * 待签名数据
     * @return 签名结果
     * @throws Exception
     * error
     */
    public static byte[] signSHA1WithRSA(final PrivateKey privateKey, final byte[] data) throws Exception {
        // 签名：
        // 1.由key choose，生成Signature实例；
        // 2.用Signature实例initSign，初始化签名对象；
        // 3.update要签名的数据；
        // 4.sign签名。
        final Signature signature = Signature.getInstance(SIG_ALG_SHA1WITHRSA);

        // A fresh Signature per call keeps calls independent; the result is as long as the
        // modulus, e.g. 256 bytes for a 2048-bit key.
        signature.initSign(privateKey);
        signature.update(data);
        final byte[] sign = signature.sign();

        return sign;
    }

    /**
     * PKCS8 编码私钥文件。使用 SHA1WithRSA 算法签名
     * 
     * @param pkcs8Key
     * PKCS8 编码私钥文件名称完整路径
     * @param data
     * 待签名数据
     * @return 签名结果
     * @throws Exception
     * error
     */
    public static byte[] signSHA1WithRSA(final String pkcs8Key, final byte[] data) throws Exception {
        // The whole file is read as key bytes, so it must hold PKCS#8 DER, not PEM text.
        final byte[] priKeyBuf = FileUtil.readBytes(new File(pkcs8Key));
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        final EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(priKeyBuf);
        final RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);

        return signSHA1WithRSA(privateKey, data);
    }

    /**
     * PKCS8 编码私钥。使用 SHA256WithRSA 算法签名
     * 
     * @param priKeyBuf
     * PKCS8 编码的私钥数据
     * @param data
     * 待签名数据
     * @return 签名结果
     * @throws Exception
     * error
     */
    public static byte[] signSHA256WithRSA(final byte[] priKeyBuf, final byte[] data) throws Exception {
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // PKCS#8 DER bytes only; PEM must be decoded first, for example with KeyReader.
        final EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(priKeyBuf);
        final RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);

        return signSHA256WithRSA(privateKey, data);
    }

    /**
     * 使用 SHA256WithRSA 算法签名
     * 
     * @param privateKey
     * 私钥
     * @param data
     * 待签名数据
     * @return 签名结果
     * @throws Exception
     * error
     */
    public static byte[] signSHA256WithRSA(final PrivateKey privateKey, final byte[] data) throws Exception {
        // 签名：
        // 1.由key choose，生成Signature实例；
        // 2.用Signature实例initSign，初始化签名对象；
        // 3.update要签名的数据；
        // 4.sign签名。
        final Signature signature = Signature.getInstance(SIG_ALG_SHA256WITHRSA);

        // Same as the SHA-1 variant with a SHA-256 digest; signatures from one do not verify under
        // the other.
        signature.initSign(privateKey);
        signature.update(data);
        final byte[] sign = signature.sign();

        return sign;
    }

    /**
     * PKCS8 编码私钥文件。使用 SHA256WithRSA 算法签名
     * 
     * @param pkcs8Key
     * PKCS8 编码私钥文件名称完整路径
     * @param data
     * 待签名数据
     * @return 签名结果
     * @throws Exception
     * error
     */
    public static byte[] signSHA256WithRSA(final String pkcs8Key, final byte[] data) throws Exception {
        // File content must be PKCS#8 DER; the path is used as given.
        final byte[] priKeyBuf = FileUtil.readBytes(new File(pkcs8Key));
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        final EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(priKeyBuf);
        final RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);

        return signSHA256WithRSA(privateKey, data);
    }

    public static boolean verifySHA1WithRSA(final byte[] pubKeyBuf, final byte[] data, final byte[] sign) throws Exception {
        // Expects X.509 SubjectPublicKeyInfo DER, the "PUBLIC KEY" PEM body after Base64 decoding.
        final EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBuf);
        final KeyFactory kf = KeyFactory.getInstance("RSA");
        final RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(pubKeySpec);

        return verifySHA1WithRSA(publicKey, data, sign);
    }

    /**
     * 验证签名。使用 SHA1WithRSA 算法验签
     * 
     * @param cert
     * RSA 证书
     * @param data
     * 待签名数据
     * @param sign
     * 签名结果
     * @return true：验签通过，false：数据与证书不匹配或签名错误
     * @throws Exception
     * error
     */
    public static boolean verifySHA1WithRSA(final Certificate cert, final byte[] data, final byte[] sign) throws Exception {
        // 验证签名
        // 1.由key choose，生成Signature实例；
        // 2.用Signature实例initVerify，初始化验证签名对象；
        // 3.update要验签的数据；
        // 4.verify签名。
        final Signature signature = Signature.getInstance(SIG_ALG_SHA1WITHRSA);

        // Uses the certificate's public key; a critical key-usage extension without digital
        // signature makes initVerify throw InvalidKeyException.
        signature.initVerify(cert);
        signature.update(data);
        // False means mismatch; an improperly encoded signature may throw SignatureException
        // instead.
        final boolean bool = signature.verify(sign);

        return bool;
    }

    /**
     * 验证签名。使用 SHA1WithRSA 算法验签
     * 
     * @param publicKey
     * RSA 公钥
     * @param data
     * 待签名数据
     * @param sign
     * 签名结果
     * @return true：验签通过，false：数据与公钥不匹配或签名错误
     * @throws Exception
     * error
     */
    public static boolean verifySHA1WithRSA(final PublicKey publicKey, final byte[] data, final byte[] sign) throws Exception {
        // 验证签名
        // 1.由key choose，生成Signature实例；
        // 2.用Signature实例initVerify，初始化验证签名对象；
        // 3.update要验签的数据；
        // 4.verify签名。
        final Signature signature = Signature.getInstance(SIG_ALG_SHA1WITHRSA);
        signature.initVerify(publicKey);
        signature.update(data);
        final boolean bool = signature.verify(sign);

        return bool;
    }

    /**
     * 验证签名。使用 SHA1WithRSA 算法验签
     * 
     * @param x509CertFile
     * 证书文件全路径名
     * @param data
     * 待签名数据
     * @param sign
     * 签名结果
     * @return true：验签通过，false：数据与证书不匹配或签名错误
     * @throws Exception
     * error
     */
    public static boolean verifySHA1WithRSA(final String x509CertFile, final byte[] data, final byte[] sign) throws Exception {
        // The X.509 factory accepts the certificate file as DER or Base64 PEM, unlike the key-file
        // signers.
        final CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
        Certificate cert;
        {
            FileInputStream in = null;
            try {
                in = new FileInputStream(x509CertFile);
                cert = certificatefactory.generateCertificate(in);
            } finally {
                // Closed in finally whether or not parsing succeeds; only the first certificate in
                // the file is read.
                IOUtil.closeQuietly(in);
            }
        }

        return verifySHA1WithRSA(cert, data, sign);
    }

    /**
     * Same DER public-key format as the SHA-1 overload.
     */
    public static boolean verifySHA256WithRSA(final byte[] pubKeyBuf, final byte[] data, final byte[] sign) throws Exception {
        final EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBuf);
        final KeyFactory kf = KeyFactory.getInstance("RSA");
        final RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(pubKeySpec);

        return verifySHA256WithRSA(publicKey, data, sign);
    }

    /**
     * 验证签名。使用 SHA256WithRSA 算法验签
     * 
     * @param cert
     * RSA 证书
     * @param data
     * 待签名数据
     * @param sign
     * 签名结果
     * @return true：验签通过，false：数据与证书不匹配或签名错误
     * @throws Exception
     * error
     */
    public static boolean verifySHA256WithRSA(final Certificate cert, final byte[] data, final byte[] sign) throws Exception {
        // 验证签名
        // 1.由key choose，生成Signature实例；
        // 2.用Signature实例initVerify，初始化验证签名对象；
        // 3.update要验签的数据；
        // 4.verify签名。
        final Signature signature = Signature.getInstance(SIG_ALG_SHA256WITHRSA);

        // Certificate key-usage rules apply here as in the SHA-1 verifier.
        signature.initVerify(cert);
        signature.update(data);
        final boolean bool = signature.verify(sign);

        return bool;
    }

    /**
     * 验证签名。使用 SHA256WithRSA 算法验签
     * 
     * @param publicKey
     * RSA 公钥
     * @param data
     * 待签名数据
     * @param sign
     * 签名结果
     * @return true：验签通过，false：数据与公钥不匹配或签名错误
     * @throws Exception
     * error
     */
    public static boolean verifySHA256WithRSA(final PublicKey publicKey, final byte[] data, final byte[] sign) throws Exception {
        // 验证签名
        // 1.由key choose，生成Signature实例；
        // 2.用Signature实例initVerify，初始化验证签名对象；
        // 3.update要验签的数据；
        // 4.verify签名。
        final Signature signature = Signature.getInstance(SIG_ALG_SHA256WITHRSA);
        signature.initVerify(publicKey);
        signature.update(data);
        // Returns false on mismatch; a badly encoded signature may throw instead.
        final boolean bool = signature.verify(sign);

        return bool;
    }

    /**
     * 验证签名。使用 SHA256WithRSA 算法验签
     * 
     * @param x509CertFile
     * 证书文件全路径名
     * @param data
     * 待签名数据
     * @param sign
     * 签名结果
     * @return true：验签通过，false：数据与证书不匹配或签名错误
     * @throws Exception
     * error
     */
    public static boolean verifySHA256WithRSA(final String x509CertFile, final byte[] data, final byte[] sign) throws Exception {
        // Accepts DER or PEM certificate files; the stream is closed in finally.
        final CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
        Certificate cert;
        {
            FileInputStream in = null;
            try {
                in = new FileInputStream(x509CertFile);
                cert = certificatefactory.generateCertificate(in);
            } finally {
                IOUtil.closeQuietly(in);
            }
        }

        return verifySHA256WithRSA(cert, data, sign);
    }

}
