/* Stand-in for the carrier/device information of the SMS billing service, not the real service. */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class DeviceInfo {
   public DeviceInfo(MIDlet midlet) {
   }

   /** Billing mode; the stand-in knows no carrier, so never 1 (single payment). */
   public static int getFeeMode() {
      return 0;
   }
}
