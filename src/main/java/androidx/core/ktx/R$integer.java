/*
 * Holds one fixed int identifier for an integer resource, in a class that cannot be instantiated.
 */
package androidx.core.ktx;

public final class R$integer {
  public static final int status_bar_notification_info_maxnum = 2131296261;

  private R$integer() {}
}
