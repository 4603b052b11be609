/*
 * Test stand-in, not part of the product: the vendor's JNI libraries of the crypto card
 * (libdevice.so, also installed as libswdi4j.so). Each native of
 * com.quatetix.device.card.local.Device and com.quatetix.device.sds.local.Device that the
 * SDK calls forwards to the static method of the same name of a Java stand-in class.
 */
#include <jni.h>
#include <stdarg.h>

#define API "com/quatetix/stubs/CardApiStandIn"
#define RETVAL "Lcom/quatetix/device/card/bean/RetVal;"
#define BEAN(name) "Lcom/quatetix/device/bean/" name ";"

static jmethodID find(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *c)
{
	*c = (*env)->FindClass(env, cls);
	return *c == NULL ? NULL : (*env)->GetStaticMethodID(env, *c, name, sig);
}

static jobject call(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
	jclass c;
	jmethodID m = find(env, cls, name, sig, &c);
	jobject r = NULL;
	va_list args;
	if (m == NULL)
		return NULL;
	va_start(args, sig);
	r = (*env)->CallStaticObjectMethodV(env, c, m, args);
	va_end(args);
	return r;
}

#define CARD(name) Java_com_quatetix_device_card_local_Device_##name
#define A(name, sig, ...) call(env, API, name, "(" sig ")" RETVAL, ##__VA_ARGS__)

JNIEXPORT jobject JNICALL CARD(openDevice)(JNIEnv *env, jobject o)
{ return A("openDevice", ""); }
JNIEXPORT jobject JNICALL CARD(openSession)(JNIEnv *env, jobject o, jlong d)
{ return A("openSession", "J", d); }
JNIEXPORT jobject JNICALL CARD(closeSession)(JNIEnv *env, jobject o, jlong s)
{ return A("closeSession", "J", s); }
JNIEXPORT jobject JNICALL CARD(genRandom)(JNIEnv *env, jobject o, jlong s, jint len)
{ return A("genRandom", "JI", s, len); }
JNIEXPORT jobject JNICALL CARD(genRSAKeyPair)(JNIEnv *env, jobject o, jlong s, jint bits)
{ return A("genRSAKeyPair", "JI", s, bits); }
JNIEXPORT jobject JNICALL CARD(exportRSAPublicKey)(JNIEnv *env, jobject o, jlong s, jint a, jint b)
{ return A("exportRSAPublicKey", "JII", s, a, b); }
JNIEXPORT jobject JNICALL CARD(rsaPublicOperation__JII_3B)(JNIEnv *env, jobject o, jlong s, jint a, jint b, jbyteArray in)
{ return A("rsaPublicOperation", "JII[B", s, a, b, in); }
JNIEXPORT jobject JNICALL CARD(rsaPublicOperation__JLcom_quatetix_device_bean_IRSAPublicKey_2_3B)(JNIEnv *env, jobject o, jlong s, jobject k, jbyteArray in)
{ return A("rsaPublicOperation", "J" BEAN("IRSAPublicKey") "[B", s, k, in); }
JNIEXPORT jobject JNICALL CARD(rsaPrivateOperation__JII_3B)(JNIEnv *env, jobject o, jlong s, jint a, jint b, jbyteArray in)
{ return A("rsaPrivateOperation", "JII[B", s, a, b, in); }
JNIEXPORT jobject JNICALL CARD(rsaPrivateOperation__JLcom_quatetix_device_bean_IRSAPrivateKey_2_3B)(JNIEnv *env, jobject o, jlong s, jobject k, jbyteArray in)
{ return A("rsaPrivateOperation", "J" BEAN("IRSAPrivateKey") "[B", s, k, in); }
JNIEXPORT jobject JNICALL CARD(checkSymmetryKey)(JNIEnv *env, jobject o, jlong s, jint i)
{ return A("checkSymmetryKey", "JI", s, i); }
JNIEXPORT jobject JNICALL CARD(symmetryEncrypt__JI_3B_3B_3B)(JNIEnv *env, jobject o, jlong s, jint alg, jbyteArray k, jbyteArray iv, jbyteArray d)
{ return A("symmetryEncrypt", "JI[B[B[B", s, alg, k, iv, d); }
JNIEXPORT jobject JNICALL CARD(symmetryDecrypt__JI_3B_3B_3B)(JNIEnv *env, jobject o, jlong s, jint alg, jbyteArray k, jbyteArray iv, jbyteArray d)
{ return A("symmetryDecrypt", "JI[B[B[B", s, alg, k, iv, d); }
JNIEXPORT jobject JNICALL CARD(symmetryEncrypt__JII_3B_3B)(JNIEnv *env, jobject o, jlong s, jint alg, jint i, jbyteArray iv, jbyteArray d)
{ return A("symmetryEncrypt", "JII[B[B", s, alg, i, iv, d); }
JNIEXPORT jobject JNICALL CARD(symmetryDecrypt__JII_3B_3B)(JNIEnv *env, jobject o, jlong s, jint alg, jint i, jbyteArray iv, jbyteArray d)
{ return A("symmetryDecrypt", "JII[B[B", s, alg, i, iv, d); }
JNIEXPORT jobject JNICALL CARD(genECCKeyPair)(JNIEnv *env, jobject o, jlong s, jint bits)
{ return A("genECCKeyPair", "JI", s, bits); }
JNIEXPORT jobject JNICALL CARD(exportECCEncPublicKey)(JNIEnv *env, jobject o, jlong s, jint i)
{ return A("exportECCEncPublicKey", "JI", s, i); }
JNIEXPORT jobject JNICALL CARD(exportECCSignPublicKey)(JNIEnv *env, jobject o, jlong s, jint i)
{ return A("exportECCSignPublicKey", "JI", s, i); }
JNIEXPORT jobject JNICALL CARD(eccSign__JII_3B)(JNIEnv *env, jobject o, jlong s, jint a, jint b, jbyteArray h)
{ return A("eccSign", "JII[B", s, a, b, h); }
JNIEXPORT jobject JNICALL CARD(eccVerify__JIILcom_quatetix_device_bean_SM2refSignature_2_3B)(JNIEnv *env, jobject o, jlong s, jint a, jint b, jobject sig, jbyteArray h)
{ return A("eccVerify", "JII" BEAN("SM2refSignature") "[B", s, a, b, sig, h); }
JNIEXPORT jobject JNICALL CARD(eccSign__JLcom_quatetix_device_bean_SM2refPrivateKey_2I_3B)(JNIEnv *env, jobject o, jlong s, jobject k, jint alg, jbyteArray h)
{ return A("eccSign", "J" BEAN("SM2refPrivateKey") "I[B", s, k, alg, h); }
JNIEXPORT jobject JNICALL CARD(eccVerify__JLcom_quatetix_device_bean_SM2refPublicKey_2ILcom_quatetix_device_bean_SM2refSignature_2_3B)(JNIEnv *env, jobject o, jlong s, jobject k, jint alg, jobject sig, jbyteArray h)
{ return A("eccVerify", "J" BEAN("SM2refPublicKey") "I" BEAN("SM2refSignature") "[B", s, k, alg, sig, h); }
JNIEXPORT jobject JNICALL CARD(eccEncrypt__JII_3B)(JNIEnv *env, jobject o, jlong s, jint a, jint b, jbyteArray d)
{ return A("eccEncrypt", "JII[B", s, a, b, d); }
JNIEXPORT jobject JNICALL CARD(eccDecrypt__JIILcom_quatetix_device_bean_SM2refCipher_2)(JNIEnv *env, jobject o, jlong s, jint a, jint b, jobject c)
{ return A("eccDecrypt", "JII" BEAN("SM2refCipher"), s, a, b, c); }
JNIEXPORT jobject JNICALL CARD(eccEncrypt__JLcom_quatetix_device_bean_SM2refPublicKey_2I_3B)(JNIEnv *env, jobject o, jlong s, jobject k, jint alg, jbyteArray d)
{ return A("eccEncrypt", "J" BEAN("SM2refPublicKey") "I[B", s, k, alg, d); }
JNIEXPORT jobject JNICALL CARD(eccDecrypt__JLcom_quatetix_device_bean_SM2refPrivateKey_2ILcom_quatetix_device_bean_SM2refCipher_2)(JNIEnv *env, jobject o, jlong s, jobject k, jint alg, jobject c)
{ return A("eccDecrypt", "J" BEAN("SM2refPrivateKey") "I" BEAN("SM2refCipher"), s, k, alg, c); }

#define SDS "com/quatetix/stubs/CardStandIn"
#define DEV(name) Java_com_quatetix_device_sds_local_Device_##name
#define S(name, sig, ...) call(env, SDS, name, "(" sig ")[B", ##__VA_ARGS__)
#define BA jbyteArray

JNIEXPORT jint JNICALL DEV(openDevice)(JNIEnv *env, jobject o)
{
	jclass c;
	jmethodID m = find(env, SDS, "openDevice", "()I", &c);
	return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m);
}
JNIEXPORT BA JNICALL DEV(getDeviceInfo)(JNIEnv *env, jobject o)
{ return S("getDeviceInfo", ""); }
JNIEXPORT BA JNICALL DEV(generateRandom)(JNIEnv *env, jobject o, jint len)
{ return S("generateRandom", "I", len); }
JNIEXPORT BA JNICALL DEV(getKeyStatus)(JNIEnv *env, jobject o, jint kind)
{ return S("getKeyStatus", "I", kind); }
JNIEXPORT BA JNICALL DEV(rsaGenerateKeyPair)(JNIEnv *env, jobject o, jint bits)
{ return S("rsaGenerateKeyPair", "I", bits); }
JNIEXPORT BA JNICALL DEV(rsaExportPublicKey)(JNIEnv *env, jobject o, jint i, jint t)
{ return S("rsaExportPublicKey", "II", i, t); }
JNIEXPORT BA JNICALL DEV(sm2GenerateKeyPair)(JNIEnv *env, jobject o, jint bits)
{ return S("sm2GenerateKeyPair", "I", bits); }
JNIEXPORT BA JNICALL DEV(sm2ExportPublicKey)(JNIEnv *env, jobject o, jint i, jint t)
{ return S("sm2ExportPublicKey", "II", i, t); }
JNIEXPORT BA JNICALL DEV(rsaExternalPublicKeyOperation)(JNIEnv *env, jobject o, BA k, BA d)
{ return S("rsaExternalPublicKeyOperation", "[B[B", k, d); }
JNIEXPORT BA JNICALL DEV(rsaExternalPrivateKeyOperation)(JNIEnv *env, jobject o, BA k, BA d)
{ return S("rsaExternalPrivateKeyOperation", "[B[B", k, d); }
JNIEXPORT BA JNICALL DEV(rsaInternalPublicKeyOperation)(JNIEnv *env, jobject o, jint i, jint t, BA d)
{ return S("rsaInternalPublicKeyOperation", "II[B", i, t, d); }
JNIEXPORT BA JNICALL DEV(rsaInternalPrivateKeyOperation)(JNIEnv *env, jobject o, jint i, jint t, BA d)
{ return S("rsaInternalPrivateKeyOperation", "II[B", i, t, d); }
JNIEXPORT BA JNICALL DEV(sm2InternalEncrypt)(JNIEnv *env, jobject o, jint i, jint t, BA d)
{ return S("sm2InternalEncrypt", "II[B", i, t, d); }
JNIEXPORT BA JNICALL DEV(sm2InternalDecrypt)(JNIEnv *env, jobject o, jint i, jint t, BA d)
{ return S("sm2InternalDecrypt", "II[B", i, t, d); }
JNIEXPORT BA JNICALL DEV(sm2InternalSign)(JNIEnv *env, jobject o, jint i, jint t, BA d)
{ return S("sm2InternalSign", "II[B", i, t, d); }
JNIEXPORT BA JNICALL DEV(sm2InternalVerify)(JNIEnv *env, jobject o, jint i, jint t, BA d, BA sig)
{ return S("sm2InternalVerify", "II[B[B", i, t, d, sig); }
JNIEXPORT BA JNICALL DEV(sm2ExternalEncrypt)(JNIEnv *env, jobject o, BA k, BA d)
{ return S("sm2ExternalEncrypt", "[B[B", k, d); }
JNIEXPORT BA JNICALL DEV(sm2ExternalDecrypt)(JNIEnv *env, jobject o, BA k, BA d)
{ return S("sm2ExternalDecrypt", "[B[B", k, d); }
JNIEXPORT BA JNICALL DEV(sm2ExternalSign)(JNIEnv *env, jobject o, BA k, BA d)
{ return S("sm2ExternalSign", "[B[B", k, d); }
JNIEXPORT BA JNICALL DEV(sm2ExternalVerify)(JNIEnv *env, jobject o, BA k, BA d, BA sig)
{ return S("sm2ExternalVerify", "[B[B[B", k, d, sig); }
JNIEXPORT BA JNICALL DEV(externalEncrypt)(JNIEnv *env, jobject o, BA k, jint alg, BA iv, BA d)
{ return S("externalEncrypt", "[BI[B[B", k, alg, iv, d); }
JNIEXPORT BA JNICALL DEV(externalDecrypt)(JNIEnv *env, jobject o, BA k, jint alg, BA iv, BA d)
{ return S("externalDecrypt", "[BI[B[B", k, alg, iv, d); }
JNIEXPORT BA JNICALL DEV(internalEncrypt)(JNIEnv *env, jobject o, jint i, jint alg, BA iv, BA d)
{ return S("internalEncrypt", "II[B[B", i, alg, iv, d); }
JNIEXPORT BA JNICALL DEV(internalDecrypt)(JNIEnv *env, jobject o, jint i, jint alg, BA iv, BA d)
{ return S("internalDecrypt", "II[B[B", i, alg, iv, d); }
JNIEXPORT BA JNICALL DEV(importKeyPair)(JNIEnv *env, jobject o, jint i, jint sign, BA pub, BA pri)
{ return S("importKeyPair", "II[B[B", i, sign, pub, pri); }
JNIEXPORT BA JNICALL DEV(generateRsaKeyPair)(JNIEnv *env, jobject o, jint i, jint t, jint bits)
{ return S("generateRsaKeyPair", "III", i, t, bits); }
JNIEXPORT BA JNICALL DEV(generateSm2KeyPair)(JNIEnv *env, jobject o, jint i, jint t)
{ return S("generateSm2KeyPair", "II", i, t); }
JNIEXPORT BA JNICALL DEV(keyAgreement_1ECC)(JNIEnv *env, jobject o, jint flag, jint i, BA ownTmpPub, BA ownTmpPri,
		BA peerPub, BA peerTmpPub, jint bits, BA ownId, BA peerId)
{ return S("keyAgreement_ECC", "II[B[B[B[BI[B[B", flag, i, ownTmpPub, ownTmpPri, peerPub, peerTmpPub, bits, ownId, peerId); }
JNIEXPORT BA JNICALL DEV(inputKEK)(JNIEnv *env, jobject o, jint i, BA key)
{ return S("inputKEK", "I[B", i, key); }
