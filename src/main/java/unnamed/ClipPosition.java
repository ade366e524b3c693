/*
 * Pairs an int position with an AudioClip; both fields are public and can be reassigned.
 */
package unnamed;

import com.jalralin.instashot.videoengine.AudioClip;

public class ClipPosition {
    public int position;
    public AudioClip clip;

    public ClipPosition(int position, AudioClip audioClip) {
        this.position = position;
        this.clip = audioClip;
    }
}
