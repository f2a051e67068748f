/*
 * Stand-in for the video engine's playback controller type (the engine is not part of this
 * project): a view that a player may be given to drive its controls.
 */
package com.selvalio.uvod;

public interface IMediaController {
}
