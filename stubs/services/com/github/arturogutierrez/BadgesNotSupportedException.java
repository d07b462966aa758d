package com.github.arturogutierrez;

/**
 * Stand-in for the Badges library's exception for launchers without badges (not served).
 */
public class BadgesNotSupportedException extends Exception {
}
