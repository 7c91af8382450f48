/*
 * Reads 16-bit mono PCM from an AudioRecord into codec input buffers, with sample rate, sizes and
 * candidate sources taken from the owning config. start tries each source in order until one
 * initializes and starts recording. readInto then fills buffers from it, or with zeros when there
 * is no recorder.
 */
package com.selverel.mfemakeupkit.video;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.Buffer;

final class AudioCapture {
  private final AudioEncoderConfig owner;
  private AudioRecord recorder = null;

  AudioCapture(AudioEncoderConfig owner) {
    this.owner = owner;
  }

  int readInto(CodecBuffer cbuffer) {
    if (cbuffer == null || !cbuffer.isValid()) { return -2; }

    if (recorder != null) {
      // The result may be zero or a negative AudioRecord error code; only a positive count moves
      // the position and flips the buffer for reading.
      int rlen = recorder.read(cbuffer.buffer, owner.bufferBytes);
      if (rlen > 0) {
        ((Buffer) cbuffer.buffer).position(rlen);
        ((Buffer) cbuffer.buffer).flip();
      }
      return rlen;
    } else {
      // no recorder: feed silence
      byte[] buf = new byte[owner.bufferBytes];
      cbuffer.buffer.put(buf);
      ((Buffer) cbuffer.buffer).flip();
      return owner.bufferBytes;
    }
  }

  boolean start() {
    if (recorder != null) { return false; }

    int minBytes = AudioRecord.getMinBufferSize(
      owner.sampleRate,
      AudioFormat.CHANNEL_IN_MONO,
      AudioFormat.ENCODING_PCM_16BIT
    );

    int bufferBytes = owner.bufferBytes * owner.bufferMultiplier;
    if (bufferBytes < minBytes) {
      // Rounds past minBytes in whole bufferBytes steps, then doubles: with 2048 and a minimum of
      // 3000, 2048*(1+1)*2 = 8192.
      bufferBytes = owner.bufferBytes * (minBytes / owner.bufferBytes + 1) * 2;
    }

    for (int audioSource : owner.audioSources) {
      try {
        recorder = new AudioRecord(
          audioSource,
          owner.sampleRate,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT,
          bufferBytes
        );
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
          recorder = null;
        }
      } catch (Exception e) {
        recorder = null;
      }

      if (recorder != null) {
        try {
          recorder.startRecording();
        } catch (IllegalStateException e) {
          recorder = null;
        }
      }

      if (recorder != null) { break; }
    }

    return (recorder != null);
  }

  void release() {
    if (recorder != null) {
      recorder.release();
      recorder = null;
    }
  }
}
