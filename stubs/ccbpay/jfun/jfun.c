/*
 * Stand-in for the native crypto library that com.melmerio.trans.api.jni.JFun loads
 * (System.load(CcbTrans.dllPath)): CSR generation, PKCS#7 signing, parsing and saving of the
 * issued certificates, and FileApi's FileCRC32. Built on OpenSSL; only what the callers use.
 * Lengths passed in byte[4] buffers are little-endian ints; strings are NUL-terminated bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bio.h>
#include <openssl/bn.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>
#include <openssl/x509v3.h>

static char cert_path[512] = ".";
static EVP_PKEY *csr_key = NULL;          /* key of the last CSR, saved with its certificate */
static STACK_OF(X509) *parsed_certs = NULL; /* certificates of the last parsed PKCS#7 */

/* Copies a Java byte[] holding a NUL-terminated string into a new C string. */
static char *jstr(JNIEnv *env, jbyteArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    char *s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
    s[n] = 0;
    return s;
}

static int get_le(JNIEnv *env, jbyteArray a) {
    unsigned char b[4] = {0};
    if ((*env)->GetArrayLength(env, a) >= 4) (*env)->GetByteArrayRegion(env, a, 0, 4, (jbyte *) b);
    return b[0] | b[1] << 8 | b[2] << 16 | b[3] << 24;
}

static void set_le(JNIEnv *env, jbyteArray a, int v) {
    jbyte b[4] = {(jbyte) v, (jbyte) (v >> 8), (jbyte) (v >> 16), (jbyte) (v >> 24)};
    (*env)->SetByteArrayRegion(env, a, 0, 4, b);
}

/* Writes DER bytes to out when they fit; sets the little-endian length. 0 or -1. */
static int put_out(JNIEnv *env, jbyteArray out, jbyteArray len, unsigned char *der, int n, int cap) {
    if (n <= 0 || n > (*env)->GetArrayLength(env, out) || (cap > 0 && n > cap)) return -1;
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) der);
    set_le(env, len, n);
    return 0;
}

/* "/K=V/K=V" to an X509_NAME. */
static X509_NAME *parse_subject(const char *subj) {
    X509_NAME *name = X509_NAME_new();
    char *copy = strdup(subj), *save = NULL, *part;
    for (part = strtok_r(copy, "/", &save); part; part = strtok_r(NULL, "/", &save)) {
        char *eq = strchr(part, '=');
        if (!eq) continue;
        *eq = 0;
        if (!X509_NAME_add_entry_by_txt(name, part, MBSTRING_UTF8, (unsigned char *) eq + 1, -1, -1, 0)) {
            X509_NAME_free(name);
            name = NULL;
            break;
        }
    }
    free(copy);
    return name;
}

static int sign_p7(JNIEnv *env, EVP_PKEY *key, X509 *cert, jbyteArray in, jint inLen,
                   jbyteArray out, jbyteArray outLen) {
    int ret = -1;
    if (!key || !cert || inLen < 0 || inLen > (*env)->GetArrayLength(env, in)) return -1;
    jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
    BIO *bio = BIO_new_mem_buf(data, inLen);
    /* detached SignedData over the bytes, signer certificate included, no signed attributes */
    PKCS7 *p7 = PKCS7_sign(cert, key, NULL, bio, PKCS7_DETACHED | PKCS7_BINARY | PKCS7_NOATTR);
    if (p7) {
        unsigned char *der = NULL;
        int n = i2d_PKCS7(p7, &der);
        ret = put_out(env, out, outLen, der, n, 0);
        OPENSSL_free(der);
        PKCS7_free(p7);
    }
    BIO_free(bio);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    return ret;
}

static void file_name(char *buf, size_t n, const char *sn, const char *ext) {
    snprintf(buf, n, "%s/%s%s", cert_path, sn, ext);
}

JNIEXPORT void JNICALL Java_com_melmerio_trans_api_jni_JFun_GetJFunVersion_1jni(JNIEnv *env, jclass c, jbyteArray v) {
    char ver[32] = {0};
    snprintf(ver, sizeof ver, "JFUN-STANDIN 1.0 %s", OpenSSL_version(OPENSSL_VERSION) + 8);
    jsize n = (*env)->GetArrayLength(env, v);
    (*env)->SetByteArrayRegion(env, v, 0, n < 31 ? n : 31, (jbyte *) ver);
}

JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_jni_JFun_SslGenCSR_1jni(JNIEnv *env, jclass c,
        jbyteArray subject, jint bits, jlong e, jint version, jbyteArray out, jbyteArray lenInOut) {
    int ret = -1;
    char *subj = jstr(env, subject);
    X509_NAME *name = parse_subject(subj);
    EVP_PKEY *key = NULL;
    EVP_PKEY_CTX *kctx = EVP_PKEY_CTX_new_id(EVP_PKEY_RSA, NULL);
    BIGNUM *bn = BN_new();
    BN_set_word(bn, (unsigned long) e);
    if (name && kctx && EVP_PKEY_keygen_init(kctx) > 0 && EVP_PKEY_CTX_set_rsa_keygen_bits(kctx, bits) > 0
            && EVP_PKEY_CTX_set1_rsa_keygen_pubexp(kctx, bn) > 0 && EVP_PKEY_keygen(kctx, &key) > 0) {
        X509_REQ *req = X509_REQ_new();
        if (X509_REQ_set_version(req, version) && X509_REQ_set_subject_name(req, name)
                && X509_REQ_set_pubkey(req, key) && X509_REQ_sign(req, key, EVP_sha256()) > 0) {
            unsigned char *der = NULL;
            int n = i2d_X509_REQ(req, &der);
            ret = put_out(env, out, lenInOut, der, n, get_le(env, lenInOut));
            OPENSSL_free(der);
        }
        X509_REQ_free(req);
        if (ret == 0) {
            EVP_PKEY_free(csr_key);
            csr_key = key;
            key = NULL;
        }
    }
    EVP_PKEY_free(key);
    BN_free(bn);
    EVP_PKEY_CTX_free(kctx);
    X509_NAME_free(name);
    free(subj);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_jni_JFun_SslSignPKCS7_1Api(JNIEnv *env, jclass c,
        jbyteArray snnum, jbyteArray in, jint inLen, jbyteArray out, jbyteArray outLen) {
    char *sn = jstr(env, snnum), path[1024];
    EVP_PKEY *key = NULL;
    X509 *cert = NULL;
    FILE *f;
    file_name(path, sizeof path, sn, ".key");
    if ((f = fopen(path, "r"))) { key = PEM_read_PrivateKey(f, NULL, NULL, NULL); fclose(f); }
    file_name(path, sizeof path, sn, ".crt");
    if ((f = fopen(path, "r"))) { cert = PEM_read_X509(f, NULL, NULL, NULL); fclose(f); }
    int ret = sign_p7(env, key, cert, in, inLen, out, outLen);
    EVP_PKEY_free(key);
    X509_free(cert);
    free(sn);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_jni_JFun_SslSignPKCS7Mem_1Api(JNIEnv *env, jclass c,
        jbyteArray prikey, jbyteArray certPem, jbyteArray in, jint inLen, jbyteArray out, jbyteArray outLen) {
    char *k = jstr(env, prikey), *ct = jstr(env, certPem);
    BIO *kb = BIO_new_mem_buf(k, -1), *cb = BIO_new_mem_buf(ct, -1);
    EVP_PKEY *key = PEM_read_bio_PrivateKey(kb, NULL, NULL, NULL);
    X509 *cert = PEM_read_bio_X509(cb, NULL, NULL, NULL);
    int ret = sign_p7(env, key, cert, in, inLen, out, outLen);
    EVP_PKEY_free(key);
    X509_free(cert);
    BIO_free(kb);
    BIO_free(cb);
    free(k);
    free(ct);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_jni_JFun_SslParsePKCS7_1Api(JNIEnv *env, jclass c,
        jbyteArray in, jint len) {
    if (len <= 0 || len > (*env)->GetArrayLength(env, in)) return -1;
    jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
    const unsigned char *p = (const unsigned char *) data;
    /* reads the first DER object only, so block padding after it is ignored */
    PKCS7 *p7 = d2i_PKCS7(NULL, &p, len);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    if (!p7) return -1;
    int ret = -1;
    if (PKCS7_type_is_signed(p7) && p7->d.sign->cert && sk_X509_num(p7->d.sign->cert) > 0) {
        sk_X509_pop_free(parsed_certs, X509_free);
        parsed_certs = sk_X509_new_null();
        for (int i = 0; i < sk_X509_num(p7->d.sign->cert); i++) {
            X509 *x = sk_X509_value(p7->d.sign->cert, i);
            X509_up_ref(x);
            sk_X509_push(parsed_certs, x);
        }
        ret = 0;
    }
    PKCS7_free(p7);
    return ret;
}

/*
 * Saves the parsed certificates: the one for the CSR key as <sn>.crt with the key as <sn>.key,
 * a self-signed one as rootCA.cer and any other as subCA.cer (PEM, in the cert path).
 */
JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_jni_JFun_SslSaveCertS_1Api(JNIEnv *env, jclass c, jbyteArray snNum) {
    if (!parsed_certs) return -1;
    char *sn = jstr(env, snNum), path[1024];
    int ret = -1;
    for (int i = 0; i < sk_X509_num(parsed_certs); i++) {
        X509 *x = sk_X509_value(parsed_certs, i);
        int mine = csr_key && EVP_PKEY_eq(X509_get0_pubkey(x), csr_key) == 1;
        if (mine) file_name(path, sizeof path, sn, ".crt");
        else if (X509_check_issued(x, x) == X509_V_OK) snprintf(path, sizeof path, "%s/rootCA.cer", cert_path);
        else snprintf(path, sizeof path, "%s/subCA.cer", cert_path);
        FILE *f = fopen(path, "w");
        if (!f) { ret = -1; break; }
        PEM_write_X509(f, x);
        fclose(f);
        if (mine) {
            file_name(path, sizeof path, sn, ".key");
            if (!(f = fopen(path, "w"))) break;
            PEM_write_PrivateKey(f, csr_key, NULL, NULL, 0, NULL, NULL);
            fclose(f);
            ret = 0;
        }
    }
    free(sn);
    return ret;
}

JNIEXPORT void JNICALL Java_com_melmerio_trans_api_jni_JFun_SetCertFilePath(JNIEnv *env, jclass c, jbyteArray path) {
    char *p = jstr(env, path);
    snprintf(cert_path, sizeof cert_path, "%s", p);
    free(p);
}

/* CRC32 (the zip polynomial) of the first len bytes of the file (all of it when len <= 0) into crc[4], low byte first. */
JNIEXPORT jint JNICALL Java_com_lornelix_utils_FileApi_FileCRC32(JNIEnv *env, jclass c,
        jbyteArray fileName, jint len, jbyteArray crcOut) {
    char *name = jstr(env, fileName);
    FILE *f = fopen(name, "rb");
    free(name);
    if (!f) return -1;
    unsigned long crc = 0xFFFFFFFFUL;
    long done = 0;
    int ch;
    while ((len <= 0 || done < len) && (ch = fgetc(f)) != EOF) {
        crc ^= (unsigned) ch;
        for (int k = 0; k < 8; k++) crc = (crc >> 1) ^ (0xEDB88320UL & (0UL - (crc & 1)));
        done++;
    }
    fclose(f);
    crc ^= 0xFFFFFFFFUL;
    jbyte b[4] = {(jbyte) crc, (jbyte) (crc >> 8), (jbyte) (crc >> 16), (jbyte) (crc >> 24)};
    (*env)->SetByteArrayRegion(env, crcOut, 0, 4, b);
    return 0;
}
