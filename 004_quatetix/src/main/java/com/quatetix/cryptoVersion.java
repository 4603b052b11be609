package com.quatetix;

public class cryptoVersion {
    final static String VERSION = "/**************************************\n" + " *  crypto v3  (SingleKey-1-1) info   *\n" + "                                      *\n" + " *  by     : alex.carter               *\n" + " *  time   : 2019-07-16               *\n" + " *  version: v3.1.23                  *\n" + " *  company: acmeco                   *\n" + " *                                    *\n" + " **************************************/";

    public static void main(String args[]) {
        System.out.println(VERSION);
    }

    public static String getVersion() {
        return VERSION;
    }
}
