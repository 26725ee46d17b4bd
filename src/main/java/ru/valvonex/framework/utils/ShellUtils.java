/*
 * Runs shell commands through Runtime.exec and reports either their output lines or whether they
 * exited with code 0. Both methods start a process, drain its standard output via
 * IoUtils.readStrings and destroy the process in a finally block, turning any exception into an
 * empty array or false instead of throwing.
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.io.PrintWriter;
import java.util.Collection;

public class ShellUtils {

    @NonNull
    public static String[] getShellExecOutput(@NonNull final String... commands) {
        PrintWriter writer = null;
        Process process = null;
        String[] execOutput;
        try {
            // Only the first element is executed; the rest are written line by line to the
            // process's stdin, e.g. ("sh", "id") starts sh and feeds it "id". An empty array makes
            // this index throw, which the outer catch turns into an empty result.
            process = Runtime.getRuntime().exec(commands[0]);
            if (commands.length > 1) {
                try {
                    writer = new PrintWriter(process.getOutputStream());
                    for (int i = 1; i < commands.length; i++) {
                        writer.println(commands[i]);
                    }
                    writer.flush();
                } catch (Exception ignore) {
                    // don't care
                } finally {
                    if (writer != null) {
                        try {
                            // Closing the writer also closes the process's stdin, which signals
                            // end of input before the output is read.
                            writer.close();
                        } catch (Exception ignore) {
                            // we've tried
                        }
                    }
                }
            }
            final Collection<String> execOutputCollection = IoUtils.readStrings(process.getInputStream(), true);
            execOutput = execOutputCollection.toArray(new String[execOutputCollection.size()]);
        } catch (Exception ignore) {
            // A failed start and a command with no output both yield an empty array, so callers
            // cannot tell them apart.
            execOutput = new String[0];
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ignore2) {
                    // we've tried
                }
            }
        }
        return execOutput;
    }

    /**
     * Аккуратно пытаемся выполнить команду в консоли. Возвращаем true, если команда завершилась с кодом 0, и false,
     * если есть проблемы
     * {@see Runtime#exec(java.lang.String)}
     *
     * @param command строка для передачи в консоль
     * @return аккуратно вернуть true или false
     */
    public static boolean isShellExecutable(final String command) {
        Process process = null;
        int resultCode = Integer.MIN_VALUE;
        try {
            process = Runtime.getRuntime().exec(command);
            // Stdin is closed at once so the command gets no input, and stdout is drained before
            // waitFor so the process is not left blocked on a full pipe.
            process.getOutputStream().close();
            IoUtils.readStrings(process.getInputStream(), true);
            resultCode = process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ignore) {
                    // we've done it.
                }
            }
        }
        // Only exit code 0 counts as success; a command that starts but exits with 1 gives false.
        return resultCode == 0;
    }
}
