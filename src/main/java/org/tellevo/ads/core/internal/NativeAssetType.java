/*
 * Names native asset kinds and pairs each with the fixed integer code getValue returns.
 */
package org.tellevo.ads.core.internal;

public enum NativeAssetType {
      SPONSORED(1),
      DESC(2),
      RATING(3),
      CTA(12) ;

      private final int value;

      NativeAssetType(int value) {

            this.value = value;
      }

      public int getValue() {
            return value;
      }
}
