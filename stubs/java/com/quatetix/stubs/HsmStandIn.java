/*
 * Test stand-in, not part of the product: the network HSM (crypto machine) that
 * com.quatetix.device.socket / sds.cmd.SDSCmd talk to, and also the signature verification
 * server (whose client only logs in through the same connection pool). A TCP server speaking
 * the HSM wire protocol: request totalLength | taskSN | command | parameters, response
 * totalLength | taskSN | errorCode | data, all ints 4-byte big-endian. A connection logs in
 * first (0x00010001: pwdLength | password). Key pairs live in slots (2*index for the encryption
 * usage, 2*index-1 for signing) of its own DeviceKeys; ECDSA pairs and KEKs by index; files in memory.
 * Run: java ... com.quatetix.stubs.HsmStandIn port [password] [host]
 */
package com.quatetix.stubs;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class HsmStandIn {
	static final int SWC_LOGIN = 0x00010001;
	static final int RSA = 0x10000, SM2 = 0x20000, ECDSA = 0x80000;

	public final DeviceKeys keys = new DeviceKeys();
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final String password;
	private final ServerSocket server;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	public HsmStandIn(String host, int port, String password) throws IOException {
		this.password = password;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this::acceptLoop, "hsm-standin-accept-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	/** goes down as a machine does: the port and every connection close */
	public void stop() throws IOException {
		server.close();
		for (Socket s : open)
			s.close();
	}

	public static void main(String[] args) throws Exception {
		String password = args.length > 1 ? args[1] : "11111111", host = args.length > 2 ? args[2] : "127.0.0.1";
		HsmStandIn hsm = new HsmStandIn(host, Integer.parseInt(args[0]), password);
		hsm.start();
		System.out.println("HSM stand-in listening on " + host + ":" + hsm.getPort());
		new CountDownLatch(1).await();
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = server.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "hsm-standin-conn-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		boolean loggedIn = false;
		try (Socket socket = s) {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int total = in.readInt();
				int taskSN = in.readInt(), cmd = in.readInt();
				byte[] params = new byte[total - 12];
				in.readFully(params);
				int code = 0;
				byte[] data = null;
				try {
					if (cmd == SWC_LOGIN) {
						byte[] pwd = new Params(params).lv();
						if (!Arrays.equals(pwd, password.getBytes(StandardCharsets.UTF_8)))
							throw new DeviceKeys.DeviceError(SwsdsError.SWR_INVALID_AUTHENCODE);
						loggedIn = true;
					} else if (!loggedIn) {
						code = SwsdsError.SWR_INVALID_USER;
					} else {
						data = handle(cmd, new Params(params));
					}
				} catch (DeviceKeys.DeviceError e) {
					code = e.code;
				} catch (IllegalArgumentException e) {
					code = SwsdsError.SWR_INVALID_PARAMETERS;
				} catch (Throwable e) {
					code = SwsdsError.SDR_UNKNOWERR;
				}
				send(out, taskSN, code, code == 0 ? data : null);
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			open.remove(s);
		}
	}

	// one write call: the client reads the 12-byte header with a single read
	private static void send(OutputStream out, int taskSN, int code, byte[] data) throws IOException {
		int len = data == null ? 0 : data.length;
		byte[] r = new byte[12 + len];
		System.arraycopy(Bytes.int2bytes(12 + len), 0, r, 0, 4);
		System.arraycopy(Bytes.int2bytes(taskSN), 0, r, 4, 4);
		System.arraycopy(Bytes.int2bytes(code), 0, r, 8, 4);
		if (len > 0)
			System.arraycopy(data, 0, r, 12, len);
		out.write(r);
		out.flush();
	}

	/** request parameters; running short is SWR_INVALID_PARAMETERS */
	static final class Params {
		final byte[] b;
		int pos;

		Params(byte[] b) {
			this.b = b;
		}

		int i() {
			return Bytes.bytes2int(bytes(4), 0);
		}

		byte[] bytes(int n) {
			if (n < 0 || n > b.length - pos)
				throw bad();
			byte[] r = Arrays.copyOfRange(b, pos, pos + n);
			pos += n;
			return r;
		}

		/** length | bytes */
		byte[] lv() {
			return bytes(i());
		}
	}

	static DeviceKeys.DeviceError bad() {
		return new DeviceKeys.DeviceError(SwsdsError.SWR_INVALID_PARAMETERS);
	}

	/** length | bytes */
	static byte[] lv(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(Bytes.int2bytes(p.length), 0, 4);
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	static byte[] le(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	static BigInteger num(byte[] b) {
		return new BigInteger(1, b);
	}

	private byte[] handle(int cmd, Params p) {
		if (cmd == GlobalData.SWC_GET_DEVICE_INFO)
			return lv(DeviceKeys.deviceInfo("quatetix HSM stand-in", "HSM-STANDIN", "STANDIN00000001"));
		if (cmd == GlobalData.SWC_GEN_RANDOM)
			return lv(DeviceKeys.random(p.i()));
		if (cmd == GlobalData.SWC_EXP_PUB_KEY)
			return lv(exportPublicKey(p.i(), p.i()));
		if (cmd == GlobalData.SWC_GEN_KEY_PAIR)
			return generateKeyPair(p.i(), p.i());
		if (cmd == GlobalData.SWC_GEN_INT_KEY_PAIR) {
			int type = p.i(), bits = p.i(), slot = p.i();
			if (type == RSA)
				keys.rsa.put(slot, Rsa.generate(bits));
			else if (type == SM2)
				keys.sm2.put(slot, Sm2.generateKeyPair());
			else
				throw bad();
			return null;
		}
		if (cmd == GlobalData.SWC_GEN_KEK || cmd == GlobalData.SWC_IMP_KEK) {
			int index = p.i();
			keys.symmetric.put(index, cmd == GlobalData.SWC_GEN_KEK ? DeviceKeys.random(p.i()) : p.lv());
			return null;
		}
		if (cmd == GlobalData.SWC_IMP_KEY_PAIR) {
			importKeyPair(p.i(), p.i(), p.i(), p.lv(), p.lv());
			return null;
		}
		if (cmd == GlobalData.SWC_RSA_PUB_KEY_OPT || cmd == GlobalData.SWC_RSA_PRI_KEY_OPT)
			return lv(rsaOperation(cmd == GlobalData.SWC_RSA_PRI_KEY_OPT, p));
		if (cmd == GlobalData.SWC_ECC_ENCRYPT)
			return lv(eccEncrypt(p));
		if (cmd == GlobalData.SWC_ECC_DECRYPT)
			return lv(eccDecrypt(p));
		if (cmd == GlobalData.SWC_ECC_SIGN)
			return lv(eccSign(p));
		if (cmd == GlobalData.SWC_ECC_VERIFY) {
			eccVerify(p);
			return null;
		}
		if (cmd == GlobalData.SWC_SYMM_ENCRYPT || cmd == GlobalData.SWC_SYMM_DECRYPT || cmd == GlobalData.SWC_SYMM_MAC)
			return lv(symmetric(cmd, p));
		if (cmd == GlobalData.SWC_GET_KEY_STATUS)
			return keyStatus(p.i());
		if (cmd == GlobalData.SWC_CREATE_FILE || cmd == GlobalData.SWC_READ_FILE || cmd == GlobalData.SWC_WRITE_FILE
				|| cmd == GlobalData.SWC_DELETE_FILE)
			return file(cmd, p);
		throw new DeviceKeys.DeviceError(SwsdsError.SWR_INVALID_COMMAND);
	}

	// ---- key pairs ----

	static boolean isRsaUsage(int usage) {
		return usage == GlobalData.SGD_RSA_SIGN || usage == GlobalData.SGD_RSA_ENC;
	}

	BigInteger[] rsaKey(int index, int usage) {
		return DeviceKeys.get(keys.rsa, DeviceKeys.slot(index, DeviceKeys.isEnc(usage)));
	}

	BigInteger[] sm2Key(int index, int usage) {
		return DeviceKeys.get(keys.sm2, DeviceKeys.slot(index, DeviceKeys.isEnc(usage)));
	}

	BigInteger[] ecdsaKey(int index) {
		return DeviceKeys.get(keys.ecdsa, index);
	}

	private byte[] exportPublicKey(int index, int usage) {
		if (usage == ECDSA)
			return ecdsaPublic(ecdsaKey(index));
		if (isRsaUsage(usage))
			return DeviceKeys.rsaPublicKey(rsaKey(index, usage)).getRefFormatBytes();
		return DeviceKeys.sm2PublicKey(sm2Key(index, usage)).getRefFormatBytes();
	}

	static byte[] ecdsaPublic(BigInteger[] k) {
		return DeviceKeys.concat(le(256), Sm2.toBytes32(k[1]), Sm2.toBytes32(k[2]));
	}

	static byte[] ecdsaPrivate(BigInteger[] k) {
		return DeviceKeys.concat(le(256), Sm2.toBytes32(k[0]));
	}

	static byte[] generateKeyPair(int type, int bits) {
		if (type == RSA) {
			BigInteger[] k = Rsa.generate(bits);
			return lv(DeviceKeys.rsaPublicKey(k).getRefFormatBytes(), DeviceKeys.rsaPrivateKey(k).getRefFormatBytes());
		}
		if (type == SM2) {
			BigInteger[] k = Sm2.generateKeyPair();
			return lv(DeviceKeys.sm2PublicKey(k).getRefFormatBytes(), DeviceKeys.sm2PrivateKey(k).getRefFormatBytes());
		}
		if (type == ECDSA) {
			BigInteger[] k = Ecdsa.generateKeyPair();
			return lv(ecdsaPublic(k), ecdsaPrivate(k));
		}
		throw bad();
	}

	private void importKeyPair(int type, int bits, int slot, byte[] pub, byte[] pri) {
		if (type == RSA) {
			keys.rsa.put(slot, DeviceKeys.rsaPrivate(pri));
		} else if (type == SM2) {
			BigInteger[] xy = DeviceKeys.sm2Point(pub);
			keys.sm2.put(slot, new BigInteger[] { DeviceKeys.sm2D(pri), xy[0], xy[1] });
		} else
			throw bad();
	}

	// ---- asymmetric operations: index | usage | 0 | keyLen | key | ... ----

	private byte[] rsaOperation(boolean priv, Params p) {
		int index = p.i(), usage = p.i();
		p.i();
		byte[] key = p.lv(), data = p.lv();
		BigInteger[] k = key.length == 0 ? rsaKey(index, usage) : priv ? DeviceKeys.rsaPrivate(key) : DeviceKeys.rsaPublic(key);
		return Rsa.op(data, priv ? k[2] : k[1], k[0]);
	}

	private byte[] eccEncrypt(Params p) {
		int index = p.i(), usage = p.i();
		p.i();
		byte[] key = p.lv(), data = p.lv();
		BigInteger[] xy = key.length == 0 ? Arrays.copyOfRange(sm2Key(index, usage), 1, 3) : DeviceKeys.sm2Point(key);
		return DeviceKeys.sm2Encrypt(xy[0], xy[1], data).toBytes();
	}

	private byte[] eccDecrypt(Params p) {
		int index = p.i(), usage = p.i();
		p.i();
		byte[] key = p.lv(), data = p.lv();
		BigInteger d = key.length == 0 ? sm2Key(index, usage)[0] : DeviceKeys.sm2D(key);
		SM2refCipher cipher = new SM2refCipher();
		cipher.parse(data);
		return DeviceKeys.sm2Decrypt(d, cipher);
	}

	private byte[] eccSign(Params p) {
		int index = p.i(), usage = p.i();
		p.i();
		byte[] key = p.lv(), data = p.lv();
		BigInteger[] rs;
		BigInteger d = key.length == 0 ? (usage == ECDSA ? ecdsaKey(index) : sm2Key(index, usage))[0] : DeviceKeys.sm2D(key);
		rs = usage == ECDSA ? Ecdsa.sign(d, data) : Sm2.sign(d, data);
		return new SM2refSignature(Sm2.toBytes32(rs[0]), Sm2.toBytes32(rs[1])).toBytes();
	}

	private void eccVerify(Params p) {
		int index = p.i(), usage = p.i();
		p.i();
		byte[] key = p.lv(), data = p.lv(), sig = p.lv();
		SM2refSignature s = new SM2refSignature();
		s.parse(sig);
		BigInteger r = num(s.getR()), sv = num(s.getS());
		BigInteger[] xy = key.length != 0 ? DeviceKeys.sm2Point(key)
				: Arrays.copyOfRange(usage == ECDSA ? ecdsaKey(index) : sm2Key(index, usage), 1, 3);
		if (!(usage == ECDSA ? Ecdsa.verify(xy[0], xy[1], data, r, sv) : Sm2.verify(xy[0], xy[1], data, r, sv)))
			throw new DeviceKeys.DeviceError(SwsdsError.SDR_VERIFYERR);
	}

	// ---- symmetric: algId | keyType | index | keyLen | key | ivLen | iv | dataLen | data ----

	private byte[] symmetric(int cmd, Params p) {
		int alg = p.i(), keyType = p.i(), index = p.i();
		byte[] key = p.lv(), iv = p.lv(), data = p.lv();
		if (keyType == GlobalData.KEY_TYPE_KEK)
			key = DeviceKeys.get(keys.symmetric, index);
		byte[] v = iv.length == 0 ? null : iv;
		if (cmd == GlobalData.SWC_SYMM_ENCRYPT)
			return Symmetric.encrypt(alg, key, v, data);
		if (cmd == GlobalData.SWC_SYMM_DECRYPT)
			return Symmetric.decrypt(alg, key, v, data);
		return Symmetric.mac(alg, key, v, data);
	}

	// ---- key status: count | count ints ----

	private byte[] keyStatus(int keyType) {
		Map<Integer, ?> pairs = keyType == GlobalData.KEY_TYPE_RSA ? keys.rsa
				: keyType == GlobalData.KEY_TYPE_ECC ? keys.sm2 : null;
		int count = GlobalData.KEY_MAX_INDEX;
		byte[] out = new byte[4 + 4 * count];
		System.arraycopy(Bytes.int2bytes(count), 0, out, 0, 4);
		for (int i = 1; i <= count; i++) {
			boolean present = pairs == null ? keys.symmetric.containsKey(i)
					: pairs.containsKey(2 * i) || pairs.containsKey(2 * i - 1);
			if (present)
				out[4 * i + 3] = 1;
		}
		return out;
	}

	// ---- files: nameLen | name | ... ----

	private byte[] file(int cmd, Params p) {
		String name = new String(p.lv(), StandardCharsets.ISO_8859_1);
		if (cmd == GlobalData.SWC_CREATE_FILE) {
			if (files.putIfAbsent(name, new byte[p.i()]) != null)
				throw new DeviceKeys.DeviceError(SwsdsError.SWR_FILE_ALREADY_EXIST);
			return null;
		}
		if (cmd == GlobalData.SWC_DELETE_FILE) {
			if (files.remove(name) == null)
				throw new DeviceKeys.DeviceError(SwsdsError.SDR_FILENOEXIST);
			return null;
		}
		int offset = p.i();
		byte[] data = cmd == GlobalData.SWC_WRITE_FILE ? p.lv() : null;
		int length = data != null ? data.length : p.i();
		byte[] f = files.get(name);
		if (f == null)
			throw new DeviceKeys.DeviceError(SwsdsError.SDR_FILENOEXIST);
		if (offset < 0 || offset > f.length)
			throw new DeviceKeys.DeviceError(SwsdsError.SDR_FILEOFSERR);
		if ((long) offset + length > f.length)
			throw new DeviceKeys.DeviceError(SwsdsError.SDR_FILESIZEERR);
		synchronized (f) {
			if (data == null)
				return lv(Arrays.copyOfRange(f, offset, offset + length));
			System.arraycopy(data, 0, f, offset, length);
		}
		return null;
	}
}
