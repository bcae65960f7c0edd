/*
 * Runs Demo.main with System.out and System.err redirected into in-memory UTF-8 buffers, then
 * checks the printed lines against one pattern and the captured stack traces for the
 * division-by-zero failures raised in Demo.test2 and Demo.test3.
 */
package com.garnonia.simplework;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Demo's main on the database that the db.* settings name (the stand-in in the default run).
 */
public class DemoTest extends TestCase {

    public void testMain() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream traces = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        System.setErr(new PrintStream(traces, true, "UTF-8"));
        try {
            Demo.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing to the real console even when main
            // throws.
            System.setOut(out);
            System.setErr(err);
        }
        String text = printed.toString("UTF-8");
        // Expected output: two non-empty lines, two lines of 6, one line that may be empty, three
        // rows whose number may carry two decimals, then the business-logic message and two
        // system-error lines with nothing after the colon.
        assertTrue(text, text.matches("(?s)[^\n]+\n[^\n]+\n6\n6\n[^\n]*\n"
                + "hello, 0(\\.00)?, 2006-07-07 18:30:00\nhello, 1(\\.00)?, 2006-07-07 18:30:00\nhello, 2(\\.00)?, 2006-07-07 18:30:00\n"
                + "业务逻辑：不允许此操作\n系统错误：\n系统错误：\n"));
        String stack = traces.toString("UTF-8");
        // The ArithmeticException must be traced directly from test2, not only wrapped.
        assertTrue(stack, stack.indexOf("java.lang.ArithmeticException: / by zero\n\tat com.garnonia.simplework.Demo.test2") >= 0);
        assertTrue(stack, stack.matches("(?s).*SysException.*Division by (0|zero).*Demo\\.test3.*"));
    }
}
