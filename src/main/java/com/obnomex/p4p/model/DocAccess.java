package com.obnomex.p4p.model;

/**
 * Marks what can give access to documents (a region, a subscription).
 */
public interface DocAccess
{
}
