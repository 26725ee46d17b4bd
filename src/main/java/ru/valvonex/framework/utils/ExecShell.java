package ru.valvonex.framework.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a shell command and collects its output.
 */
public class ExecShell {

    public enum SHELL_CMD {
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        final String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    /**
     * @return the lines the command printed, or null when it printed nothing or could not run.
     */
    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        final ArrayList<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shellCmd.command);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return lines.isEmpty() ? null : lines;
    }
}
