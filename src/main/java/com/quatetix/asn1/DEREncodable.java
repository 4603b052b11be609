/*
 * Contract for objects that can supply a Bouncy Castle DERObject for encoding.
 */
package com.quatetix.asn1;

import org.bouncycastle.asn1.DERObject;

public abstract interface DEREncodable
{
  public abstract DERObject getDERObject();
}
