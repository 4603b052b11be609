package com.quatetix.asn1;

import java.io.InputStream;

public class ASN1ObjectParser
{
  ASN1StreamParser _aIn;
  
  protected ASN1ObjectParser(int baseTag, int tagNr, InputStream contentStream)
  {
    this._aIn = new ASN1StreamParser(contentStream);
  }
}
