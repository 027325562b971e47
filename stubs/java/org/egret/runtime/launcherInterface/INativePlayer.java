// Stand-in for the Egret game engine's player interface (the engine is not rebuilt here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** A native function that the game's page calls by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
