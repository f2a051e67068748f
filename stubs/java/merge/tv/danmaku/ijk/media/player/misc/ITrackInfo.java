/*
 * Stand-in for ijkplayer's track description (the player engine is not part of this project):
 * one audio, video or text track of the playing media.
 */
package merge.tv.danmaku.ijk.media.player.misc;

/**
 * Declares only track type and language; ijkplayer's ITrackInfo also has getFormat and
 * getInfoInline.
 */
public interface ITrackInfo {
    int getTrackType();

    String getLanguage();
}
