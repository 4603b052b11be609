/*
 * Passes a tag number and element vector straight to Bouncy Castle's DERApplicationSpecific and
 * adds no behaviour of its own.
 */
package com.quatetix.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERApplicationSpecific;

public class BERApplicationSpecific
  extends DERApplicationSpecific
{
  public BERApplicationSpecific(int tagNo, ASN1EncodableVector vec)
  {
    super(tagNo, vec);
  }
}
