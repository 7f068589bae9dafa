package com.norsalin.ipcam.bean;

/**
 * An entry of a camera's music list; the screens only keep lists of them.
 */
public class MusicInfo {
}
