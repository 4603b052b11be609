/*
 * Adds nothing to Bouncy Castle's DEREncodableVector, so it behaves exactly as its parent.
 */
package com.quatetix.asn1;

import org.bouncycastle.asn1.DEREncodableVector;

public class ASN1EncodableVector
  extends DEREncodableVector
{
}
