package com.obnomex.epaper.model;

/**
 * The subscription that gives access to all regions.
 */
public class AllInOneExternalAbo extends BaseExternalAbo {
}
