/*
 * Finds where a class was loaded from through its protection domain's code source, and falls back
 * to the working directory if that lookup throws. It reports that location's parent directory and
 * file name.
 */
package com.quatetix.util;

import java.io.File;

/**
 * 类所在的JAR包（或类目录）的位置
 */
public class JarUtil {
    private File location;

    public JarUtil(Class<?> clazz) {
        try {
            // toURI turns escapes such as %20 back into characters. Any exception, including a
            // null code source, selects user.dir instead.
            location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            location = new File(System.getProperty("user.dir"));
        }
    }

    /**
     * @return JAR包（或类目录）所在目录
     */
    public String getJarPath() {
        // For a jar at /opt/app/lib/x.jar this returns /opt/app/lib; for a classes directory it
        // returns that directory's parent.
        return location.getAbsoluteFile().getParent();
    }

    /**
     * @return JAR包文件名
     */
    public String getJarName() {
        // After the fallback this is the working directory's own name rather than a jar name.
        return location.getName();
    }
}
