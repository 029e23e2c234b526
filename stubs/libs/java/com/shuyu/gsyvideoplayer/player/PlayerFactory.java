// Stand-in for GSYVideoPlayer's PlayerFactory (not the real library): remembers which player core
// class the app chose and creates an instance of it when a video is prepared.
package com.shuyu.gsyvideoplayer.player;

public final class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    private PlayerFactory() {
    }

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        PlayerFactory.playManager = playManager;
    }

    /** A new core of the chosen class, or null when the app chose none. */
    public static IPlayerManager getPlayManager() {
        // Unlike the library, which then falls back to IjkPlayerManager, this returns null.
        if (playManager == null) {
            return null;
        }
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + playManager, e);
        }
    }
}
