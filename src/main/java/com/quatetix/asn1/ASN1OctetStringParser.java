/*
 * Parser for an octet string whose content is read through the InputStream that getOctetStream
 * returns.
 */
package com.quatetix.asn1;

import java.io.InputStream;

public abstract interface ASN1OctetStringParser
  extends DEREncodable
{
  public abstract InputStream getOctetStream();
}
