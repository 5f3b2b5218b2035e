/*
 * Both seek bars run from 0 to the passed duration in ms, and updatePositions keeps the labels and
 * the Save button in step with them. save picks a free file name, runs trim in a background task
 * behind a wait dialog, and on success registers the file with localResService and returns its
 * path. trim works on sample indices: it moves the start back to a key frame of the first track
 * that has key frames, then keeps in each track the samples that start inside the range.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.base.util.Logger;
import app.base.util.UrlUtils;
import app.task.BackgroundTask;
import app.util.StringUtils;
import base.kit.app.ui.widget.dialog.LoadingDialog;
import lib.common.app.logic.media.naming.VideoNaming;

/**
 * Trims a video of the phone (extras key_src_video_path, and key_video_duration in ms): the user
 * picks a start and an end, and Save writes the part between them, from the key frame at or before
 * the start, as a new MP4 file beside the video. The new file is added to the phone's album and
 * returned as the result's key_dst_video_path.
 */
public class VideoEditActivity extends AbsActionbarActivity implements SeekBar.OnSeekBarChangeListener {
    public static final String KEY_SRC_VIDEO_PATH = "key_src_video_path";
    public static final String KEY_VIDEO_DURATION = "key_video_duration";
    public static final String KEY_DST_VIDEO_PATH = "key_dst_video_path";

    public String srcPath;
    public long durationMs;
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView startText;
    public TextView endText;
    public Button saveButton;
    public LoadingDialog waitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        setTitle(R.string.video_edit_title);
        srcPath = getIntent().getStringExtra(KEY_SRC_VIDEO_PATH);
        // Defaults to 0, which sets both bars to max 0 and progress 0. Since 0 is not greater than
        // 0, Save then stays disabled.
        durationMs = getIntent().getLongExtra(KEY_VIDEO_DURATION, 0);
        ((TextView) findViewById(R.id.video_edit_name)).setText(UrlUtils.getFileName(srcPath));
        startText = findViewById(R.id.video_edit_start_text);
        endText = findViewById(R.id.video_edit_end_text);
        startBar = findViewById(R.id.video_edit_start);
        endBar = findViewById(R.id.video_edit_end);
        saveButton = findViewById(R.id.video_edit_save);
        // Cast to int, so each step of a bar is one ms.
        startBar.setMax((int) durationMs);
        endBar.setMax((int) durationMs);
        // The end starts at the full length, so the whole video is selected at first.
        endBar.setProgress((int) durationMs);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        updatePositions();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener, so any move, by the user or by code, redraws both labels.
        updatePositions();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The two positions as text; Save only while the end is after the start. */
    public void updatePositions() {
        startText.setText(getString(R.string.video_edit_start, StringUtils.formatTime(startBar.getProgress())));
        endText.setText(getString(R.string.video_edit_end, StringUtils.formatTime(endBar.getProgress())));
        saveButton.setEnabled(endBar.getProgress() > startBar.getProgress());
    }

    public void save() {
        // Bar progress is in ms.
        final long startMs = startBar.getProgress();
        final long endMs = endBar.getProgress();
        // Length in whole seconds for the name; for example 12500 to 20000 ms gives 7.
        String first = VideoNaming.buildName(srcPath, (endMs - startMs) / 1000);
        String name = first;
        // a part of the same length saved before keeps its file: this one takes the next free name
        for (int n = 1; new File(name).exists(); n++) {
            name = UrlUtils.removeExtension(first) + "_" + n + "." + UrlUtils.getExtension(first);
        }
        final String dstPath = name;
        waitDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), false);
        new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void param) {
                try {
                    trim(srcPath, dstPath, startMs, endMs);
                    return true;
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    // The partial output is removed, so a failed save leaves no file behind and
                    // its name stays free.
                    new File(dstPath).delete();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean done) {
                // The screen may be gone when the task ends. Nothing is shown then, though a
                // written file stays on disk.
                if (isDestroyed()) {
                    return;
                }
                waitDialog.dismiss();
                if (!done) {
                    showToast(R.string.video_edit_failed);
                    return;
                }
                // The file is registered with the album only after a successful write.
                DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(dstPath);
                showToast(R.string.comm_msg_save_success);
                setResult(RESULT_OK, new Intent().putExtra(KEY_DST_VIDEO_PATH, dstPath));
                finish();
            }
        }.execute();
    }

    /**
     * Writes the part of the MP4 video src between startMs and endMs to dst. Every track starts at
     * the key frame at or before startMs (a picture can only be decoded from one) and ends before
     * endMs.
     */
    public static void trim(String src, String dst, long startMs, long endMs) throws Exception {
        // The tracks read here stay open until the finally block below closes them.
        Movie movie = MovieCreator.build(src);
        List<Track> tracks = movie.getTracks();
        // Times are in seconds, to compare with sample durations divided by the timescale.
        double start = startMs / 1000.0;
        double end = endMs / 1000.0;
        for (Track track : tracks) {
            // Only the first track with sync samples moves start, and every track is then cut at
            // that same time.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeAtOrBefore(track, start);
                break;
            }
        }
        List<Track> clipped = new ArrayList<Track>();
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            double timescale = track.getTrackMetaData().getTimescale();
            long from = -1;
            // If end is never reached, every sample through the last one is kept.
            long to = durations.length;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                // A sample is kept when its start time is at or after start and before end.
                // Example: timescale 1000, samples of 500, start 1.0 and end 2.0 give from 2 and
                // to 4, keeping samples 2 and 3.
                if (from < 0 && time >= start) {
                    from = i;
                }
                if (time >= end) {
                    to = i;
                    break;
                }
                time += durations[i] / timescale;
            }
            // A track with no sample in the range, such as one shorter than start, is left out
            // rather than failing the trim.
            if (from >= 0 && from < to) {
                clipped.add(new ClippedTrack(track, from, to));
            }
        }
        // No track kept any sample. save catches this, deletes the output and reports the failure.
        if (clipped.isEmpty()) {
            throw new IllegalArgumentException("nothing between " + startMs + " and " + endMs + " ms");
        }
        // Each ClippedTrack gets from as the first kept sample and to as the first left out, as
        // the loop above set them.
        Container out = new DefaultMp4Builder().build(new Movie(clipped));
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            out.writeContainer(fos.getChannel());
        } finally {
            // Runs even when building or writing throws, so the tracks are always closed.
            for (Track track : tracks) {
                track.close();
            }
        }
    }

    /** The time (s) of the last key frame of track at or before time. */
    public static double syncTimeAtOrBefore(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        // Stays 0 when no key frame lies at or before time, so the cut then starts at the
        // beginning.
        double result = 0;
        double t = 0;
        int next = 0;
        // The loop stops once a sample starts after time, so the last key frame recorded starts at
        // or before it. Example: timescale 1000, samples of 1000, sync samples 1 and 5, and time
        // 6.5 give 4.0.
        for (int i = 0; i < durations.length && t <= time; i++) {
            // sync sample numbers count from 1
            if (next < syncSamples.length && syncSamples[next] == i + 1) {
                result = t;
                next++;
            }
            t += durations[i] / timescale;
        }
        return result;
    }
}
