package com.garnonia.ejbtest.sample;

import junit.framework.TestCase;

/**
 * Test data for the ejbtest runners: a JUnit 3 class that passes.
 */
public class PassingSample extends TestCase {
    public void testPasses() {
        assertEquals(2, 1 + 1);
    }
}
