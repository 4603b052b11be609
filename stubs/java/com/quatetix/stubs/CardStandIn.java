/*
 * Test stand-in, not part of the product: the crypto card. Its keys are shared by the natives
 * of both com.quatetix.device.card.local.Device (CardApiStandIn) and
 * com.quatetix.device.sds.local.Device (here).
 */
package com.quatetix.stubs;

public class CardStandIn {
	static final DeviceKeys keys = new DeviceKeys();
}
