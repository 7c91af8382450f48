/*
 * Wraps one MediaCodec encoder through three states: createEncoder makes it, start configures it
 * from the first format that succeeds, optionally makes an input surface, and starts it, and reset
 * releases everything. Once an output buffer carries the end-of-stream flag, both dequeue methods
 * return null until reset.
 */
package com.selverel.mfemakeupkit.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class MediaCodecWrapper {
  private CodecState state = CodecState.UNINITIALIZED;
  private MediaCodec codec = null;
  private Surface inputSurface = null;
  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  private boolean endOfStream = false;

  MediaCodec.BufferInfo getBufferInfo() { return bufferInfo; }

  CodecBuffer dequeueOutput(long timeoutUs) throws IllegalStateException {
    if (!isStarted() || endOfStream) { return null; }
    // A negative index, such as try-again-later, is still returned, wrapped with a null buffer.
    int index = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
    ByteBuffer outBuffer = null;
    if (index >= 0) {
      outBuffer = codec.getOutputBuffers()[index];
      // The buffer is narrowed to offset through offset+size only when it holds data.
      if (
        outBuffer != null &&
        bufferInfo.size > 0
      ) {
        ((Buffer) outBuffer).position(bufferInfo.offset);
        ((Buffer) outBuffer).limit(bufferInfo.offset + bufferInfo.size);
      }
    }
    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
      endOfStream = true;
    }
    return new CodecBuffer(index, outBuffer);
  }

  void releaseOutput(CodecBuffer cb) throws IllegalStateException {
    if (isInitialized() && (cb != null && cb.isValid())) {
      codec.releaseOutputBuffer(cb.index, false);
    }
  }

  void queueInput(
    CodecBuffer cb,
    int offset,
    int size,
    long presentationTimeUs
  ) throws MediaCodec.CryptoException, IllegalStateException {
    if (cb != null && cb.isValid()) {
      codec.queueInputBuffer(
        cb.index, offset, size, presentationTimeUs, 0
      );
    }
  }

  void createEncoder(String mimeType) throws IOException {
    if (isInitialized()) { return; }
    codec = MediaCodec.createEncoderByType(mimeType);
    state = CodecState.INITIALIZED;
  }

  void start(MediaFormat[] mediaFormats, boolean createInputSurface)
  throws IllegalStateException, MediaCodec.CryptoException {
    if (!isInitialized()) { return; }

    // Errors from earlier formats are swallowed and only the last format's error is rethrown; an
    // empty array skips configure.
    for (int i=0; i<mediaFormats.length; ++i) {
      MediaFormat mediaFormat = mediaFormats[i];
      try {
        codec.configure(
          mediaFormat,
          null,
          null,
          MediaCodec.CONFIGURE_FLAG_ENCODE
        );
        break;  // only reached if the above didn't throw
      } catch (IllegalStateException | MediaCodec.CryptoException e) {
        if (i >= mediaFormats.length - 1) {
          // re-throw the exception on last codec configure failure
          throw e;
        }
      }
    }

    if (createInputSurface) {
      if (inputSurface != null) {
        inputSurface.release();
        inputSurface = null;
      }
      // MediaCodec allows createInputSurface only between configure and start.
      inputSurface = codec.createInputSurface();
    }

    codec.start();
    state = CodecState.STARTED;
  }

  Surface getInputSurface() { return inputSurface; }

  CodecBuffer dequeueInput(long timeoutUs) throws IllegalStateException {
    if (!isStarted() || endOfStream) { return null; }

    // The array is fetched first and indexed by the returned slot; clear resets position and limit
    // so writes start at zero.
    ByteBuffer[] inBuffers = codec.getInputBuffers();
    int inIndex = codec.dequeueInputBuffer(timeoutUs);
    if (inIndex >= 0) {
      ByteBuffer inBuffer = inBuffers[inIndex];
      ((Buffer) inBuffer).clear();
      return new CodecBuffer(inIndex, inBuffer);
    }

    return null;
  }

  MediaFormat getOutputFormat() throws IllegalStateException {
    if (!isInitialized()) { return null; }
    return codec.getOutputFormat();
  }

  boolean isInitialized() { return state != CodecState.UNINITIALIZED; }

  boolean isStarted() { return state == CodecState.STARTED; }

  /**
   * Each step checks the state, so an unused wrapper only gets a fresh BufferInfo and a cleared
   * end-of-stream flag; a failed stop does not block release.
   */
  void reset() {
    if (isStarted()) {
      try { codec.stop(); } catch (IllegalStateException e) { }
    }

    if (inputSurface != null) {
      inputSurface.release();
      inputSurface = null;
    }

    if (isInitialized()) {
      codec.release();
      codec = null;
      state = CodecState.UNINITIALIZED;
    }

    bufferInfo = new MediaCodec.BufferInfo();
    endOfStream = false;
  }

  /**
   * MediaCodec allows this only for surface input; the end-of-stream flag later shows up on an
   * output buffer.
   */
  void signalEndOfStream() throws MediaCodec.CodecException {
    if (!isStarted()) { return; }
    codec.signalEndOfInputStream();
  }

  private enum CodecState {
    UNINITIALIZED,
    INITIALIZED,
    STARTED
  }
}
