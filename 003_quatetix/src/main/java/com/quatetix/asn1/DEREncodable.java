package com.quatetix.asn1;

public abstract interface DEREncodable
{
  public abstract DERObject getDERObject();
}
