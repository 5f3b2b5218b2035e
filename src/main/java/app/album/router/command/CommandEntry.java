/*
 * Plain data: MstarApiSender.buildAction reads it to form requests, and CommonSettingRouter reads
 * it to fill the choices of each setting.
 */
package app.album.router.command;

/**
 * How one setting of a camera model is named on its wire: the key its replies carry and the value
 * (command path) that sets it.
 */
public class CommandEntry {

    public String key;
    public String value;
    /** The values the camera takes for it, in the app's order (a setting's choices, the lenses). */
    public String[] options;
}
