/*
 * Robolectric tests of the start path: splash to launch screen, the launch screen mirroring the
 * site's page and files into the LL folder before opening the game screen, and the device
 * activation POST. They also cover falling back to addresses listed in a cached index.html when
 * FORMAL_PATH is unreachable, and CheckVersion fetching once what the page names. Each test gets a
 * fresh local SiteServer, stopped afterwards.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.bralatia.lianlian.iqiyi.host.Game;
import com.bralatia.lianlian.iqiyi.host.SiteServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.egret.launcher.egret_android_launcher.NativeLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = new SiteServer();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private File ll(Activity activity, String path) {
        // LL is the app-specific external files folder the launcher mirrors into.
        return new File(activity.getExternalFilesDir("LL"), path);
    }

    @Test
    public void splashOpensLaunchScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances two seconds of main-looper time so a delayed start of the next screen can fire.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The splash must publish the package name to the native loader.
        assertEquals(splash.getPackageName(), NativeLoader.bundle_id);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appStartsThroughTheSiteToTheGameScreen() throws Exception {
        // Both statics are redirected so every download and activation request reaches the local
        // server.
        Path.FORMAL_PATH = site.base;
        Path.TEST_ACTIVE_URL = site.root;
        Game.device();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LaunchActivity launch = Game.follow(LaunchActivity.class);
        MainActivity main = Game.follow(MainActivity.class);
        // Each of these is named by the site's page and must exist in the mirror before the game
        // screen opens.
        String[] fetched = {"index.html", "index-7c1e5a.js", "libs/egret.min.js", "libs/game.min.js", "styles/game.css"};
        for (String path : fetched) {
            assertTrue(path, ll(main, "game-resource.example/android/" + path).isFile());
        }
        assertTrue(ll(launch, ".nomedia").exists());
        // A successful download leaves FORMAL_PATH on the address that worked.
        assertEquals(site.base, Path.FORMAL_PATH);
    }

    @Test
    public void deviceActivationPostsTheDevice() throws Exception {
        Game.openGame(site);
        Game.waitFor(() -> site.requests.stream().anyMatch(r -> r.startsWith("POST /api/v2/pass_back ")));
        String post = site.requests.stream().filter(r -> r.startsWith("POST")).findFirst().get();
        // Log entries read "POST path body": "POST " is 5 characters, so the search from index 5
        // finds the space after the path and the body starts one past it.
        JsonObject body = JsonParser.parseString(post.substring(post.indexOf(' ', 5) + 1)).getAsJsonObject();
        assertEquals(Util.getIMEI(LaunchActivity.hostActive), body.get("guid").getAsString());
        assertEquals(1, body.get("action_type").getAsInt());
        // The password field is Base64 JSON holding a numeric code and a time.
        JsonObject password = JsonParser.parseString(new String(Base64.decode(body.get("password").getAsString(), Base64.DEFAULT))).getAsJsonObject();
        assertEquals(1234567890L, password.get("code").getAsLong());
        assertTrue(password.has("time"));
    }

    @Test
    public void unreachableFormalPathFallsBackToTheCachedPageAddresses() throws Exception {
        // An unreachable formal address forces the fallback.
        Path.FORMAL_PATH = "http://127.0.0.1:9/android/";
        Path.TEST_ACTIVE_URL = site.root;
        Game.device();
        // A plain Activity is set up only to reach the same external files folder before the
        // launch screen runs.
        File cached = ll(Robolectric.setupActivity(Activity.class), "game-resource.example/android/index.html");
        cached.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(cached)) {
            // address1 is unreachable as well, so the launcher must move on to address2, the site,
            // and adopt it as FORMAL_PATH.
            writer.write("<div id=\"client\" address1=\"http://127.0.0.1:9/x/\" address2=\"" + site.base + "\"></div>");
        }
        Robolectric.buildActivity(LaunchActivity.class).setup();
        MainActivity main = Game.follow(MainActivity.class);
        assertEquals(site.base, Path.FORMAL_PATH);
        assertTrue(ll(main, "game-resource.example/android/libs/game.min.js").isFile());
    }

    @Test
    public void mirrorFetchesWhatThePageNamesOnce() throws Exception {
        CheckVersion.baseFileURL = site.base;
        CheckVersion.startCheck();
        String dir = CheckVersion.localPath + "/" + site.base.substring("http://".length());
        String[] mirrored = {"index.html", "video/loading.mp4", "version-0f343b0931126a20f133d67c2b018a3b.json",
                "styles/game.css", "index-7c1e5a.js", "libs/egret.min.js", "libs/game.min.js"};
        for (String path : mirrored) {
            assertTrue(path, new File(dir + path).isFile());
        }
        // The .nomedia marker sits at the LL root.
        assertTrue(new File(CheckVersion.localPath, ".nomedia").exists());
        int asked = site.requests.size();
        CheckVersion.startCheck();
        // A repeated check with nothing changed makes exactly one request, for index.html.
        assertEquals(asked + 1, site.requests.size());
        assertEquals("GET /android/index.html", site.requests.get(asked));
        // No file named index.html with "download" appended may remain after the check.
        assertFalse(new File(dir + "index.htmldownload").exists());
        CheckVersion.baseFileURL = "http://127.0.0.1:9/android/";
        // An unreachable base must let startCheck return without throwing.
        CheckVersion.startCheck();
    }
}
