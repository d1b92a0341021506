/*
 * Pairs a store product id with a transaction id; both are set once in the constructor and only
 * read afterwards.
 */
package com.obnomex.p4p.model;

/**
 * A store purchase, by product and transaction.
 */
public class PurchaseTag
{
	protected String mProductId;
	protected String mTransactionId;

	public PurchaseTag(String pProductId, String pTransactionId)
	{
		mProductId = pProductId;
		mTransactionId = pTransactionId;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getTransactionId()
	{
		return mTransactionId;
	}
}
