/*
 * Tagged-object parser exposing its tag number and a content parser chosen by tag and
 * explicitness.
 */
package com.quatetix.asn1;

import java.io.IOException;

public abstract interface ASN1TaggedObjectParser
  extends DEREncodable
{
  public abstract int getTagNo();
  
  public abstract DEREncodable getObjectParser(int tag, boolean isExplicit)
    throws IOException;
}
