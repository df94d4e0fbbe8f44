/*
 * Gives each thread its own US-locale NumberFormat, created on first use, so CsvNumericParser
 * always treats '.' as the decimal separator whatever the device locale.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.text.NumberFormat;
import java.util.Locale;

class NumberFormatThreadLocal extends ThreadLocal {
  @Override
  protected Object initialValue() {
    return createNumberFormat();
  }

  protected NumberFormat createNumberFormat() {
    return NumberFormat.getNumberInstance(Locale.US);
  }
}
