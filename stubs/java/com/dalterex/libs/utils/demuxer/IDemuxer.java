// Stand-in for the maker's native demuxer library interfaces, not the real library: only the
// listener types the app implements.
package com.dalterex.libs.utils.demuxer;

public interface IDemuxer {

    /** What the JNI demuxer reports: a frame of size bytes now at the start of its raw buffer
     * (size -1: the stream broke), and the stream's picture size. */
    interface JniDemuxDataListener {
        void onRevData(int size, boolean isKeyFrame);

        void onVideoInfo(int width, int height, int colorFormat);
    }

    /** Whole frames pushed by a data-port receiver: method 0 a JPEG, 1 an H.264 access unit. */
    interface SimpleDemuxDataListener {
        void onVideo(int method, byte[] data, long seq, long timestampMs, int fps);
    }
}
