package th.co.bridavio;

/**
 * Placeholder resource class.
 */
public final class R {
  private R() {
  }
}
