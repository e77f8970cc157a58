/*
 * Static helpers here share no state: a binary search over a newline-separated rule table, SHA-1
 * and SHA-256 digests joined into strings, length-prefixed protocol-name encoding, byte-string
 * builders, emoji-aware deletion around a collapsed cursor, and origin and Content-Range checks.
 * The update path runs parseVerifiedPayload, which checks an ECDSA signature over the decoded
 * payload and only then hands those same bytes to parseManifest, which enforces build, path, size
 * and hash limits before building a BuildManifest. Instances hold only the kind chosen at
 * construction, and each interface callback switches on it to pick its behavior.
 */
package helpers;

import profile.ProfileResultListener;

import collections.ListSizes;

import util.Checks;
import kotlin.text.Regex;

import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiSpan;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.text.Charsets;
import text.StringUtils;
import text.TextUtils;

import okhttp3.Protocol;
import okhttp3.internal.Util;

import menu.MenuBuilder;
import menu.MenuCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okio.Buffer;
import buffers.ByteString;

import app.buffer.BufferHelpers;

import update.BuildManifest;
import app.web.ResponseInfo;
import app.web.StringMapper;
import app.web.UpdateManager;


import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import loader.LoaderModel;

public class WebVerifyUtils implements ViewModelProvider.Factory, ProfileResultListener, MenuCallback {
    public static WebVerifyUtils instance;
    /**
     * Fixed at construction and read by every callback: 3 makes create return a LoaderModel, 4
     * silences onResult and onDiagnostic, and any other value takes the default branches.
     */
    public final int kind;

    public WebVerifyUtils(int kind) {
        this.kind = kind;
    }

    /**
     * Binary-searches the newline-separated rules in {@code labels} for the one matching
     * {@code domain} starting at {@code labelIndex}; returns the matched rule or null.
     */
    public static final String findRule(byte[] labels, byte[][] domain, int labelIndex) {
        // Searches the whole table. Labels must hold rules sorted bytewise, each followed by a
        // newline (10), including the last, or the end-of-line scan below runs past the array; an
        // empty table returns null at once.
        int high = labels.length;
        int low = 0;
        while (low < high) {
            int mid;
            // Move back to the start of the line containing the midpoint.
            for (mid = (low + high) / 2; mid > -1 && labels[mid] != 10; mid--) {}
            // When the backward scan reaches -1 there was no earlier newline, so the line starts
            // at offset 0.
            int start = mid + 1;
            int endOffset = 1;
            int end;
            // Starts at offset 1 because each rule holds at least one byte; end lands on the
            // terminating newline, so publicSuffixLength excludes it.
            while (true) {
                end = start + endOffset;
                if (labels[end] == 10) {
                    break;
                }
                endOffset++;
            }
            int publicSuffixLength = end - start;
            int currentLabel = labelIndex;
            // Labels are compared as if joined with dots: after a label ends, expectDot makes the
            // next domain byte a '.' (46) instead of a stored byte.
            int expectDot = 0;
            int currentByte = 0;
            int suffixByte = 0;
            int compareResult;
            while (true) {
                int domainByte;
                if (expectDot != 0) {
                    domainByte = 46;
                    expectDot = 0;
                } else {
                    byte value = domain[currentLabel][currentByte];
                    byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
                    // Both sides are masked with 0xff so bytes compare as unsigned values,
                    // matching a bytewise sort of the table.
                    domainByte = value & 0xff;
                }
                byte value = labels[start + suffixByte];
                byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
                compareResult = domainByte - (value & 0xff);
                if (compareResult != 0) {
                    break;
                }
                suffixByte++;
                currentByte++;
                // Stop when the rule is consumed or when the last domain label is consumed;
                // otherwise move on to the next label.
                if (suffixByte == publicSuffixLength) {
                    break;
                }
                if (domain[currentLabel].length != currentByte) {
                    continue;
                }
                if (currentLabel == domain.length - 1) {
                    break;
                }
                currentLabel++;
                expectDot = 1;
                // Set to -1 because the dot comparison is followed by the increments above, so the
                // next comparison reads byte 0 of the new label.
                currentByte = -1;
            }
            // A negative difference means the domain sorts before this line, so the search falls
            // through to high = mid; a positive one moves low past this line's newline.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = end + 1;
                    continue;
                }
                // The compared bytes are equal, so remaining lengths decide. For rule co.uk and
                // domain labels {co, uk} from index 0, every byte matches, both remainders are 0
                // and the rule text is returned; a longer domain sorts after the rule and a
                // shorter one before it.
                int suffixRemaining = publicSuffixLength - suffixByte;
                int domainRemaining = domain[currentLabel].length - currentByte;
                int labelCount = domain.length;
                for (int i = currentLabel + 1; i < labelCount; i++) {
                    domainRemaining += domain[i].length;
                }
                if (domainRemaining >= suffixRemaining) {
                    if (domainRemaining <= suffixRemaining) {
                        Charset charset = StandardCharsets.UTF_8;
                        Checks.checkNotNullValue(charset, "UTF_8");
                        return new String(labels, start, publicSuffixLength, charset);
                    }
                    low = end + 1;
                    continue;
                }
            }
            high = mid;
        }
        return null;
    }

    /**
     * Encodes value as UTF-8, digests it with SHA-1 and joins the 20 digest bytes with empty
     * separator, prefix and suffix and no limit (-1), each byte rendered through StringMapper(10).
     */
    public static final String sha1Hex(String value) throws IOException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA-1");
        byte[] bytes = value.getBytes(Charsets.UTF_8);
        Checks.checkNotNullValue(bytes, "getBytes(...)");
        byte[] digest = instance.digest(bytes);
        Checks.checkNotNullValue(digest, "digest(...)");
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", new StringMapper(10));
    }

    /**
     * Returns the toString names of protocols in their original order, dropping every HTTP_1_0; an
     * empty list yields an empty list.
     */
    public static ArrayList toProtocolNames(List protocols) {
        Checks.checkParameter(protocols, "protocols");
        ArrayList filtered = new ArrayList<>();
        Iterator iterator = protocols.iterator();
        while (iterator.hasNext()) {
            Object protocol = iterator.next();
            if ((Protocol) protocol != Protocol.HTTP_1_0) {
                filtered.add(protocol);
            }
        }
        ArrayList names = new ArrayList<>(ListSizes.sizeOrDefault(filtered));
        for (Protocol protocol : (ArrayList<Protocol>) filtered) {
            names.add(protocol.toString());
        }
        return names;
    }

    /**
     * Writes each name from toProtocolNames as a one-byte length followed by its UTF-8 text, the
     * length-prefixed list form TLS ALPN uses; HTTP_1_1 then HTTP_2 give 8, "http/1.1", 2, "h2".
     */
    public static byte[] encodeProtocols(List protocols) {
        Checks.checkParameter(protocols, "protocols");
        Buffer buffer = new Buffer();
        Iterator it = toProtocolNames(protocols).iterator();
        while (it.hasNext()) {
            String protocol = (String) it.next();
            // The prefix counts chars, so it equals the written byte count only for ASCII names
            // shorter than 256 chars.
            buffer.writeByte(protocol.length());
            buffer.writeUtf8(protocol);
        }
        return buffer.readByteArray();
    }

    /**
     * Odd-length input throws IllegalArgumentException; otherwise each pair of characters becomes
     * one byte, the first character's hexDigitValue shifted left four bits plus the second's. An
     * empty string yields an empty ByteString.
     */
    public static ByteString decodeHex(String hexToBytes) {
        if (hexToBytes.length() % 2 != 0) {
            throw new IllegalArgumentException("Unexpected hex string: ".concat(hexToBytes).toString());
        }
        byte[] result = new byte[(hexToBytes.length() / 2)];
        int i = 0;
        int lastIndex = result.length;
        while (i < lastIndex) {
            int i2 = i * 2;
            int high = BufferHelpers.hexDigitValue(hexToBytes.charAt(i2)) << 4;
            result[i] = (byte) (BufferHelpers.hexDigitValue(hexToBytes.charAt(i2 + 1)) + high);
            i++;
        }
        return new ByteString(result);
    }

    /**
     * Builds a ByteString from the UTF-8 bytes and stores the source string in its utf8 field, so
     * both forms sit on the same object.
     */
    public static ByteString toByteString(String encode) {
        Checks.checkParameter(encode, "<this>");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = encode.getBytes(charset);
        Checks.checkNotNullValue(bytes, "this as java.lang.String).getBytes(charset)");
        ByteString byteString = new ByteString(bytes);
        byteString.utf8 = encode;
        return byteString;
    }

    /**
     * Deletes text around a collapsed cursor only when the range touches an EmojiSpan, widening
     * the range to cover each overlapping span whole and returning true. A null editable, negative
     * lengths, no selection, a non-empty selection or no emoji in range all return false and
     * delete nothing.
     */
    public static boolean handleDeleteSurroundingText(InputConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1) {
            return false;
        }
        if (selectionStart != selectionEnd) {
            return false;
        }
        // In code-point mode a surrogate pair counts as one unit and a malformed pair makes the
        // method return false. For "a", U+1F600, "b" with the cursor at 3, beforeLength 1 steps
        // over the low surrogate at 2 and the high one at 1, leaving selectionStart at 1.
        if (inCodePoints) {
            // Step back over beforeLength code points; -1 marks an unpaired surrogate.
            int remainingBefore = Math.max(beforeLength, 0);
            int textLength = editable.length();
            backward: {
                if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                    invalidBefore: while (true) {
                        boolean pendingHigh = false;
                        while (true) {
                            if (remainingBefore == 0) {
                                break backward;
                            }
                            // Running off the start of the text is an error only while half a pair
                            // is pending; otherwise the range is clamped to 0.
                            if (--selectionStart < 0) {
                                if (pendingHigh) {
                                    break invalidBefore;
                                }
                                selectionStart = 0;
                                break backward;
                            }
                            char charAt = editable.charAt(selectionStart);
                            if (pendingHigh) {
                                if (!Character.isHighSurrogate(charAt)) {
                                    break invalidBefore;
                                }
                                remainingBefore--;
                                break;
                            }
                            if (!Character.isSurrogate(charAt)) {
                                remainingBefore--;
                                continue;
                            }
                            if (Character.isHighSurrogate(charAt)) {
                                // A high surrogate met with no low half already passed is
                                // unpaired, so the range is rejected.
                                break invalidBefore;
                            }
                            pendingHigh = true;
                        }
                    }
                }
                selectionStart = -1;
            }
            // Step forward over afterLength code points; -1 marks an unpaired surrogate.
            int remainingAfter = Math.max(afterLength, 0);
            textLength = editable.length();
            // Reaching the text end with no half pair pending leaves newEnd at textLength,
            // clamping the range there.
            int newEnd = textLength;
            forward: {
                if (selectionEnd >= 0 && textLength >= selectionEnd && remainingAfter >= 0) {
                    invalidAfter: while (true) {
                        boolean pendingLow = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                newEnd = selectionEnd;
                                break forward;
                            }
                            if (selectionEnd >= textLength) {
                                if (pendingLow) {
                                    break invalidAfter;
                                }
                                break forward;
                            }
                            char charAt = editable.charAt(selectionEnd);
                            if (pendingLow) {
                                if (!Character.isLowSurrogate(charAt)) {
                                    break invalidAfter;
                                }
                                remainingAfter--;
                                selectionEnd++;
                                break;
                            }
                            if (!Character.isSurrogate(charAt)) {
                                remainingAfter--;
                                selectionEnd++;
                                continue;
                            }
                            if (Character.isLowSurrogate(charAt)) {
                                break invalidAfter;
                            }
                            // A high surrogate is consumed first; the next char must be its low
                            // half before the code point is counted.
                            selectionEnd++;
                            pendingLow = true;
                        }
                    }
                }
                newEnd = -1;
            }
            if (selectionStart == -1 || newEnd == -1) {
                return false;
            }
            selectionEnd = newEnd;
        } else {
            // Code-unit mode just clamps the range to 0 and the text length, with no surrogate
            // checks.
            selectionStart = Math.max(selectionStart - beforeLength, 0);
            selectionEnd = Math.min(selectionEnd + afterLength, editable.length());
        }
        // Only spans intersecting the computed range are considered; their bounds then widen the
        // range so no emoji is cut in half.
        EmojiSpan[] emojiSpans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
        if (emojiSpans == null || emojiSpans.length <= 0) {
            return false;
        }
        for (EmojiSpan spanned : emojiSpans) {
            int spanStart = editable.getSpanStart(spanned);
            int spanEnd = editable.getSpanEnd(spanned);
            selectionStart = Math.min(spanStart, selectionStart);
            selectionEnd = Math.max(spanEnd, selectionEnd);
        }
        int deleteBeforeLength = Math.max(selectionStart, 0);
        int deleteAfterLength = Math.min(selectionEnd, editable.length());
        // The batch edit groups the single delete so the editor sees it as one change.
        connection.beginBatchEdit();
        editable.delete(deleteBeforeLength, deleteAfterLength);
        connection.endBatchEdit();
        return true;
    }

    /**
     * True only when the java.vm.name system property is exactly Dalvik; any other or missing
     * value gives false.
     */
    public static boolean isDalvikVm() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    private final void ignoreDiagnostic() {}

    private final void ignoreResult(int code, Serializable data) {}

    public android.content.pm.Signature[] getSigningSignatures(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        // Flag 64 is PackageManager.GET_SIGNATURES, so the returned PackageInfo carries the
        // package's signatures; an unknown package throws NameNotFoundException.
        return pm.getPackageInfo(packageName, 64).signatures;
    }

    public static boolean isTrustedOrigin(String origin, boolean allowHttpLoopback) {
        Checks.checkParameter(origin, "origin");
        URI uri;
        try {
            uri = new URI(origin);
        } catch (Exception e) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        String lowerCase = scheme.toLowerCase(Locale.ROOT);
        Checks.checkNotNullValue(lowerCase, "toLowerCase(...)");
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String lowerCase2 = host.toLowerCase(Locale.ROOT);
        Checks.checkNotNullValue(lowerCase2, "toLowerCase(...)");
        String path = uri.getRawPath();
        if (path == null) {
            path = "";
        }
        if (path.length() <= 0 || Checks.areEqual(uri.getRawPath(), "/")) {
            if (uri.getRawQuery() == null && uri.getRawUserInfo() == null) {
                if (lowerCase.equals("https")) {
                    return true;
                }
                return allowHttpLoopback && lowerCase.equals("http") && (lowerCase2.equals("localhost") || lowerCase2.equals("127.0.0.1"));
            }
            return false;
        }
        return false;
    }

    public static Pair<Long, Long> parseContentRange(String contentRange) {
        String str = contentRange;
        Pattern compile = Pattern.compile("^\\s*bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)\\s*$");
        Checks.checkNotNullValue(compile, "compile(...)");
        if (str == null) {
            return null;
        }
        Matcher matcher = compile.matcher(str);
        Checks.checkNotNullValue(matcher, "matcher(...)");
        MatchResult match = null;
        if (matcher.find(0)) {
            match = matcher.toMatchResult();
        }
        MatchResult matchResult = match;
        if (matchResult == null) {
            return null;
        }
        Long startStr = StringsKt.toLongOrNull(matchResult.group(1));
        if (startStr == null) {
            return null;
        }
        long start = startStr.longValue();
        if (Checks.areEqual(matchResult.group(3), "*")) {
            return new Pair<>(Long.valueOf(start), -1L);
        }
        Long endStr = StringsKt.toLongOrNull(matchResult.group(3));
        if (endStr == null) {
            return null;
        }
        return new Pair<>(Long.valueOf(start), endStr.longValue());
    }

    /**
     * Expects a UTF-8 JSON envelope with base64 payload and sig fields and v equal to 1. The
     * payload is parsed only after a SHA256withECDSA check against the embedded EC public key
     * succeeds; a decoding, JSON or parsing failure, a wrong version or a failed check all return
     * null.
     */
    public static BuildManifest parseVerifiedPayload(byte[] envelopeBytes) {
        Regex pathCompanion = UpdateManager.BUILD_ID_PATTERN;
        try {
            JSONObject envelope = new JSONObject(new String(envelopeBytes, Charsets.UTF_8));
            byte[] payload = Base64.getDecoder().decode(envelope.getString("payload"));
            byte[] signature = Base64.getDecoder().decode(envelope.getString("sig"));
            boolean valid = false;
            // Decoding runs before this check, so a missing or malformed payload or sig already
            // ended in null through the outer catch.
            if (envelope.optInt("v") != 1) {
                return null;
            }
            Checks.checkNotNull(payload);
            Checks.checkNotNull(signature);
            try {
                PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAErnrz2FWAJdg5EtEp8PWHLfHg+SHJ5Pz5oY82V7YR5He+j6WfwYzqO++GlG5fAxKojgHDmAtErJf7DDd0U+6hkw==")));
                Signature verifier = Signature.getInstance("SHA256withECDSA");
                verifier.initVerify(pub);
                verifier.update(payload);
                valid = verifier.verify(signature);
            } catch (Exception e) {
            }
            if (valid) {
                return parseManifest(payload);
            }
            return null;
        } catch (Exception e2) {
            return null;
        }
    }

    public static BuildManifest parseManifest(byte[] payloadBytes) throws JSONException {
        JSONObject json = new JSONObject(new String(payloadBytes, Charsets.UTF_8));
        // Returns null unless format is 1 and build matches BUILD_ID_PATTERN.
        if (json.optInt("format") != 1) {
            return null;
        }
        String build = json.optString("build");
        Regex pathCompanion = UpdateManager.BUILD_ID_PATTERN;
        Checks.checkNotNull(build);
        if (!pathCompanion.matches(build)) {
            return null;
        }
        JSONArray filesArr = json.getJSONArray("files");
        int maxFiles = filesArr.length();
        // Between 1 and 400 file entries are allowed.
        if (1 > maxFiles || maxFiles >= 401) {
            return null;
        }
        ArrayList<ResponseInfo> files = new ArrayList<>();
        HashSet<String> seenPaths = new HashSet<>();
        long total = 0;
        for (int i = 0; i < filesArr.length(); i++) {
            JSONObject obj = filesArr.getJSONObject(i);
            String path2 = obj.getString("path");
            long fileSize = obj.getLong("size");
            String sha256 = obj.getString("sha256");
            Checks.checkNotNull(path2);
            // Each path splits on '/' into 1 to 4 segments, each matching FILE_NAME_PATTERN and
            // not equal to "..".
            List segs = StringUtils.split(path2, new char[]{'/'});
            int segsSize = segs.size();
            if (1 > segsSize || segsSize >= 5) {
                return null;
            }
            if (!segs.isEmpty()) {
                for (String segment : (List<String>) segs) {
                    if (UpdateManager.FILE_NAME_PATTERN.matches(segment) && !Checks.areEqual(segment, "..")) {
                        continue;
                    }
                    return null;
                }
            }
            // A repeated path rejects the whole manifest.
            if (!seenPaths.add(path2)) {
                return null;
            }
            Regex sha256Pat = UpdateManager.SHA256_PATTERN;
            Checks.checkNotNull(sha256);
            // Each size must lie between 0 and 50331648 bytes (48 MiB), and sha256 must match
            // SHA256_PATTERN.
            if (!sha256Pat.matches(sha256) || fileSize < 0 || fileSize > 50331648) {
                return null;
            }
            // With at most 400 entries of at most 48 MiB each, this long total cannot overflow.
            total += fileSize;
            files.add(new ResponseInfo(fileSize, path2, sha256));
        }
        // Sizes must sum to at most 100663296 bytes (96 MiB), and one path must be exactly
        // index.html, at the top level.
        if (total > 100663296 || !seenPaths.contains("index.html")) {
            return null;
        }
        JSONObject storeUrl = json.optJSONObject("storeUrl");
        String storeUrlStr = null;
        if (storeUrl != null) {
            storeUrlStr = storeUrl.optString("android");
        }
        String storeUrlStr2 = storeUrlStr == null ? "" : storeUrlStr;
        JSONObject minShell = json.optJSONObject("minShell");
        int minAndroid = minShell != null ? minShell.optInt("android", 0) : 0;
        return new BuildManifest(build, minAndroid, TextUtils.startsWith(storeUrlStr2, "https://", false) ? storeUrlStr2 : "", files);
    }

    /**
     * Streams the file in 64 KiB chunks into a SHA-256 digest and joins the 32 digest bytes
     * through StringMapper(8). The stream is closed on both paths: after a read error,
     * closeFinally runs before the throwable propagates.
     */
    public static String sha256File(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(inputStream, th);
            }
        }
        CloseableKt.closeFinally(inputStream, null);
        byte[] hash = digest.digest();
        Checks.checkNotNullValue(hash, "digest(...)");
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", new StringMapper(8));
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
        // Every kind takes the default branch, so closing a menu does nothing.
        switch (this.kind) {
            default:
                return;
        }
    }

    @Override
    public ViewModel create(Class cls) {
        // Kind 3 yields a LoaderModel and every other kind a FragmentManagerViewModel built with
        // true; the requested class is not consulted.
        switch (this.kind) {
            case 3:
                return new LoaderModel();
            default:
                return new FragmentManagerViewModel(true);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        // Every kind reports false here.
        switch (this.kind) {
            default:
                return false;
        }
    }

    @Override
    public void onResult(int i, Serializable serializable) {
        // Kind 4 drops results. Otherwise the code maps to its RESULT_ name, with 9 and unknown
        // codes logging an empty message. Codes 6 to 8 log at error level with serializable cast
        // to Throwable, so callers must pass a Throwable or null for them; the rest log at debug.
        switch (this.kind) {
            case 4:
                return;
            default:
                String result = "";
                switch (i) {
                    case 1:
                        result = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        result = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        result = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        result = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        result = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        result = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        result = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        result = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        result = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        result = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                if (i == 6 || i == 7 || i == 8) {
                    Log.e("ProfileInstaller", result, (Throwable) serializable);
                    return;
                } else {
                    Log.d("ProfileInstaller", result);
                    return;
                }
        }
    }

    public boolean isSupported(CharSequence charSequence) {
        // Every kind reports false, whatever the text.
        switch (this.kind) {
            default:
                return false;
        }
    }

    @Override
    public void onDiagnostic() {
        // Kind 4 stays silent; other kinds log this callback's single diagnostic at debug level.
        switch (this.kind) {
            case 4:
                return;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                return;
        }
    }
}
