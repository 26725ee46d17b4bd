/*
 * Guesses whether the device is rooted from a build tag containing test-keys or from a
 * Superuser.apk file under /system/app. isDeviceRooted combines just these two checks. The shell
 * check in checkRootMethod3 is not part of it.
 */
package ru.valvonex.framework.utils;

import android.os.Build;

import java.io.File;

public class Root {
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2();
    }

    public static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean checkRootMethod2() {
        boolean exists;
        try {
            exists = (new File("/system/app/Superuser.apk")).exists();
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    public static boolean checkRootMethod3() {
        return new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
    }
}
