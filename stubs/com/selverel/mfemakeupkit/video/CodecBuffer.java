// Stand-in for the make-up SDK's CodecBuffer (SDK not served by any registry): a MediaCodec buffer and its index.
package com.selverel.mfemakeupkit.video;

import java.nio.ByteBuffer;

final class CodecBuffer {
    final int index;
    final ByteBuffer buffer;

    CodecBuffer(int index, ByteBuffer buffer) {
        this.index = index;
        this.buffer = buffer;
    }

    /** A negative index means MediaCodec had no buffer. */
    boolean isValid() {
        return index >= 0 && buffer != null;
    }
}
