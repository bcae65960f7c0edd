/*
 * Checks that makeHTML escapes &, <, >, quotes and spaces, turns a newline into <br>, and escapes
 * & only once.
 */
package com.garnonia.simplework;

import junit.framework.TestCase;

public class RowsFormatterTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testMakeHTML() {
		String text = "1>2&3<4;(\" \")\n";
		String exp = "1&gt;2&amp;3&lt;4;(&quot;&nbsp;&quot;)<br>";
		String html = RowsFormatter.makeHTML(text);

		assertEquals(exp, html);
	}

}
