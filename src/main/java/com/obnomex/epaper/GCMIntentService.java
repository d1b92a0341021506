package com.obnomex.epaper;

/**
 * The push service the manifest declares.
 */
public class GCMIntentService extends BaseGCMIntentService {
}
