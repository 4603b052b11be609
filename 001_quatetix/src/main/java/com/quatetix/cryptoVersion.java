package com.quatetix;

public class cryptoVersion{
	static final String VERSION = "/**************************************\n" + 
							" *  crypto v3  (SingleKey-1-1) info   *\n" + 
							"                                      *\n" + 
							" *  by     : exampledev               *\n" + 
							" *  time   : 2017-11-13               *\n" + 
							" *  version: v3.1.22                  *\n" + 
							" *  company: acmeco                   *\n" + 
							" *                                    *\n" + 
							" **************************************/";
	public static void main(String[] args) {
		System.out.println(VERSION);
	}
	public static String getVersion() {
		return VERSION;
	}
}
