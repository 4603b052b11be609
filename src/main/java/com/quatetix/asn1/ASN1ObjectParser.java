/*
 * Holds a Bouncy Castle ASN1StreamParser over a content stream; only subclasses or code in this
 * package can construct it.
 */
package com.quatetix.asn1;

import java.io.InputStream;

import org.bouncycastle.asn1.ASN1StreamParser;

public class ASN1ObjectParser
{
  ASN1StreamParser _aIn;
  
  protected ASN1ObjectParser(int baseTag, int tagNr, InputStream contentStream)
  {
    this._aIn = new ASN1StreamParser(contentStream);
  }
}
