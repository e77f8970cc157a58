// Stand-in name for kotlin.io.FilesKt as the shrunk build calls it; each member hands on to the real one (UTF-8 text).
package W;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class l_2 {
    private l_2() {}

    public static byte[] V(File file) { return FilesKt.readBytes(file); }

    public static void Y(File file, byte[] bytes) { FilesKt.writeBytes(file, bytes); }

    public static String X(File file) { return FilesKt.readText(file, Charsets.UTF_8); }

    public static void Z(File file, String text) { FilesKt.writeText(file, text, Charsets.UTF_8); }

    public static List<String> W(File file) { return FilesKt.readLines(file, Charsets.UTF_8); }

    public static File T(File source, File target) { return FilesKt.copyTo(source, target, false, 8192); }

    public static boolean U(File file) { return FilesKt.deleteRecursively(file); }
}
