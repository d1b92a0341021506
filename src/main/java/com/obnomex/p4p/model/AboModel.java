package com.obnomex.p4p.model;

import com.obnomex.p4p.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's access to documents: temporary accesses (region, external abos) and the payments
 * restored from the store.
 */
public class AboModel
{
	protected List<DocAccess> mTmpDocAccess = new ArrayList<DocAccess>();
	protected List<Platform.PaymentsResult> mRestoredPayments = new ArrayList<Platform.PaymentsResult>();

	/**
	 * An access already present is not added again.
	 */
	public synchronized void addTmpDocAccess(DocAccess pAccess)
	{
		if (!mTmpDocAccess.contains(pAccess))
			mTmpDocAccess.add(pAccess);
	}

	public synchronized List<DocAccess> getTmpDocAccess()
	{
		return new ArrayList<DocAccess>(mTmpDocAccess);
	}

	public synchronized void addRestoredPayment(Platform.PaymentsResult pPayment)
	{
		mRestoredPayments.add(pPayment);
	}

	public synchronized List<Platform.PaymentsResult> getRestoredPayments()
	{
		return new ArrayList<Platform.PaymentsResult>(mRestoredPayments);
	}
}
