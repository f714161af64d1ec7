/*
 * Installs itself as the process-wide uncaught-exception handler and, on a crash, writes a text
 * report holding the time, app and device details and the stack trace to a crash directory on
 * external storage. After a successful write, the report's path is stored under "crash" in the
 * "user_info" shared preferences. The exception is then passed to the default handler that was
 * installed before, or the process is killed if there was none. init must run before any crash,
 * since it sets the context and crash directory that saving relies on.
 */
package app.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 异常捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eagerly created singleton; getInstance always returns this same object.
     */
    public static CrashHandler instance = new CrashHandler();
    /**
     * Previous default handler captured by init, used for chaining once logging is done.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;
    /**
     * Static and assigned only by init on API 19 and above; the value ends with a slash, so file
     * names are appended directly.
     */
    public static String crashDir = "";

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 保存crash到SD卡
     *
     * @param e
     * @throws IOException
     */
    public final void saveCrashLog(Throwable e) throws IOException {
        // When external storage is not mounted, the method returns without writing a file or
        // touching preferences.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }

        File dir = new File(crashDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The same formatted time is both the report's first line and part of the file name
        // crash<time>.txt.
        String time = formatter.format(new Date(current));
        File file = new File(crashDir + "crash" + time
                + ".txt");
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
                    file)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            e.printStackTrace(pw);
            pw.close();
            // Preferences are updated only after the file is closed; any failure before this
            // point, including NameNotFoundException from writeDeviceInfo, is caught below and
            // logged, leaving the stored path unchanged.
            SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // commit writes synchronously, so the path is saved before the handler moves on to
            // ending the process.
            editor.putString("crash", crashDir + "crash" + time + ".txt");
            //将数据commit
            editor.commit();
        } catch (Exception e2) {
            Log.e("CrashHandler", "dump crash info failed");
        }

    }

    /**
     * 写入设备信息
     *
     * @param pw
     * @throws PackageManager.NameNotFoundException
     */
    public final void writeDeviceInfo(final PrintWriter pw)
            throws PackageManager.NameNotFoundException {
        // A NameNotFoundException from this package lookup propagates to saveCrashLog's catch.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES);
        // Each version line joins a name and its number with an underscore, as in App Version:
        // <versionName>_<versionCode>.
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print("_");
        pw.println(pi.versionCode);

        // Android版本号
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        // 手机制造商
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        // 手机型号
        pw.print("Model: ");
        pw.println(Build.MODEL);

        // CPU架构
        pw.print("CPU ABI: ");
        // SUPPORTED_ABIS exists from API 21 and prints as a bracketed list such as [arm64-v8a,
        // armeabi-v7a]; older releases fall back to the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pw.println(Arrays.toString(Build.SUPPORTED_ABIS));
        } else {
            pw.println(Build.CPU_ABI);
        }
    }

    /**
     * Empty hook invoked after the save attempt and before chaining.
     */
    public final void onCrashDumped() {
    }
    /**
     * 初始化
     *
     * @param ctx
     */
    public void init(Context ctx) {
        // The previous handler is read before it is replaced, so uncaughtException can still
        // delegate to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) this);

        // Keeping the application context means the static singleton does not retain the context
        // that was passed in.
        this.context = ctx.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            crashDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                    + "/" + "Crash" + "/" + "log" + "/";

        }
    }

    @Override
    public void uncaughtException(Thread arg0, Throwable arg1) {
        try {
            // Only IOException is caught here; saveCrashLog itself catches failures while writing.
            saveCrashLog(arg1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        onCrashDumped();
        arg1.printStackTrace();
        // Delegating lets the earlier handler finish the crash; without one, the process is ended
        // directly.
        if (defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(arg0, arg1);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
