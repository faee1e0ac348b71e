/*
 * Static lookup turning a nullable integer type code into a source-name string.
 */
package app.util;

public final class SdkTypeMapper {
   public static final SdkTypeMapper INSTANCE = new SdkTypeMapper();

   private SdkTypeMapper() {
   }

   // Unknown or missing types fall back to "pangle".
   public static String toSourceName(Integer type) {
      String sourceName;
      // Null is checked first because unboxing null throws; e.g. 1 gives "self" and 7 gives
      // "pangle".
      if (type != null && type == 0) {
         sourceName = "pangle";
      } else if (type != null && type == 1) {
         sourceName = "self";
      } else {
         sourceName = "pangle";
      }

      return sourceName;
   }
}
