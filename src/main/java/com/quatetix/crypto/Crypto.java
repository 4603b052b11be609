/*
 * Declares the symmetric-cipher and RSA operations that SWCrypto implements. Each operation comes
 * in two forms: one takes key material directly (raw symmetric key bytes or a DER-encoded RSA
 * key), the other an int key index that the implementation resolves. All methods report failure by
 * throwing Exception.
 */
package com.quatetix.crypto;

public abstract interface Crypto
{
  /**
   * Name strings for mechanisms, the digest and a provider; SWCrypto hands the mechanism string to
   * its device unchanged.
   */
  public static final String DES3 = "3DES";
  public static final String AES = "AES";
  public static final String SM1 = "SM1";
  public static final String SSF33 = "SSF33";
  public static final String SHA1 = "SHA1";
  public static final String PROVIDER = "device";
  
  public abstract byte[] symmetryEncrypt(String mechanism, byte[] key, byte[] dataInput)
    throws Exception;
  
  public abstract byte[] symmetryDecrypt(String mechanism, byte[] key, byte[] dataEncrypt)
    throws Exception;
  
  /**
   * Index-based forms select a key by number instead of passing its bytes.
   */
  public abstract byte[] symmetryEncrypt(String mechanism, int keyIndex, byte[] dataInput)
    throws Exception;
  
  public abstract byte[] symmetryDecrypt(String mechanism, int keyIndex, byte[] dataEncrypt)
    throws Exception;
  
  /**
   * Returns two byte arrays; SWCrypto fills index 0 with the DER public key and index 1 with the
   * DER private key.
   */
  public abstract byte[][] rsaGenKeyPair(int bits)
    throws Exception;

  public abstract byte[] rsaSign(String signAlg, byte[] derPrivateKey, byte[] dataInput)
    throws Exception;
  
  public abstract boolean rsaVerify(String signAlg, byte[] derPublicKey, byte[] dataInput, byte[] signature)
    throws Exception;
  
  public abstract byte[] rsaEncrypt(byte[] derPublicKey, byte[] dataInput)
    throws Exception;
  
  public abstract byte[] rsaDecrypt(byte[] derPrivateKey, byte[] dataEncrypt)
    throws Exception;
  
  public abstract byte[] rsaSign(String signAlg, int keyIndex, byte[] dataInput)
    throws Exception;
  
  public abstract boolean rsaVerify(String signAlg, int keyIndex, byte[] dataInput, byte[] signature)
    throws Exception;
  
  public abstract byte[] rsaEncrypt(int keyIndex, byte[] dataInput)
    throws Exception;
  
  public abstract byte[] rsaDecrypt(int keyIndex, byte[] dataEncrypt)
    throws Exception;
}
