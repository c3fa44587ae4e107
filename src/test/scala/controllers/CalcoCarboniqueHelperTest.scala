/*
 * Pins the helper's saturation index for two input sets and the class bounds of getSandreValue:
 * values within ±0.2 give 2, up to ±0.3 give 1 or 3, values beyond give 0 or 4, and NaN gives 4.
 */
package controllers

import org.junit.Assert._
import org.junit.Test

class CalcoCarboniqueHelperTest {
  @Test def saturationIndexAndSandreClasses(): Unit = {
    val helper = new CalcoCarboniqueHelper
    assertEquals(0.109, helper.calculate(12, 7.0, 20, 80, 400), 1e-9)
    assertEquals(0.684, helper.calculate(20, 7.2, 25, 100, 500), 1e-9)
    assertEquals(Seq(0, 1, 1, 2, 2, 3, 3, 4, 4),
      Seq(-0.31, -0.3, -0.21, -0.2, 0.2, 0.21, 0.3, 0.31, Double.NaN).map(helper.getSandreValue))
  }
}
