/*
 * Command-line entry point that routes files to code generators by file extension. main needs a
 * source path and an output directory, plus an optional template library directory. With fewer
 * than two arguments it logs and throws IllegalArgumentException. It turns on the global debug
 * flag and creates the output directory. It then passes either the single source file, or each
 * regular file directly inside the source directory, to postGen. postGen sends .db files to
 * DatabaseGenerator and .event files to RxEventGenerator.
 */
package osc.eldevel.greendao.generator;

import com.eldevel.generator.debug.Debuger;
import com.eldevel.generator.utils.Log;

import java.io.File;

public class ArbitraryGenEntrance {

    private static final String TAG = "CodeGen.ArbitraryGenEntrance";

    private static final String DB_SUFFIX = ".db";
    private static final String EVENT_SUFFIX = ".event";

    public static void main(String[] args) throws Exception {

        Log.i(TAG, "\n\n\n\n\n\n\n\n\n\n\n\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>begin>>>>>>>>>>>>>>>>>>>>>>>>\n\n\n\n\n\n\n\n\n\n");

        if (args != null && args.length >= 2) {
            Debuger.debug = true;
            final String src = args[0];
            final String outputDir = args[1];
            // the template library is only needed for event files
            final String templateLib = args.length > 2 ? args[2] : null;

            Log.i(TAG, "src : %s, outputDir : %s",  src, outputDir);

            File srcFile = new File(src);

            // A missing source only logs and returns, so nothing is generated and the caller sees
            // no error.
            if (!srcFile.exists()) {
                Log.i(TAG, "input dir do not exist.");
                return;
            }

            // 先创建存放生成的java文件的目录
            Util.mkdirsIfNeed(new File(outputDir));

            // Subdirectories are not descended into; only regular files at the top level are
            // processed.
            if (!srcFile.isFile()) {
                File[] subFiles = srcFile.listFiles();
                for (int i = 0; i < subFiles.length; i++) {
                    File subFile = subFiles[i];
                    if (subFile.isFile()) {
                        postGen(subFile, src, outputDir, templateLib);
                    }
                }
            } else {
                postGen(srcFile, src, outputDir, templateLib);
            }

            Log.i(TAG, "\n\n\n\n\n\n\n\n\n\n\n\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>end>>>>>>>>>>>>>>>>>>>>>>>>\n\n\n\n\n\n\n\n\n\n");

        } else {
            Log.i(TAG, "args is null or length < 2");
            throw new IllegalArgumentException("args is null or length < 2");
        }

    }

    private static void postGen(File inputFile, String inputDir, String outputDir, String templateLib) {

        final String name = inputFile.getName();

        Log.i(TAG, "postGen, file name : %s", name);

        // Matching uses the name suffix alone. For example, 'user.db' goes to DatabaseGenerator,
        // while 'notes.txt' matches neither branch and is ignored.
        if (name.endsWith(DB_SUFFIX)) {
            DatabaseGenerator.doGen(inputFile.getAbsolutePath(), outputDir);
        } else if (name.endsWith(EVENT_SUFFIX)) {
            RxEventGenerator.doGen(inputFile.getAbsolutePath(), outputDir, templateLib);
        }
    }

}
