/*
 * Subclasses CaptureActivity without adding or overriding anything, so it behaves identically.
 */
package com.demo.selfqrcode;

public class Capture extends CaptureActivity {
}
