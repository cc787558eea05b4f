/*
 * Wraps an Android AudioTrack that plays 16-bit PCM in streaming mode. prepareAudioTrack must run
 * first, because it creates mAudioTrack and records the minimum buffer size. write, play, stop and
 * release then all act on that one track. If a channel layout is refused, setup retries with
 * stereo and then mono.
 */
package cn.prisarex.tplayer.lib.core.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class TAudioTrack {  
    private String             TAG          = "TuziAudioTrack";  
    /**
     * Stays null until prepareAudioTrack succeeds, so every other method except test and
     * getMinBufferSize needs that call first.
     */
    private AudioTrack         mAudioTrack;  
    private int                mMinBufferSize;  
  
    /**
     * Returns AudioTrack's own result: the number of bytes queued, or a negative error code.
     */
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {  
        return mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);  
    }  
  
    public void play() {  
        Log.i(TAG, "play");  
        mAudioTrack.play();  
    }  
  
    public void test() {  
        Log.e(TAG, "just a test for JNI");  
    }  
  
    /** 
     * Minimum buffer size computed when the track was prepared. 
     * @see android.media.AudioTrack#getMinBufferSize 
     * 
     * @return the minimum buffer size in bytes 
     */  
    public int getMinBufferSize() {  
        return mMinBufferSize;  
    }  
  
    public void release() {  
        mAudioTrack.release();  
    }  
  
    public void stop() {  
        mAudioTrack.stop();  
    }  
  
    /**
     * Counts 1–6 and 8 each map to a fixed channel mask; any other count, such as 7, is treated as
     * stereo.
     */
    public void prepareAudioTrack(int sampleRateInHz, int nb_channels) {  
        Log.i(TAG, "prepareAudioTrack in java");  
        int channelConfig = 0;  
        // Loops until the track is built or mono also fails. For example, 6 channels that are
        // refused become 2, then 1, and the exception is rethrown only if mono is refused too.
        for (;;) {  
            if (nb_channels == 1) {  
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;  
            } else if (nb_channels == 2) {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;  
            } else if (nb_channels == 3) {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO  
                        | AudioFormat.CHANNEL_OUT_FRONT_CENTER;  
            } else if (nb_channels == 4) {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO  
                        | AudioFormat.CHANNEL_OUT_BACK_LEFT  
                        | AudioFormat.CHANNEL_OUT_BACK_RIGHT;  
            } else if (nb_channels == 5) {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO  
                        | AudioFormat.CHANNEL_OUT_BACK_LEFT  
                        | AudioFormat.CHANNEL_OUT_BACK_RIGHT  
                        | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY;  
            } else if (nb_channels == 6) {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO  
                        | AudioFormat.CHANNEL_OUT_BACK_LEFT  
                        | AudioFormat.CHANNEL_OUT_BACK_RIGHT  
                        | AudioFormat.CHANNEL_OUT_FRONT_CENTER  
                        | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY;  
            } else if (nb_channels == 8) {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO  
                        | AudioFormat.CHANNEL_OUT_BACK_LEFT  
                        | AudioFormat.CHANNEL_OUT_BACK_RIGHT  
                        | AudioFormat.CHANNEL_OUT_FRONT_CENTER  
                        | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY  
                        | AudioFormat.CHANNEL_OUT_FRONT_LEFT_OF_CENTER  
                        | AudioFormat.CHANNEL_OUT_FRONT_RIGHT_OF_CENTER;  
            } else {  
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;  
            }  
            try {  
                // The buffer is sized to exactly the platform minimum for this rate and layout,
                // and the constructor below reuses the same value.
                mMinBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,  
                        channelConfig, AudioFormat.ENCODING_PCM_16BIT);  
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  
                        sampleRateInHz, channelConfig,  
                        AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize,  
                        AudioTrack.MODE_STREAM);  
                break;  
            } catch (IllegalArgumentException e) {  
                // Fall back to fewer channels: multi-channel -> stereo -> mono
                if (nb_channels > 2) {  
                    nb_channels = 2;  
                } else if (nb_channels > 1) {  
                    nb_channels = 1;  
                } else {  
                    // Mono was the last option, so the caller gets the original exception and
                    // mAudioTrack keeps its previous value.
                    throw e;  
                }  
            }  
        }  
    }  
}
