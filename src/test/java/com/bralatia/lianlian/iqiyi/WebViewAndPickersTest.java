/*
 * Covers the in-game WebView and the media pickers, all driven by bridge calls followed by a
 * main-looper run. Pickers start an activity for a result, which answer plays back. Their outcome
 * is read as JSON from onPickedResResult: path and base64 on success, reason or err with the
 * failure text otherwise. The WebView test also covers its file chooser and the long-press image
 * save. The last test saves a Base64 game picture to the Pictures/ll album with a media scan.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bralatia.lianlian.iqiyi.host.Game;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class WebViewAndPickersTest extends GameScreenCase {

    /**
     * Idles the main looper after each bridge call, so work the call posted to the UI thread has
     * run before any check.
     */
    private void call(String name, String message) {
        Game.call(main, name, message);
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Writes a real PNG of the given size to the cache dir, so decoding sees true dimensions.
     */
    private File picture(String name, int width, int height) throws Exception {
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the activity the game screen started for a result, as Android would. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        // Takes the oldest pending start-for-result request, so answers consume requests in the
        // order they were made.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, resultCode, data);
        return asked;
    }

    private static JsonObject picked() {
        // Reads without waiting, so the result must already be logged when answer returns;
        // repeated calls give the same last message.
        return JsonParser.parseString(Game.told("onPickedResResult")).getAsJsonObject();
    }

    @Test
    public void inGameWebViewOpensMovesHidesAndCloses() throws Exception {
        // Fields are url;left;top;width;height in dp, converted with Util.dp2px: width 100 and top
        // 20 here, left 1 after the resync below.
        call("openWebView", "http://page/x;10;20;100;50");
        WebView webView = (WebView) main.findViewById(R.id.myWebView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://page/x", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        assertEquals(Util.dp2px(main, 100), params.width);
        assertEquals(Util.dp2px(main, 20), params.topMargin);
        // refereshWebView, spelled as the bridge names it, reloads the page once.
        call("refereshWebView", "");
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        call("setWebViewHidden", "true");
        assertEquals(View.GONE, webView.getVisibility());
        call("setWebViewHidden", "false");
        call("synchroWebViewRect", "1;2;3;4");
        assertEquals(Util.dp2px(main, 1), ((FrameLayout.LayoutParams) webView.getLayoutParams()).leftMargin);

        Uri[][] chosen = new Uri[1][];
        // The chrome client's file chooser starts a picker, and the callback keeps the Uris so the
        // answered file can be checked.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        Uri file = Uri.fromFile(picture("chosen.png", 8, 8));
        answer(Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // A long press on an image hit asks whether to save it. Confirming downloads the image
        // from the site into Pictures/ll off the main thread, so the test polls until the one file
        // appears.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, site.base + "resource/logo.png"));
        assertTrue(shadowOf((View) webView).getOnLongClickListener().onLongClick(webView));
        assertEquals("保存图片到本地", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ll");
        Game.waitFor(() -> album.list() != null && album.list().length == 1);

        // Once closed, asking to show the view leaves it GONE.
        call("closeWebView", "");
        call("setWebViewHidden", "false");
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void imagePickerReturnsTheScaledImageOrTheReason() throws Exception {
        // The 200x100 photo comes back as a 64x64 image, with the original file path.
        call("openImagePicker", "64+1");
        File image = picture("photo.png", 200, 100);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getPath(), picked().get("path").getAsString());
        byte[] base64 = Base64.decode(picked().get("base64").getAsString(), Base64.DEFAULT);
        Bitmap scaled = BitmapFactory.decodeByteArray(base64, 0, base64.length);
        assertEquals(64, scaled.getWidth());
        assertEquals(64, scaled.getHeight());

        // A 600x600 GIF is refused with a reason text instead of an image.
        call("openImagePicker", "64");
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("big.gif", 600, 600))));
        assertEquals("选择文件过大", picked().get("reason").getAsString());
        call("openImagePicker", "64");
        File note = new File(main.getCacheDir(), "note.png");
        java.nio.file.Files.write(note.toPath(), "not an image".getBytes());
        // With invalid image data disallowed, Robolectric's decoder returns null for these bytes,
        // so the picker reports err.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        assertEquals("选择文件失败", picked().get("err").getAsString());
        call("openImagePicker", "64");
        // A cancelled pick reports the same err text.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("选择文件失败", picked().get("err").getAsString());
    }

    @Test
    public void pickedImageGoesThroughTheSystemCrop() throws Exception {
        call("getEditedImgFromAlbum", "80");
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("photo.png", 200, 100))));
        // Peeks so the crop request stays pending for the next answer; it asks for an outputX of
        // 80 and writes into the external Img folder.
        ShadowActivity.IntentForResult crop = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(80, crop.intent.getIntExtra("outputX", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(main.getExternalFilesDir("Img"), new File(output.getPath()).getParentFile());
        // Plays the crop app by placing an 80x80 image at the requested output path before
        // answering.
        picture("cropped.png", 80, 80).renameTo(new File(output.getPath()));
        answer(Activity.RESULT_OK, new Intent());
        assertEquals(output.getPath(), picked().get("path").getAsString());
        assertTrue(picked().get("base64").getAsString().length() > 0);

        call("getEditedImgFromAlbum", "80");
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("photo.png", 200, 100))));
        // Cancelling the crop after a good pick reports err "false".
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("false", picked().get("err").getAsString());
    }

    @Test
    public void videoPickersCheckDurationAndSize() throws Exception {
        File video = new File(main.getCacheDir(), "clip.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // The file is 2 MiB with 2000 ms of duration metadata. A first field of 3 accepts it,
            // and 1 rejects it as too large. A duration limit of 1000 rejects it as too long, and
            // 3000 accepts it.
            file.setLength(2 * 1024 * 1024);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Intent pick = new Intent().setData(Uri.fromFile(video));
        call("openVideoPicker", "3;3000");
        answer(Activity.RESULT_OK, pick);
        assertEquals(video.getPath(), picked().get("path").getAsString());
        call("openVideoPicker", "1;3000");
        answer(Activity.RESULT_OK, pick);
        assertEquals("选择文件过大", picked().get("reason").getAsString());
        call("openVideoPickerLimitDuration", "1000");
        answer(Activity.RESULT_OK, pick);
        assertEquals("选择视频过长", picked().get("err").getAsString());
        call("openVideoPickerLimitDuration", "3000");
        answer(Activity.RESULT_OK, pick);
        assertEquals(video.getPath(), picked().get("path").getAsString());
        // A cancel here reports under reason, not err as the image picker does.
        call("openVideoPicker", "3");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("选择文件失败", picked().get("reason").getAsString());
    }

    @Test
    public void gamePictureIsSavedToTheAlbum() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        // retorePicToNative, spelled as the bridge names it, writes the decoded bytes unchanged to
        // a .jpg in Pictures/ll, then broadcasts a media scan for that file.
        call("retorePicToNative", Base64.encodeToString(jpeg, Base64.DEFAULT));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ll").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(saved[0].toPath()));
        Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }
}
