package com.talnemex.tele2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the program under Robolectric with the server stand-in and reads the
 * host's part from standard input: tap TEXT|ID, type ID TEXT, scroll ID, slide ID FRACTION, back, screen,
 * shot FILE.png, quit. A link given as its argument starts the program as another app would.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.link", args[0]);
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String link = System.getProperty("start.link");
        AppDriver app = link == null ? new AppDriver().launch()
                : new AppDriver().launch(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        report(app);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "tap": app.tap(line.trim().substring(4).trim()); break;
                    case "type": app.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "scroll": app.scroll(words[1]); break;
                    case "slide": app.slide(words[1], Float.parseFloat(words[2])); break;
                    case "back": app.back(); break;
                    case "screen": app.settle(); break;
                    case "shot": app.shot(words[1]); System.out.println("saved " + words[1]); continue;
                    case "quit": return;
                    case "": continue;
                    default: System.out.println("? tap TEXT|ID, type ID TEXT, scroll ID, slide ID FRACTION, back, screen, shot FILE.png, quit"); continue;
                }
            } catch (Exception e) {
                System.out.println("! " + e.getMessage());
            }
            report(app);
        }
    }

    /** Prints what the last line led to outside the screen (links to other apps, SMS, toasts, snackbars), then the screen. */
    private static void report(AppDriver app) throws Exception {
        for (android.content.Intent intent : app.outside) System.out.println("-> outside the app: " + intent);
        app.outside.clear();
        for (String sms : app.sms) System.out.println("-> SMS from " + sms);
        app.sms.clear();
        for (String toast : app.toasts) System.out.println("-> toast: " + toast);
        app.toasts.clear();
        for (String snackbar : app.snackbars) System.out.println("-> snackbar: " + snackbar);
        app.snackbars.clear();
        System.out.print(app.screen());
    }
}
