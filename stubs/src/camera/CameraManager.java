package camera;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the zxing Android sample's CameraManager and for the camera device (the sample is
 * not served by any registry, and there is no camera here). The preview frame is the image file
 * (PNG or JPEG) named by the system property "camera.frame"; it is read again for every frame.
 */
public final class CameraManager {

  /** 系统属性：当作摄像头预览帧的图片路径 */
  public static final String FRAME_PROPERTY = "camera.frame";

  private static CameraManager cameraManager;

  private final Application application;
  private volatile File frameFile; // 打开后的预览帧来源，关闭时为 null

  private CameraManager(Application application) {
    this.application = application;
  }

  public static void init(Application application) {
    if (cameraManager == null) {
      cameraManager = new CameraManager(application);
    }
  }

  public static CameraManager get() {
    return cameraManager;
  }

  /** Opens the "camera": fails like a busy or missing camera when the frame image is not there. */
  public void openDriver(SurfaceHolder holder) throws IOException {
    String path = System.getProperty(FRAME_PROPERTY);
    if (path == null || !new File(path).isFile()) {
      throw new IOException("no camera frame: " + path);
    }
    frameFile = new File(path);
  }

  public void closeDriver() {
    frameFile = null;
  }

  /** The current preview frame, or null while the camera is closed or the image unreadable. */
  public Bitmap getFrame() {
    File file = frameFile;
    return file == null ? null : BitmapFactory.decodeFile(file.getPath());
  }

  /** 取景框：屏幕中央、边长为短边 3/5 的正方形 */
  public Rect getFramingRect() {
    DisplayMetrics metrics = application.getResources().getDisplayMetrics();
    int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
    int left = (metrics.widthPixels - side) / 2;
    int top = (metrics.heightPixels - side) / 2;
    return new Rect(left, top, left + side, top + side);
  }
}
