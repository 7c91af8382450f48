// Stand-in for the make-up SDK's AudioEncoderConfig (SDK not served by any registry): AAC mono 44.1 kHz from the microphone.
package com.selverel.mfemakeupkit.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

final class AudioEncoderConfig {
    final String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
    final int sampleRate = 44100;
    final int bitRate = 64000;
    final int bufferBytes = 2048;
    final int bufferMultiplier = 4;
    final int[] audioSources = { MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT };
    final long inputTimeoutUs = 10000;
    final long outputTimeoutUs = 10000;

    MediaFormat createMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }
}
