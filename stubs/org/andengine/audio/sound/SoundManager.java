// Stand-in for AndEngine, a game engine and renderer: the engine's sound manager, handed to
// SoundFactory. Nothing is played here.
package org.andengine.audio.sound;

public class SoundManager {
}
