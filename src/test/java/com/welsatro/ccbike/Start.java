/*
 * Runs the app under Robolectric from typed commands: a stub server is started and its base URL
 * published as the ccbike.server property, and then this class's single test is run through JUnit.
 * The test reads commands from a script or standard input and hands each one to a Driver that
 * works the app's screens. main must set both start.script and ccbike.server before runClasses,
 * because the test reads them back as system properties. Failure traces are printed, and the exit
 * code is 0 only when the run succeeded.
 */
package com.welsatro.ccbike;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import server.StubServer;

/**
 * The start: runs the app under Robolectric against the stub server, reading typed commands one a
 * line from the file named by -Dstart.script or from standard input (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * A first argument takes the place of -Dstart.script, so a script path can be given either
     * way.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("start.script", args[0]);
        }
        StubServer server = StubServer.start(0);
        System.setProperty("ccbike.server", server.getBaseUrl());
        // The commands run inside a JUnit test rather than in main so that Robolectric's runner
        // can set up the Android environment around them.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        // 0 for a clean run and 1 otherwise, so a shell or build step can tell whether any failure
        // occurred.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("start.script");
        // With no script the commands come from standard input, read as UTF-8; a script file is
        // read through FileReader in the platform's default charset.
        BufferedReader in = new BufferedReader(script == null ? new InputStreamReader(System.in, "UTF-8")
                : new FileReader(script));
        Driver driver = new Driver(System.out);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each command is echoed before its output so the transcript shows which command
            // printed what.
            System.out.println("> " + line);
            // A RuntimeException, such as a missing word or an unparsable number, is printed and
            // the next line still runs; checked exceptions end the test.
            try {
                // The limit of 3 keeps any spaces in the last part: "type et_remark no answer"
                // gives ["type", "et_remark", "no answer"].
                run(driver, line.split("\\s+", 3), line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static void run(Driver driver, String[] word, String line) throws Exception {
        switch (word[0]) {
            case "start": driver.start(); break;
            case "tap": driver.tap(word[1]); break;
            // A type with no text enters the empty string.
            case "type": driver.type(word[1], word.length > 2 ? word[2] : ""); break;
            case "check": driver.check(word[1]); break;
            case "select": driver.select(word[1], Integer.parseInt(word[2])); break;
            case "row": driver.row(word[1], Integer.parseInt(word[2])); break;
            case "back": driver.back(); break;
            case "menu": driver.menu(word[1]); break;
            case "marker": driver.marker(Integer.parseInt(word[1])); break;
            case "location": driver.location(Double.parseDouble(word[1]), Double.parseDouble(word[2])); break;
            case "steps": driver.steps(Integer.parseInt(word[1])); break;
            // Prints the last SMS code that ServerTest recorded for the given phone.
            case "sms": System.out.println("code: " + ServerTest.lastCode(word[1])); break;
            // The whole line is split again without a limit, so each word after the name becomes
            // its own argument: "open ApplyRefundActivity a b" opens ApplyRefundActivity with [a,
            // b].
            case "open": String[] open = line.split("\\s+"); driver.open(open[1], java.util.Arrays.copyOfRange(open, 2, open.length)); break;
            // The second argument of lock is optional and is passed as null when absent.
            case "lock": driver.lock(word[1], word.length > 2 ? word[2] : null); break;
            // Without a number, camera uses 7550000001.
            case "camera": driver.camera(word.length > 1 ? word[1] : "7550000001"); break;
            case "wait": driver.waitFor(Long.parseLong(word[1])); break;
            case "show": driver.show(); break;
            // An unknown command is reported and the script goes on.
            default: System.out.println("unknown command: " + word[0]);
        }
    }
}
