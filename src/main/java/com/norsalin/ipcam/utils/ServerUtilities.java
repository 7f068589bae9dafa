/*
 * Declares an empty final class with no members.
 */
package com.norsalin.ipcam.utils;

public final class ServerUtilities {
}
