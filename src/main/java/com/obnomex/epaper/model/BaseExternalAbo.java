package com.obnomex.epaper.model;

import com.obnomex.p4p.model.DocAccess;
import com.obnomex.p4p.model.ExternalAbo;

/**
 * Stand-in: the sign-in server is not rebuilt. A subscription made from a login or from the cached
 * login is kept, but never confirmed, so it is never valid.
 */
public class BaseExternalAbo extends ExternalAbo implements DocAccess {

	/**
	 * From the cached login.
	 */
	public BaseExternalAbo() {
		this(null, null);
	}

	public BaseExternalAbo(String user, String password) {
	}

	@Override
	public boolean isValid() {
		return false;
	}
}
