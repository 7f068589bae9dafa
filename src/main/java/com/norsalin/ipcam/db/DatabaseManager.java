package com.norsalin.ipcam.db;

/**
 * The settings screen only keeps a field of this type.
 */
public class DatabaseManager {
}
