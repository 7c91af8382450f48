/*
 * Wraps a US-locale DecimalFormat with pattern ###.##, which prints at most two fraction digits
 * and no grouping separators.
 */
package app.telemetry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

final class DecimalFormatter {
   final DecimalFormat format;
   private static final Locale locale = Locale.US;

   DecimalFormatter() {
      this.format = (DecimalFormat)NumberFormat.getNumberInstance(locale);
      this.format.applyPattern("###.##");
   }
}
