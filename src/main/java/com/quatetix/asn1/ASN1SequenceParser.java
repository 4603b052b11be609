/*
 * Parser whose readObject returns a DER-encodable element and may throw IOException.
 */
package com.quatetix.asn1;

import java.io.IOException;

public abstract interface ASN1SequenceParser
  extends DEREncodable
{
  public abstract DEREncodable readObject()
    throws IOException;
}
