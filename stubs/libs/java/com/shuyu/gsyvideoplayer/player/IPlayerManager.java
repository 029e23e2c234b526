// Stand-in for GSYVideoPlayer's IPlayerManager (not the real library): the type of a player core
// that PlayerFactory creates. Nothing is decoded here, so a core has no members of its own.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
