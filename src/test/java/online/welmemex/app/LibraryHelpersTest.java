package online.welmemex.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import androidx.customview.view.AbsSavedState;
import androidx.emoji2.text.TypefaceEmojiRasterizer;
import androidx.emoji2.text.TypefaceEmojiSpan;
import app.buffer.BufferHelpers;
import app.buffer.LineReader;
import app.platform.SdkVersionKt;
import helpers.WebVerifyUtils;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import okhttp3.Protocol;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import state.StateCreator;
import widget.SavedState;

// Issue 11: library helpers kept from the shrunk build compute real results (job J11).
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
    @Test
    public void protocolHexAndByteHelpers() throws Exception {
        assertArrayEquals("\u0002h2\u0008http/1.1".getBytes(UTF_8),
                WebVerifyUtils.encodeProtocols(List.of(Protocol.HTTP_2, Protocol.HTTP_1_1, Protocol.HTTP_1_0)));
        assertArrayEquals(new byte[]{0x1f, 0x0a}, WebVerifyUtils.decodeHex("1f0a").toByteArray());
        assertThrows(IllegalArgumentException.class, () -> WebVerifyUtils.decodeHex("1f0"));
        String text = "h\u00e9";
        okio.ByteString bytes = WebVerifyUtils.toByteString(text);
        assertSame(text, bytes.utf8());
        assertArrayEquals(text.getBytes(UTF_8), bytes.toByteArray());

        assertEquals(12, BufferHelpers.hexDigitValue('C'));
        assertEquals(15, BufferHelpers.hexDigitValue('F'));
        assertEquals(9, BufferHelpers.hexDigitValue('9'));
        assertThrows(IllegalArgumentException.class, () -> BufferHelpers.hexDigitValue('g'));
        u0.t_2 segments = new u0.t_2(new byte[3][], new int[]{10, 20, 30, 0, 0, 0});
        assertEquals(0, BufferHelpers.segmentIndexOf(segments, 9));
        assertEquals(1, BufferHelpers.segmentIndexOf(segments, 10));
        assertEquals(2, BufferHelpers.segmentIndexOf(segments, 29));

        Buffer buffer = new Buffer().writeUtf8("ab\r\ncd\n\nx");
        assertEquals("ab", LineReader.readLine(buffer, buffer.indexOf((byte) '\n')));
        assertEquals("cd", LineReader.readLine(buffer, buffer.indexOf((byte) '\n')));
        assertEquals("", LineReader.readLine(buffer, buffer.indexOf((byte) '\n')));
        assertEquals("x", buffer.readUtf8());
    }

    @Test
    public void findRuleSearchesTheSortedRules() {
        byte[] rules = "co.uk\ncom\nuk\n".getBytes(UTF_8);
        byte[][] domain = {"a".getBytes(UTF_8), "co".getBytes(UTF_8), "uk".getBytes(UTF_8)};
        assertEquals("co.uk", WebVerifyUtils.findRule(rules, domain, 1));
        assertEquals("uk", WebVerifyUtils.findRule(rules, domain, 2));
        assertEquals("com", WebVerifyUtils.findRule(rules, new byte[][]{"com".getBytes(UTF_8)}, 0));
        assertNull(WebVerifyUtils.findRule(rules, new byte[][]{"co".getBytes(UTF_8)}, 0));
        assertNull(WebVerifyUtils.findRule(rules, new byte[][]{"org".getBytes(UTF_8)}, 0));
        assertNull(WebVerifyUtils.findRule(rules, new byte[][]{"ukx".getBytes(UTF_8)}, 0));
    }

    @Test
    public void deleteSurroundingTextRemovesWholeEmojiSpans() throws Exception {
        Constructor<TypefaceEmojiRasterizer> c = TypefaceEmojiRasterizer.class.getDeclaredConstructor(
                Class.forName("androidx.emoji2.text.MetadataRepo"), int.class);
        c.setAccessible(true);
        BaseInputConnection connection = new BaseInputConnection(new View(RuntimeEnvironment.getApplication()), false);
        for (boolean codePoints : new boolean[]{true, false}) {
            SpannableStringBuilder text = new SpannableStringBuilder("ab\uD83D\uDC4D\uD83C\uDFFDcd");
            text.setSpan(new TypefaceEmojiSpan(c.newInstance(null, 0)), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Selection.setSelection(text, 1, 3);
            assertFalse(WebVerifyUtils.handleDeleteSurroundingText(connection, text, 1, 0, codePoints));
            Selection.setSelection(text, 6);
            assertTrue(WebVerifyUtils.handleDeleteSurroundingText(connection, text, 1, 0, codePoints));
            assertEquals("abcd", text.toString());
            assertFalse(WebVerifyUtils.handleDeleteSurroundingText(connection, text, 1, 0, codePoints));
            assertEquals("abcd", text.toString());
        }
    }

    @Test
    public void platformStateAndCallbackHelpers() throws Exception {
        assertTrue(SdkVersionKt.isVanillaIceCreamOrLater());
        int sdk = Build.VERSION.SDK_INT;
        String codename = Build.VERSION.CODENAME;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
            assertFalse(SdkVersionKt.isVanillaIceCreamOrLater());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", "VanillaIceCream");
            assertTrue(SdkVersionKt.isVanillaIceCreamOrLater());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", codename);
        }
        assertFalse(WebVerifyUtils.isDalvikVm());

        Parcel parcel = Parcel.obtain();
        AbsSavedState.EMPTY_STATE.writeToParcel(parcel, 0);
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        parcel.writeParcelable(bundle, 0);
        parcel.setDataPosition(0);
        assertSame(AbsSavedState.EMPTY_STATE, new StateCreator(0).createFromParcel(parcel));
        SavedState state = (SavedState) new StateCreator(1).createFromParcel(parcel, getClass().getClassLoader());
        Parcel again = Parcel.obtain();
        state.writeToParcel(again, 0);
        again.setDataPosition(0);
        assertThrows(IllegalStateException.class, () -> new StateCreator(0).createFromParcel(again));
        again.setDataPosition(0);
        state = (SavedState) new StateCreator(1).createFromParcel(again);
        assertEquals("v", ((Bundle) state.getSuperState()).getString("k"));
        assertEquals(2, ((SavedState[]) new StateCreator(1).newArray(2)).length);
        parcel.recycle();
        again.recycle();

        ShadowLog.clear();
        new WebVerifyUtils(0).onResult(1, null);
        new WebVerifyUtils(0).onResult(7, new IOException("x"));
        new WebVerifyUtils(4).onResult(2, null);
        new WebVerifyUtils(0).onDiagnostic();
        new WebVerifyUtils(4).onDiagnostic();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals(3, logs.size());
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("RESULT_IO_EXCEPTION", logs.get(1).msg);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(2).msg);

        assertTrue(new WebVerifyUtils(3).create(null) instanceof loader.LoaderModel);
        assertTrue(new WebVerifyUtils(0).create(null) instanceof androidx.fragment.app.FragmentManagerViewModel);
        assertThrows(PackageManager.NameNotFoundException.class, () -> new WebVerifyUtils(0)
                .getSigningSignatures(RuntimeEnvironment.getApplication().getPackageManager(), "no.such.app"));
    }
}
