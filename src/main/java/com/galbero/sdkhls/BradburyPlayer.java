/*
 * Wraps a native player through JNI: acquirePlayer stores the handle returned by start, and each
 * instance method passes that handle to a native call. getInfo parses the JSON text from the
 * native side into a BradburyVideoInfo. Audio goes either through OpenSL, set by setAudioAPI, or
 * through an AudioTrack fed by one process-wide daemon thread that pulls PCM through pumpAudio.
 * releasePlayer zeroes the handle, and pumpAudio then returns silence. The static natives take no
 * player handle.
 */
package com.galbero.sdkhls;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galbero.sdkhls.model.BradburyVideoInfo;
import com.galbero.sdkhls.model.ProxyAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class BradburyPlayer {

    private static final int AUDIO_FRAME_SIZE = 4;

    /**
     * Streams PCM into an AudioTrack. Each time the whole buffer has been written, it refills the
     * buffer from the player through pumpAudio, then writes what remains from the offset reached.
     */
    private static class AudioThread extends Thread {
        private final AudioTrack audio_track;
        private final int buf_size;

        /**
         * Guarded by the thread's own monitor; run blocks on it between writes.
         */
        private boolean is_paused = false;
        /**
         * Volatile so that when initAudioAPI points the running thread at another player, the loop
         * in run sees the change.
         */
        private volatile BradburyPlayer handle;

        AudioThread(BradburyPlayer handle, AudioTrack track, final int buf_size) {
            super("AudioThread");
            this.audio_track = track;
            this.buf_size = buf_size;
            this.handle = handle;
            setPriority(Thread.MAX_PRIORITY);
            setDaemon(true);
        }

        /**
         * The flag is set before the track pauses, so the loop blocks at its next check. A write
         * already in progress may still finish.
         */
        public void pauseAudio() {
            synchronized (this) {
                is_paused = true;
            }
            audio_track.pause();
        }

        /**
         * notifyAll wakes the loop that is waiting in run, and play restarts the track.
         */
        public void resumeAudio() {
            synchronized (this) {
                is_paused = false;
                notifyAll();
            }
            audio_track.play();
        }

        @Override
        public void run() {
            final byte[] buf = new byte[buf_size];

            audio_track.play();

            try {
                // The buffer starts zero-filled and off starts at 0, so the first pass writes one
                // buffer of silence before the first pump.
                int off = 0;
                while (true) {
                    synchronized (this) {
                        while (is_paused)
                            wait();
                    }
                    // refill the buffer from the native side once it has been fully written
                    if (off == buf.length) {
                        handle.pumpAudio(buf);
                        off = 0;
                    }
                    int bytes_to_write = buf.length - off;
                    // A write may take fewer bytes than asked. With 512 bytes and a return of 200,
                    // the loop sleeps 100 ms, sets off to 200 and then writes the remaining 312
                    // bytes from offset 200. Once off reaches 512, the buffer is pumped again.
                    int res = audio_track.write(buf, off, bytes_to_write);
                    // A negative result is an AudioTrack error code; the loop stops and the thread
                    // ends.
                    if (res < 0) break;
                    else if (res != bytes_to_write)
                        sleep(100);
                    off += res;
                }
            } catch (InterruptedException e) {
                // An interrupt while paused or sleeping ends the thread after logging.
                Log.e(toString(), "Audio thread interrupted", e);
            }
        }
    }

    /**
     * One audio thread per process. It pulls audio from the player that last asked for AudioTrack
     * output.
     */
    static private AudioThread audio_thread = null;

    /**
     * Values passed to setAudioAPI to pick the output path.
     */
    public static final int AUDIO_API_OPENSL = 0;
    public static final int AUDIO_API_AUDIOTRACK = 1;

    public static final int BW_MODE_MIN = 0;
    public static final int BW_MODE_MAX = 1;
    public static final int BW_MODE_FIRST = 2;
    public static final int BW_MODE_AUTO = -1;

    public static final int PLAY_MODE_HW = 0;
    public static final int PLAY_MODE_SW = 1;

    public static final int DEBUG_LEVEL_DISABLE = 0;
    public static final int DEBUG_LEVEL_INFO = 1;
    public static final int DEBUG_LEVEL_DEBUG = 2;

    static {
        // Both libraries load when the class is first loaded, before any native method can be
        // called.
        System.loadLibrary("ffmpeg-bbl");
        System.loadLibrary("hlssdk2");
    }

    /**
     * Native player handle. It is 0 until acquirePlayer and again after releasePlayer, and every
     * other instance method passes it through unchanged.
     */
    private long handle = 0;

    public void acquirePlayer(String playerName, String cookies, int playMode, String audioCodec) {
        // start returns the native handle that every later instance call uses.
        handle = start(playerName, cookies, playMode, audioCodec);
    }

    /**
     * Synchronized with pumpAudio, so the audio thread cannot call audioCallback while release
     * runs. Once the handle is 0, pumps produce silence.
     */
    public synchronized void releasePlayer() {
        release(handle);
        handle = 0;
    }

    /**
     * Called from the audio thread. buf is always filled, either by the native side or with zeros
     * when no player is held.
     */
    public synchronized void pumpAudio(byte[] buf) {
        if (handle != 0) audioCallback(handle, buf);
        else Arrays.fill(buf, (byte) 0);
    }

    public int getDuration() {
     return nativeGetDuration(handle);
    }

    public int getCurrentPosition() {
        return nativeGetCurrentPosition(handle);
    }

    public void seekTo(int mseconds) {
        nativeSeekTo(handle, mseconds);
    }

    public boolean togglePause() {
        return nativeTogglePause(handle);
    }

    public void stop() {
        nativeStop(handle);
    }

    public String getVideoInfo() {
        // The native bytes are decoded with the platform default charset.
        return new String(nativeGetVideoInfo(handle));
    }

    /**
     * Returns null when the info string is empty or is not valid JSON. A missing numeric key reads
     * as 0 through optInt, and bitrates stays null when that array is absent. For example,
     * {"width":1280,"bitrates":[800,1600]} gives width 1280, height 0 and bitrates [800, 1600].
     */
    public BradburyVideoInfo getInfo() {
        String buffer = getVideoInfo();
        if (!TextUtils.isEmpty(buffer)) {
            try {
                JSONObject json = new JSONObject(buffer);
                BradburyVideoInfo videoInfo = new BradburyVideoInfo();
                videoInfo.setWidth(json.optInt(BradburyVideoInfo.WIDTH_FIELD_JSON_NAME));
                videoInfo.setHeight(json.optInt(BradburyVideoInfo.HEIGHT_FIELD_JSON_NAME));
                videoInfo.setNetworkBw(json.optInt(BradburyVideoInfo.NETWORK_BW_FIELD_JSON_NAME));
                videoInfo.setAvgFps(json.optInt(BradburyVideoInfo.AVG_FPS_FIELD_JSON_NAME));
                videoInfo.setStreamType(json.optInt(BradburyVideoInfo.STATUS_VOD_FIELD_JSON_NAME));
                videoInfo.setStreamBw(json.optInt(BradburyVideoInfo.STREAM_BW_FIELD_JSON_NAME));
                videoInfo.setChunkBw(json.optInt(BradburyVideoInfo.CHUNK_BW_FIELD_JSON_NAME));
                videoInfo.setBuffered(json.optInt(BradburyVideoInfo.BUFFER_FIELD_JSON_NAME));
                JSONArray bitrates = json.optJSONArray(BradburyVideoInfo.BITRATES_FIELD_JSON_NAME);
                if (bitrates != null) {
                    int[] arr = new int[bitrates.length()];
                    for (int i = 0; i < arr.length; i++) {
                        arr[i] = (Integer) bitrates.get(i);
                    }
                    videoInfo.setBitrates(arr);
                }
                return videoInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * With AUDIO_API_AUDIOTRACK, an existing thread is reused, or initAudio creates a new track
     * and thread. Any other api value, or a track that fails to initialize, selects OpenSL at the
     * native output rate. The method returns true on every path; only res records whether
     * AudioTrack was chosen.
     */
    public boolean initAudioAPI(int api) {
        boolean res = false;
        if (api == BradburyPlayer.AUDIO_API_AUDIOTRACK) {
            // An existing audio thread counts as success: a second call creates no new track or
            // thread, and the thread pulls audio from this player from now on.
            if (audio_thread != null) audio_thread.handle = this;
            if (audio_thread != null || initAudio(this)) {
                res = true;
            }
        }
        // fall back to OpenSL when AudioTrack is not requested or unavailable
        if (!res) {
            setAudioAPI(BradburyPlayer.AUDIO_API_OPENSL, BradburyPlayer.audioSampleRate());
        }
        return true;
    }

    /**
     * From API 14 the proxy comes from JVM system properties; older releases ask
     * android.net.Proxy. The port is -1 when the property is unset or empty, so "8080" gives 8080
     * and no value gives -1.
     */
    public static ProxyAddress getSystemProxy(Context ctx) {
        int port;
        String address;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            address = System.getProperty("http.proxyHost");
            String port_str = System.getProperty("http.proxyPort");
            port = !TextUtils.isEmpty(port_str) ? Integer.parseInt(port_str) : -1;
        } else {
            address = Proxy.getHost(ctx);
            port = Proxy.getPort(ctx);
        }

        Log.d("BradburyPlayer", "Proxy: " + address + ":" + port);

        return new ProxyAddress(address, port);
    }

    /**
     * The sample rate of the music stream's native output. It is used for both the AudioTrack and
     * the OpenSL setup.
     */
    public static final int audioSampleRate() {
        return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    }

    /**
     * The 512-byte buffer holds 128 frames, since a 16-bit stereo frame takes 4 bytes. If the
     * track is not initialized, the method returns false without touching the audio API or
     * starting a thread. setAudioAPI runs before the thread starts, so the first pump happens
     * after the native side knows the chosen API and rate.
     */
    private static boolean initAudio(BradburyPlayer handle) {
        int sample_rate = BradburyPlayer.audioSampleRate();
        int buf_size = 512;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                buf_size, AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            return false;
        }

        setAudioAPI(BradburyPlayer.AUDIO_API_AUDIOTRACK, sample_rate);

        audio_thread = new AudioThread(handle, track, buf_size);
        audio_thread.start();
        return true;
    }

    private native static long start(String playerName, String cookies, int playMode, String audioCodec);
    private native int nativeGetCurrentPosition(long handle);
    private native static void release(long handle);
    private native void audioCallback(long handle, byte[] buf);
    private native void nativeSeekTo(long handle, int mseconds);
    private native boolean nativeTogglePause(long handle);
    private native void nativeStop(long handle);
    private native byte[] nativeGetVideoInfo(long handle);

    /**
     * Static, so it sets the audio path for the whole process rather than for one player.
     */
    private native static void setAudioAPI(int api, int sample_rate);

    private native int nativeGetDuration(long handle);


    public native static void setToken(String token);

    public native static void setDebugLevel(int level);

    public native static void bwMode(int mode, int first, int last);

    public native static int getScaleMode();

    public native static void setScaleMode(int scale);

    public native static void renderInit(int width, int height);

    public native static void render();

    public native static void setAutoBw(boolean auto);

    public native static void setBwReserve(int reserve);

    public native static void setCorrectionSpeed(int speed);

    public native static void addHttpHeader(String header, String value);

    public native static void setProxy(String address, int port);

    public native static void setAudioNormalize(int to);

    public native static void clearHttpHeaders();

    public native static void setCacheSize(int size);

    public native static void setTimeoutConfig(int second, int microsecond);

    /**
     * These codes are not contiguous: 0x4 is unused, and ERROR and the CAS codes sit at 401 and
     * above.
     */
    public interface STATES {
        int IDLE = 0x0;
        int STARTING = 0x1;
        int PLAYING = 0x2;
        int PAUSED = 0x3;
        int NOISE = 0x5;
        int CAS_ERROR = 0x6;
        int EOS = 0x7;
        int FROZEN = 0x8;
        int UNFROZEN = 0x9;
        int BADNET = 0xA;
        int GOODNET = 0xB;

        int ERROR = 500;
        int CAS_ERROR_401 = 401;
        int CAS_ERROR_402 = 402;
        int CAS_ERROR_409 = 409;
    }

    public interface ERRORS {
        int NO_ERROR = 0x0;
        int DOWNLOAD_ERROR = 0x1;
        int HAL_ERROR = 0x2;
        int CODEC_ERROR = 0x3;
        int VDEC_ERROR = 0x4;
        int ADEC_ERROR = 0x5;
        int OPEN_CTX_ERROR = 0x6;
        int STREAM_CTX_ERROR = 0x7;
        int GL_ERROR = 0x8;
        int MASTER_PLAYLIST_ERROR = 0x9;
        int VARIANT_PLAYLIST_ERROR = 0xA;
        int FFMPEG_ERR = 10000;
        int TIMEOUT_ERROR = 0xB;
        int MASSIVE_DROP_ERROR = 0xC;
        int PLAYLIST_LOAD_ERROR = 0xD;
    }

    public interface SCALE {
        int NORMAL = 0;
        int INCREASED = 1;
    }

}
