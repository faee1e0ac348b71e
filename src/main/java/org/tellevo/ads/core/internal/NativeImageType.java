/*
 * Pairs the icon and main native image kinds with the integer codes getValue returns.
 */
package org.tellevo.ads.core.internal;

public enum NativeImageType {
      ICON(1),
      MAIN(3) ;

      private final int value;

      NativeImageType(int value) {

            this.value = value;
      }

      public int getValue() {
            return value;
      }
}
