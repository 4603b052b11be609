/*
 * Contract for objects that expose their value as a Java String.
 */
package com.quatetix.asn1;

public abstract interface DERString {
    public String getString();	
}
