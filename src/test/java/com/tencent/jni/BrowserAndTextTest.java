/*
 * Drives JNIInterface through the app that StartedApp starts: opening pages in a browser, reading
 * and writing the system clipboard, making QR code images and rendering text into a pixel buffer.
 * Each test calls an engine-facing method on jni and checks the result. Most checks go through
 * Robolectric shadows of the activity, the clipboard and toasts; the QR code is checked by
 * decoding the returned image with ZXing.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The browser, the pasteboard, QR codes and text rendering, as the engine asks for them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserAndTextTest extends StartedApp {

    @Test
    public void browserOpensThePageOrSaysThereIsNone() {
        jni.launchBrowser("http://127.0.0.1/news");
        idle();
        // Both launchBrowser and openURL are expected to start an ACTION_VIEW intent whose data
        // string is exactly the URL passed in.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/news", view.getDataString());
        jni.openURL("http://127.0.0.1/help");
        idle();
        assertEquals("http://127.0.0.1/help", shadowOf(activity).getNextStartedActivity().getDataString());

        // no app on this device opens the page
        shadowOf(activity.getApplication()).checkActivities(true);
        jni.openURL("http://127.0.0.1/help");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您未安装任何浏览器,无法打开网页.请安装浏览器后,再重试.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textGoesToAndComesFromThePasteboard() {
        // An empty clipboard reads as the empty string, not null.
        assertEquals("", jni.ufoGetStringToPasteboard());
        assertTrue(jni.ufoSetStringToPasteboard("room 8012"));
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8012", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("room 8012", jni.ufoGetStringToPasteboard());
        // what another app copied
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", "房间 42"));
        assertEquals("房间 42", jni.ufoGetStringToPasteboard());
    }

    @Test
    public void qrCodeIsAPngOfTheText() throws Exception {
        // Empty text yields no image at all.
        assertNull(jni.ufoCreateQRCode("", 0));
        byte[] png = jni.ufoCreateQRCode("http://127.0.0.1/room?id=8012&名=牌局", 0);
        // The PNG is read with ImageIO and decoded from its ARGB pixels, so the test passes only
        // if the text, with its '&', '=' and non-ASCII characters, survives unchanged.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        LuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        assertEquals("http://127.0.0.1/room?id=8012&名=牌局", result.getText());
    }

    @Test
    public void renderTextMeasuresOrFillsTheBuffer() {
        // 64 by 32 pixels at 4 bytes each is 8192 bytes, filled with 0x55 so that any write shows.
        byte[] pixels = new byte[64 * 32 * 4];
        Arrays.fill(pixels, (byte) 0x55);
        // flag 1: measure only, the buffer is left alone
        TextSize size = jni.renderText("Hi", 20, 0, 1, 1f, 1f, 1f, 64, 32, pixels);
        assertTrue(size.width > 0 && size.height > 0);
        assertEquals(0x55, pixels[0]);
        // otherwise the text is drawn on a 64x32 bitmap whose pixels overwrite the buffer
        TextSize drawn = jni.renderText("Hi", 20, 1, 0, 1f, 1f, 1f, 64, 32, pixels);
        // When drawing, the returned width is 0, and the last pixel's four bytes turn to 0, so the
        // bitmap's pixels replaced the buffer right up to its end.
        assertEquals(0f, drawn.width, 0f);
        assertEquals(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0),
                Arrays.asList(pixels[pixels.length - 4], pixels[pixels.length - 3], pixels[pixels.length - 2], pixels[pixels.length - 1]));
    }
}
