// Stand-in for JDK 8's sun.audio.AudioStream, which JDK 17 no longer has.
// PlayAudioFile only declares a field of this type; it plays through javax.sound.
package sun.audio;

/**
 * No members, unlike the JDK 8 class.
 */
public class AudioStream {
}
