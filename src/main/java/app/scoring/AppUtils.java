/*
 * Static helpers used across the app: runtime-permission checks and requests, Toast and
 * AlertDialog shortcuts, BigDecimal add and subtract with rounding, dotted version comparison,
 * device, package and storage queries, camera opening, and small string conversions. Most methods
 * stand alone, but a few call each other. canUseCamera relies on openFrontCamera, which checks
 * getDeviceName before its fallback; splitEncodedParts passes each part through charCodesToString;
 * getTimestamp reads the clock through now(). The only shared mutable state is the static toast
 * field reused by showToast.
 */
package app.scoring;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AppUtils {
    /**
     * Compares against one fixed package-name literal, so only a build installed under that exact
     * id gets false.
     */
    public static boolean isNotOfflinePackage(Context context) {
        return (!context.getPackageName().equals("com.velmelix.offline"));
    }

    //判断权限是否打开
    public static boolean checkPermissionGranted(Activity activity, String permission) {
        // Below API 23 (M) permissions are granted at install time, so the method skips the check
        // and returns true. A denied permission only shows a toast pointing the user to the
        // tablet's settings and returns false; it never asks the system for the permission.
        boolean flag = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "请前往平板设置页面开启权限", Toast.LENGTH_SHORT).show();
                flag = false;
            }
        }
        return flag;
    }

    //动态申请权限
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns true when the API is below 23, the array is null or empty, or every permission
        // is already held. Otherwise it asks only for the missing ones and returns false, and the
        // user's answer arrives later in the activity's onRequestPermissionsResult under
        // requestCode.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
            int size = permissionList.size();
            if (size != 0) {
                activity.requestPermissions(permissionList.toArray(new String[size]), requestCode);
                flag = false;
            }
        }
        return flag;
    }

    //动态申请权限   弹出提示框
    public static boolean requestPermissionsWithDialog(Activity activity, String[] permissions, int requestCode) {
        // Uses the same filtering as requestPermissions, but first shows an explanation dialog.
        // The system prompt appears only after the positive button is pressed. Cancel just
        // dismisses, so no request is made and no result callback follows.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionList = new ArrayList<>();
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
            final int size = permissionList.size();
            if (size != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                // The message is chosen from the first entry of the original array, not from the
                // missing list. For example, {CAMERA, RECORD_AUDIO} with only audio missing still
                // shows the camera text. Any other first permission gets a dialog with a title and
                // no message. permissions cannot be null here, because size != 0 requires at least
                // one entry.
                if (permissions[0].equals(Manifest.permission.CAMERA)) {
                    builder.setMessage("获取您的摄像头权限是为了使用扫码功能");
                }
                builder.setTitle("权限使用说明");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(permissionList.toArray(new String[size]), requestCode);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                flag = false;
            }
        }
        return flag;
    }

    /**
     * 判断是否为大屏
     */
    public static boolean isLargeScreen(Context context) {
        // Keeps only the size bits of screenLayout. The size constants rise from small to xlarge,
        // so both large and xlarge screens return true.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * 打开前置摄像头
     */
    public static Camera openFrontCamera() {
        // Walks every camera index and tries to open each front-facing one. A RuntimeException
        // from open, such as when the camera is busy, is swallowed and leaves cam null, so the
        // caller gets null when nothing could be opened.
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                } catch (RuntimeException e) {
                }
            }
            // Fallback for a device with exactly one camera when no front camera was opened: on
            // the last index it opens camera 0 whatever way it faces, unless the device name
            // contains one fixed model string. This open is outside the try, so a failure here
            // throws to the caller.
            if (cam == null && cameraCount == 1 && camIdx == cameraCount - 1 && !getDeviceName().contains("TECLAST TbooK")) {
                cam = Camera.open(0);

            }
        }
        return cam;

    }

    /**
     * One Toast shared by showToast, so rapid calls replace the visible text instead of queuing a
     * new toast each time.
     */
    public static Toast toast;

    /**
     * 调用Toast,判断以便于连续显示
     */
    public static void showToast(Context context, String message) {
        // Only the first call's context is used to create the toast; later calls reuse that
        // instance and ignore the context passed in.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    public static String[] splitEncodedParts(String encoded) {
        StringBuffer sb = new StringBuffer();
        char[] chars = encoded.toCharArray();
        String[] s = new String[0];
        for (int i = 0; i < chars.length; i++) {
            if (i == chars.length - 1) {
                sb.append((int) chars[i]);
            } else {
                sb.append((int) chars[i]);
                sb.append(",");
            }
        }
        if (sb.indexOf(",1,") > 0 && sb.toString().split(",1,").length > 3) {
            String[] decodedStrParts = sb.toString().split(",1,");
            String decodedFileName = null, fileSize = null, img64 = null, audio64 = null;
            // Each pass assigns the same four fixed indexes; the loop otherwise only prints every
            // part.
            for (int i = 0; i < decodedStrParts.length; i++) {
                System.out.println(decodedStrParts[i]);
                decodedFileName = decodedStrParts[0];
                fileSize = decodedStrParts[1];
                img64 = decodedStrParts[2];
                audio64 = decodedStrParts[3];
            }
            String string1 = charCodesToString(decodedFileName);
            String string2 = charCodesToString(fileSize);
            String string3 = charCodesToString(img64);
            String string4 = charCodesToString(audio64);
            s = new String[]{string1, string2, string3, string4};
        }

        return s;
    }


    /**
     * A negative places is treated as 0, and rounding is half-up. For example,
     * subtractDecimal("10.255", "0.1", 2) gives 10.155, returned as "10.16". Text that is not a
     * number makes BigDecimal throw NumberFormatException.
     */
    public static String subtractDecimal(String dnumber, String number, int places) {
        int newdecimal = 0;
        if (places >= 0) {
            newdecimal = places;
        } else {
            newdecimal = 0;
        }
        BigDecimal bignumber = new BigDecimal(dnumber);
        BigDecimal no = new BigDecimal(number);
        return bignumber.subtract(no).setScale(newdecimal, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 一个按钮的 显示框
     *
     * @param str     显示的文字
     * @param context
     */
    public static void showAlert(String str, Context context) {
        // The positive button's listener is empty, and the dialog closes on click. showNotice
        // below builds the identical dialog.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(str)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * 一个消息提示
     *
     * @param str
     * @param context
     */
    public static void showNotice(String str, Context context) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(str)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Same clamping and half-up rounding as subtractDecimal. For example, addDecimal("1.005", "0",
     * 2) returns "1.01".
     */
    public static String addDecimal(String dnumber, String number, int places) {
        int newdecimal = 0;
        if (places >= 0) {
            newdecimal = places;
        } else {
            newdecimal = 0;
        }
        BigDecimal bignumber = new BigDecimal(dnumber);
        BigDecimal no = new BigDecimal(number);
        return bignumber.add(no).setScale(newdecimal, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Reverses the comma-separated code encoding: "97,98" becomes "ab". An empty string splits
     * into one empty element, so parseInt throws NumberFormatException.
     */
    public static String charCodesToString(String charCode) {
        StringBuffer sb = new StringBuffer();
        String[] s = charCode.split(",");
        for (int i = 0; i < s.length; i++) {
            sb.append((char) Integer.parseInt(s[i]));
        }
        return sb.toString();
    }

    public static Bitmap decodeBase64Bitmap(String img64) {
        // Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns
        // null when the bytes are not a decodable image, so callers can receive null.
        byte[] decode = Base64.decode(img64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return bitmap;
    }

    //中文标点转英文
    public final static String replaceFullWidthPunctuation(String inputString) {
        // The first 20 entries are Chinese or full-width marks and the last 20 are their ASCII
        // replacements at the same offset. Entry i is replaced by entry i + 20. For example,
        // "你好，世界！" becomes "你好,世界!". replaceAll treats each source entry as a regex, and none of
        // these source characters is a regex metacharacter.
        String[] symbol = new String[]{"！", "，", "。", "；", "~", "《", "》", "（", "）", "？", "”", "｛", "｝", "“", "：", "【", "】", "”", "‘", "’", "!", ",", ".", ";", "`", "<", ">", "(", ")", "?", "\"", "{", "}", "\"", ":", "{", "}", "\"", "'", "\'"};
        for (int i = 0; i < symbol.length / 2; i++) {
            inputString = inputString.replaceAll(symbol[i], symbol[i + symbol.length / 2]);
        }
        return inputString;
    }


    /**
     * 获取当前时间的时间戳字符串
     */
    public final static String getTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // result is 17 digits in local time: 4 for the year, 2 each for month, day, hour, minute
        // and second, and 3 for milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(new Date(now()));
    }

    /**
     * Returns true only when the server version is strictly newer. Either side being empty gives
     * false. Segments must be integers, or parseInt throws NumberFormatException.
     */
    public static boolean isVersionNewer(String mServerVersion, String mLocalVersion) {
        boolean result = false;
        if (TextUtils.equals(mServerVersion, "") || TextUtils.equals(mLocalVersion, "")) {
            return result;
        }
        // Drops the local suffix from the first "b", so "1.2.3b4" is compared as "1.2.3". The
        // server string is not trimmed this way.
        if (mLocalVersion.indexOf("b") != -1) {
            mLocalVersion = mLocalVersion.substring(0, mLocalVersion.indexOf("b"));
        }
        String[] serEn = mServerVersion.split("\\.");
        String[] locEn = mLocalVersion.split("\\.");
        // With equal segment counts, the first differing segment decides: "1.10.0" against "1.9.5"
        // compares 10 > 9 and returns true. Identical versions give false.
        if (serEn.length == locEn.length) {
            for (int i = 0; i < serEn.length; i++) {
                if (Integer.parseInt(serEn[i]) > Integer.parseInt(locEn[i])) {
                    result = true;
                    break;
                } else if (Integer.parseInt(serEn[i]) < Integer.parseInt(locEn[i])) {
                    result = false;
                    break;
                } else {
                    if (Integer.parseInt(serEn[i]) == Integer.parseInt(locEn[i])) {
                        result = false;
                    }
                }
            }
        } else if (serEn.length > locEn.length) {
            // The server has extra segments. If the shared prefix is equal, it counts as newer
            // only if some extra segment is non-zero: "1.2.1" against "1.2" is true, while "1.2.0"
            // against "1.2" is false.
            for (int i = 0; i < locEn.length; i++) {
                if (Integer.parseInt(serEn[i]) > Integer.parseInt(locEn[i])) {
                    result = true;
                    break;
                } else if (Integer.parseInt(serEn[i]) < Integer.parseInt(locEn[i])) {
                    result = false;
                    break;
                } else if (Integer.parseInt(serEn[i]) == Integer.parseInt(locEn[i])) {
                    if (i != locEn.length - 1) {
                        continue;
                    }
                    // 公共部分相同，检查服务器版本多出的各段
                    for (int j = i + 1; j < serEn.length; j++) {
                        if (Integer.parseInt(serEn[j]) != 0) {
                            return true;
                        }
                        if (j == serEn.length - 1) {
                            return false;  //后面全为0
                        }
                    }
                    return true;
                }
            }
        } else {
            // The local version has extra segments, so the server wins only on a larger shared
            // segment. An equal prefix gives false, so "1.2" against "1.2.1" is false.
            for (int i = 0; i < serEn.length; i++) {
                if (Integer.parseInt(serEn[i]) > Integer.parseInt(locEn[i])) {
                    result = true;
                    break;
                } else if (Integer.parseInt(serEn[i]) < Integer.parseInt(locEn[i])) {
                    result = false;
                    break;
                } else if (Integer.parseInt(serEn[i]) == Integer.parseInt(locEn[i])) {
                    if (serEn.length == 1) {
                        result = false;
                        break;
                    }
                    if (i != serEn.length - 1) {
                        continue;
                    }
                    result = false;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * 实现对象的深拷贝
     */
    public static Object deepCopy(Object onj) {
        // Copies by serializing to a byte array and reading it back, so every object in the graph
        // must be Serializable. Otherwise NotSerializableException, an IOException, is caught and
        // null is returned. The caller must cast the result.
        Object obj = null;
        try {
            // 写入字节流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(onj);

            // 分配内存，写入原始对象，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            // 返回生成的新对象
            obj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 两个按钮的 显示框
     *
     * @param mess
     * @param context
     */
    public static void showConfirmDialog(Context context, String mess) {

        // Uses the context's default theme, unlike the HOLO_LIGHT dialogs above. Both buttons only
        // close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mess);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();

    }

    /**
     * dp 转换为 px
     *
     * @param dpValue
     * @param context
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 判断读取文件的类型
     */
    public static String getMimeType(String fileUrl) {
        // Suffix checks are case-sensitive apart from the upper-case variants listed. Each group
        // maps to a single type (video/mp4, image/jpeg, audio/mpeg), and anything unmatched falls
        // back to image/jpeg, so "clip.MP4" yields image/jpeg.
        if (fileUrl.endsWith(".mp4") || fileUrl.endsWith(".avi") || fileUrl.endsWith(".3gpp") || fileUrl.endsWith(".3gp") || fileUrl.endsWith(".mov")) {
            return "video/mp4";
        }
        if (fileUrl.endsWith(".PNG") || fileUrl.endsWith(".png") || fileUrl.endsWith(".jpeg") || fileUrl.endsWith(".gif") || fileUrl.endsWith(".GIF") || fileUrl.endsWith(".jpg") || fileUrl.endsWith(".webp") || fileUrl.endsWith(".WEBP") || fileUrl.endsWith(".JPEG") || fileUrl.endsWith(".bmp")) {
            return "image/jpeg";
        }
        if (fileUrl.endsWith(".mp3") || fileUrl.endsWith(".amr") || fileUrl.endsWith(".aac") || fileUrl.endsWith(".war") || fileUrl.endsWith(".flac") || fileUrl.endsWith(".lamr")) {
            return "audio/mpeg";
        }
        return "image/jpeg";
    }

    /**
     * 获取应用名称
     */
    public static String getAppLabel(Context context) {
        String appName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is a literal string; getString(0) then throws,
            // the Throwable catch handles it, and "" is returned.
            int stringId = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(stringId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取Meta元素
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key) {
        String name = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return "";
            }
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return "";
            }
            // Bundle.getString returns null when the key is absent or holds a non-string value.
            // The result can therefore be null, unlike the "" returned on the earlier failures.
            name = metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * 用文字的最后一个字符生成文字图标
     *
     * @param url         文字
     * @param placeholder 字号
     */
    public static TextIcon buildImageRequest(String url, int placeholder, int width, int height) {
        // Only the last character of the text is drawn, and placeholder is used as the font size.
        // A null text is passed through as null. An empty string makes substring(-1, 0) throw
        // StringIndexOutOfBoundsException.
        String uri;
        if (url != null) {
            uri = url.substring(url.length() - 1, url.length());
        } else {
            uri = url;
        }
        return TextIcon.builder().beginConfig().fontSize(placeholder).endConfig().build(uri, 2131034389);
    }

    /**
     * 获取可读写地址
     *
     * @param context
     * @param path
     * @return
     */
    public static String getStorageDirectory(Context context, String path) {
        String directory;
        // Prefers the app-specific external directory when external storage is mounted, and
        // otherwise uses filesDir plus path. The directory is created if absent, and the path
        // string is returned either way.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            directory = context.getExternalFilesDir(path).getAbsolutePath();
        } else {
            directory = context.getFilesDir() + File.separator + path;
        }

        File file = new File(directory);
        boolean flag = file.exists();
        if (!flag) {
            flag = file.mkdirs();
        }
        return directory;
    }

    /**
     * 获取设备品牌型号
     *
     * @return
     */
    public static String getDeviceName() {
        String id = android.os.Build.ID;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        // Only manufacturer and model are used. A manufacturer "M" with model "X" yields "M X",
        // the string openFrontCamera searches.
        return manufacturer + " " + model;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public static String getDeviceInfo() {
        String id = Build.ID;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        // Joins six Build fields with "--" in a fixed order, giving five separators.
        String info = id + "--" + device + "--" + manufacturer + "--" + brand + "--" + product + "--" + model;
        return info;
    }

    public static String generateUuid() {
        // A random version-4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static byte[] loadBitmapAsPng(String bitmapUrl) {
        // decodeFile returns null for a missing or unreadable path, and compress on that null
        // throws NullPointerException. PNG is lossless, so the quality value 100 has no effect on
        // the output.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapUrl);
        Drawable d = new BitmapDrawable(bitmap);
        Bitmap newBitmap = (((BitmapDrawable) d).getBitmap());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] pngBytes = baos.toByteArray();


        return pngBytes;
    }

    public static long now() {
        // Single clock source used by getTimestamp.
        return System.currentTimeMillis();
    }

    public static String getQueryParam(String url, String param) {
        String value = "";
        // Without a "?", index is -1 and substring(0) treats the whole URL as the query. The first
        // pair containing the name wins, and "" is returned when none matches.
        int index = url.indexOf("?");
        String queryParams = url.substring(index + 1);
        String[] p = queryParams.split("&");

        for (String str : p) {
            if (str.contains(param)) {
                value = str.replace(param + "=", "");
                break;
            }
        }

        return value;
    }

    public static void showRatingDialog(Context context) {
        // Shows a tip dialog with an empty header and a highlighted message asking the user to
        // re-score the marked items. Confirm dismisses it; the close listener is empty.
        final TipDialog dialog = new TipDialog(context);
        dialog.setHeaderText("");
        dialog.showHighlighted("评分标准有调整，请对【请评分】处进行重新评分");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.showScaled(context);
    }

    /**
     * 判断进程是否在前台
     */
    public static boolean isProcessForeground(Context context, String processName) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mAppProcessInfos = mActivityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not foreground.
        if (mAppProcessInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : mAppProcessInfos) {
            // Both conditions must hold: foreground importance and an exact process-name match.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canUseCamera() {
        // Any exception counts as unusable. This includes the NullPointerException when
        // openFrontCamera returns null, and a failure reading or applying parameters. On success
        // the camera is released so other code can open it.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = openFrontCamera();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mCamera.release();
        } catch (Exception e) {
            canUse = false;
        }
        return canUse;
    }


    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network gives false; otherwise the result follows
        // isAvailable on the active network.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        }
        return false;
    }
}
