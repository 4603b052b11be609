/*
 * Runs the mains of TestSym, TestRSA, TestECC and TestGenRandom in this JVM with System.out
 * replaced by a UTF-8 buffer. It then counts their success lines, checks that none of the output
 * has the failure word, and expects 8 lines from TestGenRandom.
 */
package com.quatetix.device.card.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The card programs of part 003 run to their end on the card stand-in. */
public class CardProgramsTest {

	/**
	 * main is invoked reflectively with the empty array cast to Object, so it is passed as the
	 * single argument rather than spread as varargs; System.out is restored in finally even if
	 * main throws.
	 */
	private String run(Class<?> program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		return captured.toString("UTF-8");
	}

	@Test
	public void programsPrintTheirSuccessLines() throws Exception {
		String sym = run(TestSym.class);
		assertTrue(sym, sym.contains("对称密钥存在[1]"));
		// split with limit -1 keeps trailing empty parts, so parts minus one counts each
		// occurrence even at the very end of the output; for example "a解密成功b解密成功" splits into 3
		// parts, giving 2.
		assertEquals(sym, 2, sym.split("解密成功", -1).length - 1);
		String rsa = run(TestRSA.class);
		assertEquals(rsa, 2, rsa.split("运算成功", -1).length - 1);
		String ecc = run(TestECC.class);
		for (String line : new String[] { "SM2内部签名验签成功", "SM2外部签名验签成功", "SM2内部加密解密成功", "SM2外部加密解密成功" }) {
			assertTrue(ecc, ecc.contains(line));
		}
		assertFalse(sym + rsa + ecc, (sym + rsa + ecc).contains("失败"));
		assertEquals(8, run(TestGenRandom.class).trim().split("\n").length);
	}
}
