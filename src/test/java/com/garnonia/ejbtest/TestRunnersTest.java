/*
 * Runs the ejbtest runners against the sample classes, which are loaded from the folder that holds
 * FailingSample. setUp sends System.out into a buffer so printed text can be checked, and tearDown
 * restores it together with the context class loader captured at construction. The tests cover
 * TextRunner's result file and usage message, TestRunner's printed events, the suite loader's
 * class loader and the splitting of class path strings.
 */
package com.garnonia.ejbtest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.garnonia.dbproxy.convert.StringConvert;
import com.garnonia.ejbtest.sample.FailingSample;
import com.garnonia.simplework.MyFile;

import junit.framework.TestCase;
import junit.runner.TestCaseClassLoader;

public class TestRunnersTest extends TestCase {
    /** The folder that holds the sample classes. */
    String classPath = new File(FailingSample.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
    /**
     * Captured when the test instance is built, before any runner runs.
     */
    ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    protected void setUp() {
        System.setOut(new PrintStream(printed));
    }

    protected void tearDown() {
        System.setOut(out);
        Thread.currentThread().setContextClassLoader(contextLoader);
    }

    /**
     * TextRunner takes the test class, a class path and a result file, and writes an encoded table
     * with one row per test method. FailingSample has three tests, so there are three rows: the
     * passing test has a fixed text in actual, the failing test JUnit's comparison message, and
     * the erring test its exception.
     */
    public void testTextRunnerWritesTheResultTable() throws Exception {
        File result = File.createTempFile("result", ".txt");
        TextRunner.main(new String[] {"com.garnonia.ejbtest.sample.FailingSample", classPath, result.getPath()});
        List rows = StringConvert.stringToTable(new MyFile(result.getPath()).read());
        assertEquals("step_name:string,exec_time:string,status:string,expected:string,actual:string", rows.toString());
        assertEquals(3, rows.size());
        String table = "";
        for (int i = 0; i < rows.size(); i++) {
            Map row = (Map) rows.get(i);
            table += row.get("step_name") + "|" + row.get("status") + "|" + row.get("actual") + "\n";
        }
        assertTrue(table, table.indexOf("testPasses(com.garnonia.ejbtest.sample.FailingSample)|Passed|运行成功\n") >= 0);
        assertTrue(table, table.indexOf("testFails(com.garnonia.ejbtest.sample.FailingSample)|Failed|expected:<[expected]> but was:<[actual]>\n") >= 0);
        assertTrue(table, table.indexOf("|Failed|java.lang.IllegalStateException: broken") >= 0);
        // a class that cannot be loaded leaves its stack trace in the file
        TextRunner.main(new String[] {"no.SuchClass", classPath, result.getPath()});
        assertTrue(new MyFile(result.getPath()).read().startsWith("java.lang.ClassNotFoundException: no.SuchClass"));
        result.delete();
    }

    public void testTextRunnerWithoutArguments() throws Exception {
        TextRunner.main(new String[] {"only.one"});
        // With fewer than three arguments, the usage line is the only thing printed.
        assertEquals("必须提供testClass、classPath和resultFile参数", printed.toString().trim());
    }

    public void testTestRunnerMain() throws Exception {
        TestRunner.main(new String[] {"com.garnonia.ejbtest.sample.PassingSample", classPath});
        // TestRunner prints a testEnded line for each test, naming the test the way JUnit's
        // toString does.
        assertTrue(printed.toString().indexOf("testEnded:testPasses(com.garnonia.ejbtest.sample.PassingSample)") >= 0);
    }

    public void testSuiteLoaderLoadsFromItsClassPath() throws Exception {
        // The class is loaded through a TestCaseClassLoader, so it is a different Class object
        // from the one this test is linked against, even though the name is the same.
        Class c = new MySuiteloader(classPath).load("com.garnonia.ejbtest.sample.PassingSample");
        assertTrue(c.getClassLoader() instanceof TestCaseClassLoader);
        assertNotSame(com.garnonia.ejbtest.sample.PassingSample.class, c);
    }

    public void testClassPathSeparators() throws Exception {
        // Entries may be separated by ';' or ':', yet the drive letter stays with its folder, and
        // the Windows entry becomes a file URL that ends in /d:/classes.
        URL[] urls = MyClassLoaderFactory.getURLs("d:\\classes;/opt/lib/a.jar:/opt/classes");
        assertEquals(3, urls.length);
        // the drive letter stays with its folder
        assertTrue(urls[0].getPath(), urls[0].getPath().endsWith("/d:/classes"));
        assertEquals("/opt/lib/a.jar", urls[1].getPath());
        assertEquals("/opt/classes", urls[2].getPath());
    }
}
