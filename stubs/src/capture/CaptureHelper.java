package capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velmelix.webview.CaptureActivity;

import camera.CameraManager;

/**
 * Stand-in for the zxing Android sample's decode loop (the sample is not served by any registry).
 * A background thread takes frames from CameraManager while the camera is open, decodes them with
 * zxing core and hands the first text found to CaptureActivity.handleDecode on the main thread.
 */
public final class CaptureHelper {

  private static final long FRAME_INTERVAL = 200L; // 两帧之间的间隔（毫秒）

  private final CaptureActivity activity;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Thread decodeThread;
  private volatile boolean running = true;

  public CaptureHelper(CaptureActivity activity) {
    this.activity = activity;
    decodeThread = new Thread(this::decodeLoop, "decode");
    decodeThread.start();
  }

  private void decodeLoop() {
    QRCodeReader reader = new QRCodeReader();
    while (running) {
      try {
        Bitmap frame = CameraManager.get().getFrame();
        if (frame != null) {
          int width = frame.getWidth();
          int height = frame.getHeight();
          int[] pixels = new int[width * height];
          frame.getPixels(pixels, 0, width, 0, 0, width, height);
          Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
          final String text = result.getText();
          running = false;
          mainHandler.post(() -> activity.handleDecode(text));
          return;
        }
      } catch (ReaderException | RuntimeException e) {
        // 本帧没有可识别的二维码，或读坏了，等下一帧
      } finally {
        reader.reset();
      }
      try {
        Thread.sleep(FRAME_INTERVAL);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** Stops the loop and drops a result not yet handed over; waits for the thread to end. */
  public void shutdown() {
    running = false;
    decodeThread.interrupt();
    try {
      decodeThread.join(500L);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    mainHandler.removeCallbacksAndMessages(null);
  }
}
