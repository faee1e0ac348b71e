/*
 * Pairs image and script resource kinds with integer codes read through getValue.
 */
package org.tellevo.ads.core.internal;

public enum ResourceType {
      IMAGE(1),
      JS(2) ;

      private final int value;

      ResourceType(int value) {

            this.value = value;
      }

      public int getValue() {
            return value;
      }
}
