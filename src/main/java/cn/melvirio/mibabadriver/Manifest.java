/*
 * Holds the string name of the app's custom push-message permission.
 */
package cn.melvirio.mibabadriver;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.melvirio.mibabadriver.permission.JPUSH_MESSAGE";
  }
}
