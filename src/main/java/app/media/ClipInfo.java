/*
 * Plain mutable holder of name, startTime, endTime and compressRaito values.
 */
package app.media;

public class ClipInfo {
    public String name = "";
    public long startTime = 0;
    public long endTime = 0;
    public float compressRaito = 1;
}
