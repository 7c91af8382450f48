package h.d.c.z.b;

import h.d.c.d;
import h.d.c.h_2;
import h.d.c.x.n.e_2;

import java.util.Map;

/**
 * Decodes the codewords of a MaxiCode that has already been extracted from an image.
 *
 */
public final class c {

  private final h.d.c.x.n.c a_4;

  public c() {
    a_4 = new h.d.c.x.n.c(h.d.c.x.n.a.o);
  }

  /**
   * <p>Decodes a MaxiCode, returning any error correction performed.</p>
   *
   * @param bits MaxiCode content
   * @return the decoded result
   * @throws h_2 if the MaxiCode mode is not supported
   * @throws d if error correction fails
   */
  public h.d.c.x.e_2 b(h.d.c.x.b bits, Map<h.d.c.e_2,?> hints) throws h_2, d {

    byte[] codewords = new a(bits).a();
 
    // The first 20 codewords form one block of 10 data and 10 error correction codewords. It is
    // corrected first because the mode in its first codeword picks the layout of the rest.
    a(codewords, 0, 10, 10, 0);
    // The mode is the low four bits of the first corrected codeword.
    int mode = codewords[0] & 0x0F;

    byte[] datawords;
    switch (mode)
     {
       case 2:
       case 3:
       case 4:
           // From codeword 20 on there are 84 data and 40 error correction codewords. They are
           // corrected as two interleaves (even, then odd), each holding 42 data and 20 error
           // correction codewords.
           a(codewords, 20, 84, 40, 1);
           a(codewords, 20, 84, 40, 2);
           datawords = new byte[94];
           break;
       case 5:
           // There are 68 data and 56 error correction codewords, which gives 34 + 28 per
           // interleave.
           a(codewords, 20, 68, 56, 1);
           a(codewords, 20, 68, 56, 2);
           datawords = new byte[78];
           break;
       default:
         throw h_2.a();
    }

    // The data words are the 10 primary data codewords plus the secondary data. The primary error
    // correction codewords 10 to 19 are skipped, so the totals are 10 + 84 = 94 and 10 + 68 = 78.
    System.arraycopy(codewords, 0, datawords, 0, 10);
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

    return b.a(datawords, mode);
  }

  /**
   * Corrects codewords in place starting at start. Mode 0 uses every codeword, mode 1 the even
   * offsets and mode 2 the odd offsets.
   */
  private void a(byte[] codewordBytes, 
                 int start, 
                 int dataCodewords, 
                 int ecCodewords, 
                 int mode) throws d {
    int codewords = dataCodewords + ecCodewords;

    // modes 1 and 2 use only the even or the odd bytes
    int divisor = mode == 0 ? 1 : 2;

    // First read into an array of ints
    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      if ((mode == 0) || (i % 2 == (mode - 1))) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      // Each interleave carries half of the error correction codewords.
      a_4.a(codewordsInts, ecCodewords / divisor);
    } catch (e_2 ignored) {
      // Any failure of the inner corrector is reported as d.
      throw d.a();
    }
    // Copy back into array of bytes -- only the data bytes are copied back
    for (int i = 0; i < dataCodewords; i++) {
      if ((mode == 0) || (i % 2 == (mode - 1))) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }

}
