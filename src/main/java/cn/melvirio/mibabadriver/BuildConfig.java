package cn.melvirio.mibabadriver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
