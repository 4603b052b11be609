/*
 * Holds a fixed multi-line banner text; main prints it to standard output and getVersion returns
 * the same string, so both always show identical text.
 */
package com.quatetix;

public class cryptoVersion {

    /**
     * The box-drawn lines are only returned or printed, never parsed, so editing their wording
     * changes nothing but the displayed banner.
     */
    final static String VERSION = "/**************************************\n" +
            " *         crypto v5 info             *\n" +
            " *                                    *\n" +
            " *  by     : dev                      *\n" +
            " *  time   : 2015-12-15               *\n" +
            " *  version: v5.0.0                   *\n" +
            " *  company: quatetix                   *\n" +
            " *  info   :在原crypto v3 singlekey版本*\n"+
            " *          上修改，可以自动加载底层密码卡*\n" +
            " *          库，也可以根据指定目录加载       *\n" +
            " *                                    *\n" +
            " **************************************/";

    public static void main(String[] args) {
        System.out.println(VERSION);
    }

    public static String getVersion() {
        return VERSION;
    }
}
