/* Stand-in for the SMS billing service, not the real service: no payment is made and every purchase answers unpaid. */
package game;

public final class Billing {
   /** Charge-point products; the stand-in has none to offer. */
   public static Object[] products = new Object[5];

   /** Reports the fee point as not paid through the game's own result handler. */
   public static void purchase(byte fee, Object product) {
      TextBank.onFeeResult(fee, false);
   }
}
