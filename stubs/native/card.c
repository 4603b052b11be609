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
