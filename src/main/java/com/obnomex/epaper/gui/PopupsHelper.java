package com.obnomex.epaper.gui;

/**
 * Shows the app's popups.
 */
public class PopupsHelper {
}
