/*
 * Carries a detection outcome: a success flag, a result code and the detected device info.
 */
package app.detect;

public class DetectResult {
    public boolean success;
    public int resultCode;
    public SocDetectInfo info;
}
