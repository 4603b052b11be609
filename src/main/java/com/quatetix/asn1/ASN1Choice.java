/*
 * Empty marker interface; implementing it adds no methods to a type.
 */
package com.quatetix.asn1;

public abstract interface ASN1Choice {}
