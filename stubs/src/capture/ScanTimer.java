package capture;

import java.util.Timer;

/**
 * Stand-in for the zxing Android sample's inactivity timer (the sample is not served by any
 * registry): a timer whose quit() cancels what is scheduled on it.
 */
public final class ScanTimer extends Timer {

  public void quit() {
    cancel();
  }
}
