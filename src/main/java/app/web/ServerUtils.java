/*
 * Holds the default server endpoints and two helpers. One computes a SHA-256 digest of a file by
 * streaming it. The other pulls the first string value for a given key out of raw JSON text with a
 * regular expression and then undoes its backslash escapes.
 */
package app.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.ArraysKt;

public abstract class ServerUtils {
    public static final ServerEndpoints DEFAULT_ENDPOINTS =
            new ServerEndpoints(
                    "https://game.example",
                    "wss://game.example/gs");

    public static String sha256Of(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream inputStream = new FileInputStream(file);
        // The stream is closed by try-with-resources even if a read throws.
        try (FileInputStream fileInput = inputStream) {
            byte[] buffer = new byte[65536];
            int bytesRead;

            // read returns -1 only at end of stream, so reads are fed to the digest 64 KiB at a
            // time until then.
            while ((bytesRead = fileInput.read(buffer)) >= 0) {
                digest.update(buffer, 0, bytesRead);
            }
        }

        byte[] hash = digest.digest();
        // Joins the digest bytes with no separator, prefix or postfix; a limit of -1 means no
        // truncation, and each byte is mapped by StringMapper.
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", new StringMapper(7));
    }

    public static String extractJsonString(String json, String key) {
        // Quoting the key makes regex characters in it literal, so a key like "a.b" matches only
        // that exact text.
        String escapedKey = Pattern.quote(key);
        // The capture takes escaped pairs or any character but a quote or backslash, so an escaped
        // quote does not end the value. The first such key anywhere in the text wins, at any
        // nesting depth, and a non-string value returns null.
        String regex = "\"" + escapedKey + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(json);

        MatchResult result;
        if (!matcher.find(0)) result = null;
        else result = matcher.toMatchResult();
        if (result == null) {
            return null;
        }

        String raw = result.group(1);
        StringBuilder out = new StringBuilder(raw.length());
        int i = 0;
        while (i < raw.length()) {
            char c = raw.charAt(i);
            // A lone backslash at the very end has nothing after it to escape, so it is copied as
            // is.
            if (c != '\\' || i + 1 >= raw.length()) {
                out.append(c);
                i++;
                continue;
            }
            char escaped = raw.charAt(i + 1);

            char replacement;
            switch (escaped) {
                case '"':
                case '/':
                case '\\':
                    replacement = escaped;
                    break;
                case 'n':
                    replacement = '\n';
                    break;
                case 'r':
                    replacement = '\r';
                    break;
                case 't':
                    replacement = '\t';
                    break;
                case 'b':
                    replacement = '\b';
                    break;
                case 'f':
                    replacement = '\f';
                    break;
                case 'u':
                    // A u escape names one UTF-16 unit by four hex digits; without them the letter is kept.
                    if (i + 6 <= raw.length() && raw.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                        out.append((char) Integer.parseInt(raw.substring(i + 2, i + 6), 16));
                        i += 6;
                        continue;
                    }
                    replacement = escaped;
                    break;
                default:
                    // Unknown escapes keep only the letter, so \x becomes x.
                    replacement = escaped;
                    break;
            }
            out.append(replacement);

            // Skips the backslash and the escaped character together.
            i += 2;
        }


        String result_1 = out.toString();
        return result_1;
    }
}
