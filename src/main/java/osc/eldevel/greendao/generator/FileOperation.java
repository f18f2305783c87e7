/*
 * Reads or writes a whole file as text through java.nio Files, rethrowing any IOException as an
 * UncheckedIOException that names the path, so callers need no throws clause.
 */
package osc.eldevel.greendao.generator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileOperation {

    public static String read(String path) {
        try {
            return Files.readString(Path.of(path));
        } catch (IOException e) {
            throw new UncheckedIOException("can not read " + path, e);
        }
    }

    public static void write(String path, String content) {
        try {
            Files.writeString(Path.of(path), content);
        } catch (IOException e) {
            throw new UncheckedIOException("can not write " + path, e);
        }
    }
}
