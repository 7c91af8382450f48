package h.d.c.z;

import h.d.c.d;
import h.d.c.e_2;
import h.d.c.h_2;
import h.d.c.m_2;
import h.d.c.o_2;
import h.d.c.q_2;
import h.d.c.r_2;
import h.d.c.s;
import h.d.c.x.b;
import h.d.c.maxicode.decoder.c;

import java.util.Map;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 *
 */
public final class a implements o_2 {

  /**
   * Shared empty array of result points; every result built here gets this same instance.
   */
  private static final s[] b = new s[0];

  private final c a_4 = new c();

  /**
   * Locates and decodes a MaxiCode in an image. Only pure barcode images are supported.
   *
   * @throws m_2 if the PURE_BARCODE hint is missing or no code is found
   * @throws d if error correction fails
   * @throws h_2 if the MaxiCode mode is not supported
   */
  @Override
  public q_2 b(h.d.c.c image, Map<e_2,?> hints)
      throws m_2, d, h_2 {
    // Only pure barcode images are sampled, so a missing hints map or a missing PURE_BARCODE key
    // fails before any work is done.
    if (hints == null || !hints.containsKey(e_2.PURE_BARCODE)) {
      throw m_2.a();
    }

    b matrix = c(image.a());

    h.d.c.x.e_2 decoderResult = a_4.b(matrix, hints);
    q_2 result = new q_2(decoderResult.h(), 
            decoderResult.e(), b, h.d.c.a.MAXICODE);
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(r_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void a() {
    // do nothing
  }

  /**
   * Samples the 30 x 33 module grid from the enclosing rectangle of the code;
   * odd rows are shifted by half a module.
   */
  private static b c(b image) throws m_2 {
    int[] enclosingRectangle = image.j();
    if (enclosingRectangle == null) {
      throw m_2.a();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    b matrix = new b(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples the vertical centre of row y. With height 330: (y * 330 + 165) / 33 = 10y + 5.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Odd rows move right by half a module. With width 300, x = 0 samples at left + 5 on even
        // rows and left + 10 on odd rows.
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.f(ix, iy)) {
          matrix.q(x, y);
        }
      }
    }
    return matrix;
  }

}
