/*
 * Gathers log files and uploads them over HTTP, and switches which logger the logging library
 * uses. Creating an instance registers it as the library's Sender and works out the directories, a
 * signing key and the short process name. Each send(tag) queues an UploadTask on the shared
 * ThreadOffice executor. The task POSTs every file in the logs directory with device, build and
 * user headers, and deletes each file the server accepts. setLogLevel installs or removes the
 * library logger, but does nothing in the process whose short name is "channel".
 */
package app.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.dubmic.basic.AppBuildConfig;
import com.dubmic.basic.log.Config;
import com.dubmic.basic.log.Sender;
import com.dubmic.basic.log.impl.SystemLogImpl;
import com.dubmic.basic.utils.DeviceUtil;
import com.dubmic.basic.utils.MD5;
import com.dubmic.basic.utils.ThreadOffice;
import com.zendemex.base.dao.CurrentData;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppLogSender implements Sender {

    /**
     * Source-only marker for int parameters that must be one of the three constants below; it has
     * no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
        // 关闭所有日志
        int LEVEL_OFF = 0;
        // 仅输出系统日志
        int LEVEL_SYSTEM = 1;
        /**
         * setLogLevel records this level but makes no Config call for it, so whichever logger was
         * installed before stays in place.
         */
        int LEVEL_DETAIL = 2;
    }

    public static AppLogSender instance;

    /**
     * Double-checked creation: only the first caller's context is used to build the instance, and
     * contexts passed later are ignored.
     */
    public static AppLogSender getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLogSender.class) {
                if (instance == null) {
                    instance = new AppLogSender(context);
                }
            }
        }
        return instance;
    }

    public String logDir;
    public String cacheDir;
    public String signKey;
    public int logLevel;
    public String processName;

    public AppLogSender(Context context) {
        File log = new File(context.getFilesDir(), "logs");
        cacheDir = new File(log, "cache").getPath();
        logDir = new File(log, "logs").getPath();
        // The signing key is MD5 of MD5(device id) followed by a fixed suffix. It is sent as the
        // "id" header on every upload.
        String key = MD5.encode(DeviceUtil.getDid(context));
        key = MD5.encode(key + "123321");
        signKey = key;
        // 设置进程名称
        processName = findProcessName(context, android.os.Process.myPid());
        // Removing the package name and the colon leaves only the sub-process suffix. For example
        // "pkg:channel" becomes "channel", the main process "pkg" becomes "", and a failed lookup
        // stays "".
        processName = processName.replace(context.getPackageName(), "").replace(":", "");
        // The constructor itself registers this object with Config, so building an instance any
        // way, not only through getInstance, replaces the current sender.
        Config.setSender(this);
    }

    public void start() {

    }

    /**
     * Returns at once; the upload runs on a worker thread. Each call builds a new task that reads
     * logDir when it runs.
     */
    @Override
    public void send(String tag) {
        ThreadOffice.getDefault().submit(new UploadTask(tag, logDir));
    }

    /**
     * A new instance starts with logLevel 0 (LEVEL_OFF), so setLogLevel(LEVEL_OFF) on it returns
     * early and never calls Config.setLoger(null). Calls made in the "channel" process change
     * nothing, not even the stored level.
     */
    public void setLogLevel(@LogLevel int level) {
        if (logLevel == level)
            return;
        if ("channel".equals(processName))
            return;
        logLevel = level;
        switch (level) {
            case LogLevel.LEVEL_OFF: {
                Config.setLoger(null);
                break;
            }
            case LogLevel.LEVEL_DETAIL:
                break;
            case LogLevel.LEVEL_SYSTEM: {
                Config.setLoger(new SystemLogImpl());
                break;
            }
        }
    }

    private void reset() {


    }


    /**
     * 上传任务
     */
    public class UploadTask implements Runnable {

        // 上传的目录
        public File dir;
        // 日志标签
        public String tag;

        /**
         * Kept for each task separately: once one file in this run uploads, every later request in
         * the same run adds the header notice: 0.
         */
        public boolean uploaded = false;

        public UploadTask(String tag, String dirPath) {
            this.tag = tag;
            this.dir = new File(dirPath);
        }

        /**
         * 上传日志文件
         *
         * @param tag 日志标签
         * @param log 日志文件
         * @return 是否上传成功
         */
        private boolean uploadFile(String tag, File log) {
            // try-with-resources closes the response. Any exception, such as a network error,
            // yields false, so the file stays on disk for a later send.
            try (Response response = postFile(tag, log)) {
                return response.isSuccessful();
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }

        private Response postFile(String tag, File log) throws IOException {
            // Scheme and host come from the log.scheme and log.host system properties, with
            // built-in defaults, plus a fixed path. The body is the whole file sent as raw bytes.
            Request.Builder builder = new Request.Builder()
                    .url(String.format("%s%s%s", System.getProperty("log.scheme", "https://"), System.getProperty("log.host", "logd.reportsite.example"), "/report.osp"))
                    .post(RequestBody.create(MediaType.get("application/octet-stream"), log));
            builder.header("tag", tag);
            builder.header("id", getSignKey(AppLogSender.this));
            builder.header("ob", Build.BRAND);
            builder.header("om", Build.MODEL);
            builder.header("ov", Build.VERSION.RELEASE);
            builder.header("sv", AppBuildConfig.VERSION_NAME);
            builder.header("pn", AppBuildConfig.APP_IDENTITY);
            // A user id header is added only for a logged-in user; it is the MD5 of the display id
            // plus the same suffix used for the signing key.
            if (CurrentData.getInstance().isLogin()) {
                builder.header("uid", MD5.encode(CurrentData.user().getDisplayId() + "123321"));
            }
            if (uploaded)
                builder.header("notice", "0");
            builder.header("fn", log.getName());
            builder.header("m", AppBuildConfig.BUILD_TYPE);
            // A new client with 15-second connect, write and read timeouts is built for every
            // file. execute() blocks, which is fine here because it runs on the upload worker
            // thread.
            return new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build()
                    .newCall(builder.build())
                    .execute();
        }

        @Override
        public void run() {
            try {
                if (dir == null || !dir.exists())
                    return;
                // If listFiles returns null, the resulting exception is caught below and the run
                // ends without uploading anything.
                for (File log : dir.listFiles()) {
                    if (uploadFile(tag, log)) {
                        // A file is removed only after a 2xx response; uploaded becomes true
                        // whether or not the delete succeeds.
                        log.delete();
                        uploaded = true;
                    }
                }
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }

    }

    public static String getSignKey(AppLogSender sender) {
        return sender.signKey;
    }


    /**
     * Searches the running app processes for the given pid. It returns "" when the ActivityManager
     * is missing, the process list is null, or no entry matches.
     */
    private String findProcessName(Context context, int pid) {
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    processName = process.processName;
                    return processName;
                }
            }
        }
        return processName;
    }

}
