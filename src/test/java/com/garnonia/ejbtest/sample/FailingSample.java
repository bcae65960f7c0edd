package com.garnonia.ejbtest.sample;

import junit.framework.TestCase;

/**
 * Test data for the ejbtest runners: a JUnit 3 class with a passing, a failing and an erring
 * test. Its name keeps it out of the project's own test run.
 */
public class FailingSample extends TestCase {
    public void testPasses() {
    }

    public void testFails() {
        assertEquals("expected", "actual");
    }

    public void testErrs() {
        throw new IllegalStateException("broken");
    }
}
