package com.bralatia.lianlian.iqiyi;

import com.bralatia.lianlian.iqiyi.host.Game;
import com.bralatia.lianlian.iqiyi.host.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen, opened as in the app: LaunchActivity updates from the stand-in site, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameScreenCase {
    protected SiteServer site;
    protected MainActivity main;

    @Before
    public void openGame() throws Exception {
        site = new SiteServer();
        main = Game.openGame(site);
    }

    @After
    public void stopSite() {
        site.stop();
    }
}
