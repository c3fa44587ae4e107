/*
 * Computes a pHs value from temperature-polynomial pK constants, corrected by an ionic-strength
 * term derived from RS, plus TAC and Ca, and returns the measured pH minus that pHs.
 * getSandreValue then maps this difference to a class from 0 to 4.
 */
package controllers

class CalcoCarboniqueHelper {
  def calculate(pT : Double, pH : Double, pTAC : Double, pCa : Double, pRS : Double) = {
    var T = pT
    var H = pH
    var TAC = pTAC
    var Ca = pCa
    var RS = pRS
    var T2: Double = 0
    var T3: Double = 0
    var pHs: Double = 0
    var IS: Double = 0
    var C: Double = 0
    var pK1: Double = 0
    var pK2: Double = 0
    var pKs: Double = 0
    var FI: Double = 0
    var rFI: Double = 0
    var EP1: Double = 0
    var EP2: Double = 0
    var EP4: Double = 0
    var pK_1: Double = 0
    var pK_2: Double = 0
    var pK_s: Double = 0
    var logTAC: Double = 0
    var logCa: Double = 0
    var ionsH: Double = 0
    var K2: Double = 0
    var p: Double = 0

    // The polynomials below are written in T/1000, so pT is scaled first.
    T /= 1000
    T2 = Math.pow(T, 2)
    T3 = Math.pow(T, 3)

    
    pK1 = 6.583 - (12.30 * T) + (163.5 * T2) - (646 * T3)
    pK2 = 10.627 - (15.04 * T) + (135.3 * T2) - (328 * T3)
    pKs = 8.022 + (14 * T) - (61 * T2) + (444 * T3)
    FI = RS * (5.0 / 200000.0)

    rFI = Math.sqrt(FI)
    EP1 = rFI / (1 + (1.4 * rFI))
    EP2 = EP1 * 2
    EP4 = (4 * rFI) / (1 + (3.9 * rFI))

    pK_1 = pK1 - EP1
    pK_2 = pK2 - EP2
    pK_s = pKs - EP4

    C = pK_2 - pK_s + 9.195
    // A TAC or Ca of zero or below gives an infinite or NaN logarithm, and that carries through to
    // the result.
    logTAC = Math.log10(TAC * 5.6)
    logCa = Math.log10(Ca * 5.6)
    ionsH = Math.pow(10.0, -H)

    K2 = -pK_2
    K2 = Math.pow(10.0, K2)

    p = Math.log10(1 + ((2 * K2) / ionsH))
    pHs = C - (logTAC + logCa) + p

    // Rounds pHs to three decimals, e.g. 7.12345 becomes 7123 and then 7.123.
    pHs = (pHs * 1000).round.toDouble / 1000
    IS = H - pHs

    IS
  }

  def getSandreValue(is : Double) = {
    is match {
        case x if x < -0.3 => 0
        case x if x >= -0.3 && x < -0.2 => 1
        // The bounds -0.2 and 0.2 fall in class 2. A NaN input fails every guard and lands in
        // class 4.
        case x if x >= -0.2 && x <= 0.2 => 2
        case x if x > 0.2 && x <= 0.3 => 3
        case _ => 4
    }
  }
}
