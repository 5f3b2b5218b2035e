/*
 * Checked exception with only a message; AbsPlayer.open declares it.
 */
package app.media;

public class PlayerException extends Exception {

    public static final long serialVersionUID = -3044724556252622723L;

    public PlayerException(String msg) {
        super(msg);
    }

}
