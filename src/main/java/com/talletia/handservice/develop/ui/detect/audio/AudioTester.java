/*
 * Records the microphone to a PCM file for a fixed window, then plays the file back through the
 * voice-call stream or, for a headset test, the music stream. Before recording, the volume of the
 * stream chosen by getVolumeFlag is raised to its maximum. startAudioRecorder runs recording and
 * playback on one worker thread and posts a timer to the caller's handler that ends recording by
 * clearing m_bRecording. Message 0 goes to that handler when recording ends and message 1 when
 * playback starts. stopAudio can be called at any point: it sets isStopTest so the worker skips
 * later stages, and it releases the recorder and track; release restores the saved volume and
 * deletes the file.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioTester {
    public static final String TAG = "AudioHelper";
    static final String FACTORY_TEST = "factory_test";

    /* Use 44100 Hz sampling rate */
    static final int m_nFrequence = 44100;

    /* Use PCM 16bit configuration */
    static final int m_nChannelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /**
     * With 44100 Hz mono 16-bit PCM, one second of audio is 88200 bytes, so startPlayFile's
     * 44100-byte buffer holds half a second.
     */
    static final int m_nAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord m_AudioRecord;

    private AudioTrack m_AudioTrack;

    /**
     * Filled by setMaxVolume and written back by setCurrentVolume. Until setMaxVolume runs they
     * hold 0 and normal ringer mode, and setCurrentVolume would apply those.
     */
    private int m_nOriginalvolume = 0;
    private int currentRingMode = AudioManager.RINGER_MODE_NORMAL;

    private int m_nRecBufSize;
    private int m_nPlayBufSize;
    /**
     * Static, so every instance points at the same audioloop.pcm path on external storage.
     */
    private static String m_szPCMFileName;
    private Context context;
    private AudioManager mAudioManager;
    private boolean m_bRecording = false;
    private Handler handler;
    /**
     * Set only by stopAudio and reset only by the constructor, so once stopped a tester skips
     * every later stage for good.
     */
    private boolean isStopTest = false;

    private boolean isHeadsetTest = false;

    public AudioTester(Context context1, Handler handler) {

        this.context = context1;

        this.handler = handler;
        isStopTest = false;
        init();

    }

    private void init() {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        m_szPCMFileName = new File(Environment.getExternalStorageDirectory(), "audioloop.pcm").getPath();
    }

    public void setHeadsetTest(boolean val) {
        isHeadsetTest = val;
    }

    public void startAudioRecorder() {
        // initAudioRecord blocks this thread until recording ends, so message 0 follows the end of
        // recording. Playback then also runs here unless stopAudio was called meanwhile.
        new Thread(new Runnable() {
            public void run() {
                initAudioRecord();
                handler.sendEmptyMessage(0);

                if (!isStopTest) {
                    if (isHeadsetTest) {
                        Log.d(TAG, "initAndAduioTrack STREAM_MUSIC");

                        initAndAduioTrack();

                    } else {
                        Log.d(TAG, "initAudioReceiver STREAM_VOICE_CALL");
                        initAudioReceiver();
                    }
                }
            }
        }).start();

        // The timer starts when this method is called, not when recording begins, so AudioRecord
        // setup time counts against MIC_RECORD_TIME; the runnable runs on the handler's thread.
        handler.postDelayed(new afterRecordRunnable(), Constants.MIC_RECORD_TIME);
    }

    class afterRecordRunnable implements Runnable {

        public void run() {
            m_bRecording = false;
        }

    }

    public void initAudioRecord() {
        // Minimum buffer sizes for the shared format; the record size also sets the chunk size of
        // each read in writeDatatoFile.
        m_nRecBufSize = AudioRecord.getMinBufferSize(m_nFrequence, m_nChannelConfiguration, m_nAudioEncoding);

        m_nPlayBufSize = AudioTrack.getMinBufferSize(m_nFrequence, m_nChannelConfiguration, m_nAudioEncoding);

        m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, m_nFrequence,
                m_nChannelConfiguration, m_nAudioEncoding, m_nRecBufSize);

        // factory_test=1 is set only for the earpiece path, and release sets it back to 0.
        if (!isHeadsetTest) {
            mAudioManager.setParameters(FACTORY_TEST + "=1");
        }

        // Set before the read loop in writeDatatoFile starts; the timer or stopAudio clears it.
        m_bRecording = true;

        if (!isStopTest) {
            setMaxVolume();
            writeDatatoFile();
        }
    }

    /**
     * Saves the stream volume and ringer mode before raising the stream to its maximum. Flag 0
     * changes the volume without showing the system volume UI.
     */
    private void setMaxVolume() {

        int volumeflag = getVolumeFlag();

        m_nOriginalvolume = mAudioManager.getStreamVolume(volumeflag);

        currentRingMode = mAudioManager.getRingerMode();

        int m_nMaxValue = mAudioManager.getStreamMaxVolume(volumeflag);

        Log.d("AudioCircuit", "m_nOriginalvolume: " + m_nOriginalvolume + " m_nMaxValue: " + m_nMaxValue);

        try {
            mAudioManager.setStreamVolume(volumeflag, m_nMaxValue, 0);
        } catch (Exception e) {
            Log.e(TAG, "setStreamVolume error");
        }
    }

    public void setCurrentVolume() {
        int volumeflag = getVolumeFlag();
        try {
            mAudioManager.setStreamVolume(volumeflag, m_nOriginalvolume, 0);
        } catch (Exception e) {
            Log.e(TAG, "setStreamVolume error");
        }
        mAudioManager.setRingerMode(currentRingMode);
    }

    public int getVolumeFlag() {
        // setMaxVolume and setCurrentVolume both use this, so the restored stream matches the
        // raised one as long as isHeadsetTest does not change between them.
        return isHeadsetTest ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }

    public void initAndAduioTrack() {

        m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_nFrequence, m_nChannelConfiguration,
                m_nAudioEncoding, m_nPlayBufSize, AudioTrack.MODE_STREAM);

        startPlayFile();
    }

    public void initAudioReceiver() {

        String PRODUCT = Build.MODEL;

        // One device model, matched case-insensitively against Build.MODEL, plays the earpiece
        // test on the music stream; every other model uses the voice-call stream.
        if (PRODUCT.equalsIgnoreCase("ZTE S2010")) {

            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_nFrequence, m_nChannelConfiguration,
                    m_nAudioEncoding, m_nPlayBufSize, AudioTrack.MODE_STREAM);

        } else {
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, m_nFrequence, m_nChannelConfiguration,
                    m_nAudioEncoding, m_nPlayBufSize, AudioTrack.MODE_STREAM);
        }

        startPlayFile();
    }

    private void writeDatatoFile() {
        try {
            // With no recorder the method returns at once; a failed startRecording is only logged
            // and the method carries on.
            if (m_AudioRecord == null) {
                return;
            } else {
                m_AudioRecord.startRecording();
            }
        } catch (IllegalStateException e) {

            Log.e(TAG, e.toString());

        }
        byte[] audiodata = new byte[m_nRecBufSize];
        FileOutputStream fout = null;
        int readsize = 0;
        try {
            File file = new File(m_szPCMFileName);
            // Any file left by an earlier run is removed before the new recording is written.
            if (file.exists()) {
                file.delete();
            }
            fout = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!isStopTest) {
            // The loop runs until the timer or stopAudio clears m_bRecording. It stops early if
            // stopAudio has already released the recorder.
            while (m_bRecording) {
                if (m_AudioRecord == null) {
                    break;
                } else {
                    readsize = m_AudioRecord.read(audiodata, 0, m_nRecBufSize);
                }
                // Only reads that return data are written.
                if (readsize > 0) {
                    try {
                        fout.write(audiodata, 0, readsize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // After a normal end of recording the recorder is released and the field cleared here,
            // so a later stopAudio finds no recorder to stop.
            try {
                m_AudioRecord.stop();
                m_AudioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_AudioRecord = null;
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startPlayFile() {
        if (m_AudioTrack != null) {
            try {
                m_AudioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Half a second of audio per read, as worked out at the format fields.
            byte[] out_bytes = new byte[m_nFrequence];
            FileInputStream is = null;
            File file = new File(m_szPCMFileName);
            try {
                is = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent just before streaming starts, so the caller's progress ticks begin with
            // playback.
            handler.sendEmptyMessage(1);

            if (is != null) {

                try {
                    int len;
                    // In stream mode write blocks until the chunk is queued, so this loop is paced
                    // by playback. A track cleared by stopAudio ends it, and the finally block
                    // still closes the stream on that return.
                    while ((len = is.read(out_bytes)) != -1) {
                        if (m_AudioTrack == null) {
                            return;
                        } else {
                            m_AudioTrack.write(out_bytes, 0, len);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Once the whole file has been written, the track is stopped, released and cleared.
            try {
                m_AudioTrack.stop();
                m_AudioTrack.release();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_AudioTrack = null;
        }
    }

    public void release() {
        // Undoes the side effects of a run: the saved volume and ringer mode, the factory_test
        // parameter and the recording file.
        setCurrentVolume();
        mAudioManager.setParameters(FACTORY_TEST + "=0");
        try {

            File file = new File(m_szPCMFileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAudio() {
        // Setting isStopTest as well as clearing m_bRecording makes the worker skip playback once
        // its read loop ends. The null checks in the record and play loops cover the fields
        // cleared below.
        isStopTest = true;
        m_bRecording = false;
        if (m_AudioRecord != null) {
            try {
                m_AudioRecord.stop();
                m_AudioRecord.release();
            } catch (Exception e) {
                Log.i(TAG, "stopAudio error");
                e.printStackTrace();
            }
            m_AudioRecord = null;
        }

        if (m_AudioTrack != null) {
            try {
                m_AudioTrack.stop();
                m_AudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_AudioTrack = null;
        }
    }
}
