/*
 * Runs three checks against the device that SDSFactory builds from the ini path given as the first
 * argument. It prints 16 random bytes as hex. It encrypts and decrypts a message under SM4 ECB
 * with a random key and compares the result. It signs a random 32-byte value with stored key 1,
 * type 2, and verifies it with the public key read from that same slot.
 */
import com.quatetix.device.SDSFactory;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.crypto.ISDSCrypto;

import java.math.BigInteger;
import java.util.Arrays;

/** Random number, SM4 round trip and SM2 signature check through SDSFactory. Argument: the swsds.ini. */
public class Example {
	public static void main(String[] args) throws Exception {
		ISDSCrypto crypto = SDSFactory.getInstance(args[0]);
		// The signum 1 makes the value non-negative, so leading zero bytes vanish from the hex
		// text.
		System.out.println("random: " + new BigInteger(1, crypto.generateRandom(16)).toString(16));

		// The message is exactly 16 bytes, one SM4 block, and ECB takes no IV, so null is passed.
		byte[] key = crypto.generateRandom(16), data = "sixteen byte msg".getBytes();
		byte[] cipher = crypto.encrypt(GlobalData.SGD_SM4_ECB, key, null, data);
		byte[] plain = crypto.decrypt(GlobalData.SGD_SM4_ECB, key, null, cipher);
		System.out.println("SM4 round trip: " + Arrays.equals(data, plain));

		byte[] hash = crypto.generateRandom(32);
		SM2refSignature signature = crypto.sm2Sign(1, 2, hash);
		System.out.println("SM2 signature verified: " + crypto.sm2Verify(crypto.getSM2PublicKey(1, 2), hash, signature));
	}
}
