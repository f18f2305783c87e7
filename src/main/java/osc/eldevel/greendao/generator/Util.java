/*
 * Creates a directory and any missing parents, only when it does not yet exist.
 */
package osc.eldevel.greendao.generator;

import java.io.File;

public class Util {

    public static void mkdirsIfNeed(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
