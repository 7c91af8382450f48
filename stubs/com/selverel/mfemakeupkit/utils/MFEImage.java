// Stand-in for the make-up SDK's MFEImage (SDK not served by any registry): an image frame.
package com.selverel.mfemakeupkit.utils;

public interface MFEImage {
    int getWidth();

    int getHeight();
}
