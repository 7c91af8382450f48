/*
 * Binds MediaCodecWrapper to one AudioEncoderConfig: timeouts, MIME type and a single media format
 * all come from the config, and no input surface is made, so input goes through dequeued buffers.
 */
package com.selverel.mfemakeupkit.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

class VideoEncoder extends MediaCodecWrapper {
  private final AudioEncoderConfig config;
  VideoEncoder(AudioEncoderConfig config) {
    this.config = config;
  }

  CodecBuffer dequeueOutput() throws IllegalStateException {
    return super.dequeueOutput(config.outputTimeoutUs);
  }

  CodecBuffer dequeueInput() throws IllegalStateException {
    return super.dequeueInput(config.inputTimeoutUs);
  }

  void createCodec() throws IOException {
    super.createEncoder(config.mimeType);
  }

  void startCodec() throws IllegalStateException, MediaCodec.CryptoException {
    super.start(new MediaFormat[] { config.createMediaFormat() }, false);
  }
}
