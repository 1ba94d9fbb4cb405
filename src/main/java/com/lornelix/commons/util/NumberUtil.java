/*
 * Rounds doubles through BigDecimal built from the double's decimal string.
 */
package com.lornelix.commons.util;

import java.math.BigDecimal;

public class NumberUtil {

  public static double round(double value, int precision, int roundingFormat) {
    BigDecimal bd = new BigDecimal(Double.toString(value));
    double d = bd.setScale(precision, roundingFormat).doubleValue();
    return d;
  }

  public static double roundUp(double value, int precision) {
    // Rounds away from zero, so roundUp(1.201, 2) gives 1.21.
    return round(value, precision, BigDecimal.ROUND_UP);
  }

}
