/*
 * Keeps process-wide settings in static fields: an Android Context and cache path given to init, a
 * debug flag, a log level that starts at 1, an enabled flag and a lazily built gbl. getConfig
 * builds the gbl on first use from the three 10-second timeouts, unless setConfig supplied one
 * first. getCacheDir falls back to a directory under the context's files dir when no path was set,
 * so init should run before it.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.ypw.emc.gbl;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AppConfig {

    private static String cacheDirPath;

    
    private static int logLevel = 1;
    public static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static gbl getConfig() {
        // A null field, including one left by setConfig(null), makes this call rebuild the gbl
        // from the constants.
        if (config == null) {
            config = new gbl.emc("v_config")
                    .emc(VCONFIG_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .ypw(VCONFIG_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .xq(VCONFIG_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .emc();
        }
        return config;
    }

    private static Context appContext;
    private static gbl config;
    /**
     * 10 * 1000 is 10,000, and each value is passed with TimeUnit.MILLISECONDS, so each timeout is
     * 10 seconds.
     */
    private static final int VCONFIG_CONNECT_TIMEOUT = 10 * 1000;
    private static final int VCONFIG_READ_TIMEOUT = 10 * 1000;
    private static final int VCONFIG_WRITE_TIMEOUT = 10 * 1000;

    public static Context getContext() {
        return appContext;
    }

    public static void setLogLevel(int logLevel) {
        AppConfig.logLevel = logLevel;
    }

    
    public static void init(Context context, String cache) {
        appContext = context;
        cacheDirPath = cache;
    }

    
    public static void setConfig(gbl config) {
        AppConfig.config = config;
    }

    private static boolean enabled;

    
    public static void setEnabled(boolean enabled) {
        AppConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static String getCacheDir() {
        // This branch also runs when init got an empty string. If getContext() is still null, the
        // NullPointerException is swallowed by the catch and the null or empty path is returned.
        // The mkdirs result is not checked, so the path is stored even if creation failed.
        if (TextUtils.isEmpty(cacheDirPath)) {
            try {
                File f = new File(getContext().getFilesDir(), "ttad_dir");
                if (!f.exists()) {
                    f.mkdirs();
                }
                cacheDirPath = f.getAbsolutePath();
            } catch (Throwable ignored) {
            }
        }
        return cacheDirPath;
    }
}
