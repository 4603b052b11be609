package com.quatetix.asn1;

public class ASN1EncodableVector
  extends DEREncodableVector
{
}
