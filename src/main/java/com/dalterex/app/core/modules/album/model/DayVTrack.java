/*
 * Extends VTrack for cameras that log GPS per day instead of per video. The constructor derives
 * the day file's name from the video's start time and places the phone copy of that file in the
 * track directory with a "day_" prefix. A caller downloads the day file to localDayGpsFilePath,
 * trying either name spelling. parseVideoGpsFile then filters it into the track file the
 * superclass named after the video. Times are seconds, and dates use the default time zone both
 * when naming the day and when reading lines, so the two agree.
 */
package com.dalterex.app.core.modules.album.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The track of a video cut from the camera's GPS log of the day (on the camera
 * /SD/GPS/yyyyMMdd.txt): the lines of the day file whose time lies within the video.
 */
public class DayVTrack extends VTrack {
    /** The day file's name on the camera, from the video's start day: yyyyMMdd.txt. */
    public String dayGpsFileName;
    /** The day file on the phone. */
    public String localDayGpsFilePath;
    /** Start and end of the video, s. */
    private final long startTime;
    /**
     * Both bounds are inclusive in parseVideoGpsFile.
     */
    private final long endTime;

    public DayVTrack(String remoteUrl, long startTime, long endTime) {
        super(remoteUrl);
        this.startTime = startTime;
        this.endTime = endTime;
        // startTime is in seconds, so it is scaled to ms for Date. The day is taken in the default
        // time zone, so a recording crossing midnight is looked up only in its start day's file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(startTime * 1000));
        dayGpsFileName = day + ".txt";
        // The "day_" prefix keeps the day file apart from a track file of the same name in the
        // same directory.
        localDayGpsFilePath = new File(trackDir(), "day_" + dayGpsFileName).getAbsolutePath();
    }

    /** The other spelling of the day file's name on the camera: yyyyMMdd.TXT. */
    public String getUpperCaseDayGpsFileName() {
        // Drops the last four characters (".txt") and appends ".TXT", for example "20230101.txt"
        // becomes "20230101.TXT".
        return dayGpsFileName.substring(0, dayGpsFileName.length() - 4) + ".TXT";
    }

    public boolean isLocalDayGpsFileNameExist() {
        return new File(localDayGpsFilePath).isFile();
    }

    public void deleteDayFile() {
        new File(localDayGpsFilePath).delete();
    }

    /**
     * Writes the lines of the day file whose time ("yyyy/MM/dd HH:mm:ss" at the line start) lies
     * within the video into the track file (localUrl). True when at least one line was written.
     */
    public boolean parseVideoGpsFile() {
        // The same default time zone as the constructor, so line times compare with startTime and
        // endTime on the same clock.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        int written = 0;
        File out = new File(localUrl);
        // The track directory may not exist yet when the first track is written.
        out.getParentFile().mkdirs();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(localDayGpsFilePath), "UTF-8"));
             Writer w = new OutputStreamWriter(new FileOutputStream(out), "UTF-8")) {
            String line;
            while ((line = in.readLine()) != null) {
                // A line shorter than the 19-character timestamp cannot carry a time and is
                // skipped.
                if (line.length() < 19) {
                    continue;
                }
                long t;
                try {
                    // Converts ms to s. For example, with startTime 1000 and endTime 1060, a line
                    // stamped at second 1030 is kept, while one at second 1061 is not.
                    t = fmt.parse(line.substring(0, 19)).getTime() / 1000;
                } catch (ParseException e) {
                    continue;
                }
                if (t >= startTime && t <= endTime) {
                    w.write(line);
                    w.write('\n');
                    written++;
                }
            }
        } catch (IOException e) {
            // A missing day file or a read or write error counts as no lines, so the partial track
            // file is removed below.
            written = 0;
        }
        if (written == 0) {
            out.delete();
        }
        return written > 0;
    }
}
