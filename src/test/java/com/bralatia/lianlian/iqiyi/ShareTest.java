/*
 * Checks sharing through the bridge's shareInfo and through Share_SDK called directly. A one-key
 * share shows a platform dialog, and picking an item opens a system chooser titled with that
 * platform. The chooser's inner ACTION_SEND carries subject, text and, for Base64 image data, a
 * file saved under Pictures/ll. Outcomes come back as shareComplete or shareError.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bralatia.lianlian.iqiyi.host.Game;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class ShareTest extends GameScreenCase {
    /**
     * Base64 image data, which the share code saves as a file rather than sending as a URL.
     */
    private static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Before
    public void setUp() throws Exception {
        // Empties the log so Game.told sees only this test's messages.
        ShadowLog.clear();
    }

    /** The share sheet the platform opened: the ACTION_SEND inside the chooser. */
    private static Intent sent(String platform) {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(platform, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static AlertDialog dialog() {
        // Runs the looper first so a dialog the last call posted is showing.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void oneKeyShareOffersThePlatformsNotHidden() throws Exception {
        // Fields are split by ';'. With these trailing flags the dialog lists three platforms, so
        // item 1 is Wechat.
        Game.call(main, "shareInfo", "1;0;" + IMAGE + ";标题;http://share/page;正文;1;0;0;0;1");
        assertArrayEquals(new String[]{"QZone", "Wechat", "WechatMoments"}, shadowOf(dialog()).getItems());
        shadowOf(dialog()).clickOnItem(1);
        Intent send = sent("Wechat");
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the body, a newline, then the page URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("正文\nhttp://share/page"));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ll"), image.getParentFile());
        assertTrue(image.isFile());
        assertEquals("", Game.told("shareComplete"));

        // When the image field is a URL it is sent as the text, and item 0 is QQ.
        Game.call(main, "shareInfo", "0;1;http://img/a.png");
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("http://img/a.png", sent("QQ").getStringExtra(Intent.EXTRA_TEXT));
        Game.call(main, "shareInfo", "0;1;http://img/a.png");
        // Cancelling the dialog reports shareError; the second dialog() call runs the looper so
        // the cancel handler has fired before the check.
        dialog().cancel();
        dialog();
        assertEquals("", Game.told("shareError"));

        ShadowLog.clear();
        AlertDialog last = dialog();
        // The album folder is moved away and a plain file put at its path, so saving the image
        // fails. No new dialog appears, and shareError is told again; the log was cleared so the
        // earlier one does not count.
        image.getParentFile().renameTo(new File(image.getParentFile().getParent(), "old"));
        image.getParentFile().createNewFile();
        Game.call(main, "shareInfo", "0;0;" + IMAGE);
        assertSame(last, dialog());
        assertEquals("", Game.told("shareError"));
    }

    @Test
    public void qqAndQzoneShareTheSavedImage() throws Exception {
        Share_SDK shareSDK = new Share_SDK();
        shareSDK.Initialize(main);
        shareSDK.shareQQ("4;0;0;" + IMAGE);
        assertTrue(new File(((Uri) sent("QZone").getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
        shareSDK.shareQQ("3;0;1;" + IMAGE + ";t;http://t;x");
        Intent qq = sent("QQ");
        assertEquals("image/*", qq.getType());
        assertEquals("t", qq.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("x\nhttp://t", qq.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", Game.told("shareComplete"));
        assertNull(Game.told("shareError"));
    }

    @Test
    public void wechatShareSendsTheWebPage() {
        Share_SDK shareSDK = new Share_SDK();
        shareSDK.Initialize(main);
        // ShareWeChat takes no message and sends a fixed page address.
        shareSDK.ShareWeChat();
        assertTrue(sent("Wechat").getStringExtra(Intent.EXTRA_TEXT).contains("http://www.mob.com"));
        assertEquals("", Game.told("shareComplete"));
    }
}
