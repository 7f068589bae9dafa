package com.norsalin.ipcam;

/**
 * The live view's resolution menu; the screen only keeps a field of this type.
 */
public class IconContextMenu {
}
