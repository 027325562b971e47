/*
 * Robolectric tests of the game screen: engine and splash video start, how web requests are served
 * from bundled assets, the LL cache or a background download, single and list resource fetches
 * reported to the game, and pause, back and keyboard events. Downloaded files land in the app's
 * external LL folder under the site host and android path, which ll() builds.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import android.app.Instrumentation;

import com.bralatia.lianlian.iqiyi.host.Game;

import org.egret.launcher.egretwebview.EgretWebView;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.time.Duration;

public class GameScreenTest extends GameScreenCase {

    private File ll(String path) {
        return new File(main.getExternalFilesDir("LL"), "game-resource.example/android/" + path);
    }

    @Test
    public void gameScreenStartsTheEngineAndTheSplashVideo() throws Exception {
        assertTrue(Game.engineView(main) instanceof EgretWebView);
        assertEquals("gameStarted", Game.told("progress"));
        SurfaceView surface = (SurfaceView) main.findViewById(R.id.surface);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
        // The shadow holder never creates a surface itself, so the test fires surfaceCreated on
        // each registered callback to run what the screen does once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Lets posts delayed by up to 100 ms run before the game reports its start.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        Game.call(main, "gameStart", "");
        // A second gameStart must be tolerated without failing.
        Game.call(main, "gameStart", "");
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.GONE, surface.getVisibility());
        // The launch screen, reached through its static hostActive, must be finishing once the
        // game has started.
        assertTrue(LaunchActivity.hostActive.isFinishing());

        // Flags are cleared first so the check below proves openGameMain sets hide-navigation
        // again.
        main.getWindow().getDecorView().setSystemUiVisibility(0);
        Game.call(main, "openGameMain", "");
        shadowOf(main.getMainLooper()).idle();
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    private WebResourceResponse request(String url) {
        WebView view = Game.engineView(main);
        // Calls the WebView client's interceptor directly with a bare GET request; a null result
        // means the WebView fetches the URL itself.
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    private static String text(WebResourceResponse response) {
        // The "\A" delimiter makes the whole stream a single token; trim drops a trailing newline.
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next().trim();
    }

    @Test
    public void gameResourcesComeFromAssetsThenCacheThenDownload() throws Exception {
        String site = "https://game-resource.example/android/";
        assertEquals("{\"groups\":[],\"resources\":[]}", text(request(site + "resource/default.res.json")));
        assertEquals("{\"groups\":[],\"resources\":[]}", text(request("file://" + ll("resource/default.res.json"))));
        ll("cache").mkdirs();
        try (FileWriter writer = new FileWriter(ll("cache/a.json"))) {
            writer.write("cached");
        }
        // A file already in the LL cache is served for its site URL.
        assertEquals("cached", text(request(site + "cache/a.json")));
        this.site.routes.put("/android/resource/new.json", "fresh");
        // A resource found neither bundled nor cached returns null, while a background download
        // fills the LL copy that waitFor watches.
        assertNull(request(site + "resource/new.json"));
        Game.waitFor(() -> ll("resource/new.json").isFile());
        // index.html is never served by the interceptor.
        assertNull(request(site + "index.html"));
    }

    @Test
    public void oneResourceIsFetchedAndReported() throws Exception {
        // The message is "path+force"; the answer comes back as "loaded+path".
        Game.call(main, "checkNetResLoaded", "resource/logo.png+true");
        assertEquals("true+resource/logo.png", Game.waitTold("checkFileLoadRespond"));
        assertTrue(ll("resource/logo.png").isFile());
        Game.call(main, "checkNetResLoaded", "video/loading.mp4+false");
        // With force false the first answer is "false" at once while the download keeps running.
        assertEquals("false+video/loading.mp4", Game.told("checkFileLoadRespond"));
        // Waits until the local copy has the full length of the site's file, read through the
        // site.root system property.
        Game.waitFor(() -> ll("video/loading.mp4").length() == new File(System.getProperty("site.root"), "android/video/loading.mp4").length());
        Game.call(main, "checkNetResLoaded", "video/loading.mp4+false");
        // Once the file is complete, the same call answers "true".
        assertEquals("true+video/loading.mp4", Game.told("checkFileLoadRespond"));
    }

    @Test
    public void aResourceListIsFetchedEntryByEntry() throws Exception {
        // The list form joins "path+force" entries with ';'.
        Game.call(main, "checkNetResListLoaded", "resource/logo.png+true;version-0f343b0931126a20f133d67c2b018a3b.json+true");
        Game.waitFor(() -> ll("resource/logo.png").isFile() && ll("version-0f343b0931126a20f133d67c2b018a3b.json").isFile());
        // The awaited report names the last entry of the list.
        assertEquals("true+version-0f343b0931126a20f133d67c2b018a3b.json", Game.waitTold("checkFileLoadRespond"));
    }

    @Test
    public void lifecycleAndKeyboardReachTheGame() throws Exception {
        new Instrumentation().callActivityOnPause(main);
        assertEquals("", Game.told("onPause"));
        // Resumed again so the back press reaches a running activity.
        new Instrumentation().callActivityOnResume(main);
        main.onBackPressed();
        assertEquals("", Game.told("onBackPressed"));

        View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Set to 1 so the final check shows upKeyBoard resized the view to the visible frame's
        // bottom.
        content.getLayoutParams().height = 1;
        Game.call(main, "upKeyBoard", "");
        shadowOf(main.getMainLooper()).idle();
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.bottom, content.getLayoutParams().height);
    }
}
