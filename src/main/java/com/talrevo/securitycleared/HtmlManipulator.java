package com.talrevo.securitycleared;

/**
 * Held by JobDetails as its HTML converter. No member of it is called.
 */
public class HtmlManipulator {
}
