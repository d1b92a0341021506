/*
 * Fills in the app hooks with fixed values: the region and subscription models, web pages built on
 * the configured backend address, the push channel names and the app prefix, and empty strings,
 * zero or false for the ad, consent and tracking settings.
 */
package com.obnomex.epaper;

import com.obnomex.epaper.model.BaseExternalAbo;
import com.obnomex.epaper.model.BaseRegionModel;
import com.obnomex.p4p.C;

/**
 * The app as the manifest starts it.
 */
public class MOLApp extends BaseApp {

	@Override
	protected BaseRegionModel createRegionModel() {
		return new BaseRegionModel();
	}

	/**
	 * Builds a new subscription with no user or password on each call.
	 */
	@Override
	public BaseExternalAbo createExternalAboFromCache() {
		return new BaseExternalAbo();
	}

	@Override
	public BaseExternalAbo createExternalAbo(String user, String password) {
		return new BaseExternalAbo(user, password);
	}

	@Override
	public boolean supportsAutoDownload() {
		return true;
	}

	@Override
	public String getExtAboBaseUrl() {
		return C.get.BASE_URL + "/abo";
	}

	@Override
	public String getIVWOfferIdentifier() {
		return "";
	}

	@Override
	public String getAGBUrl() {
		return C.get.BASE_URL + "/agb.html";
	}

	@Override
	public String getPrivacyUrl() {
		return C.get.BASE_URL + "/privacy.html";
	}

	@Override
	public String getImpressumUrl() {
		return C.get.BASE_URL + "/impressum.html";
	}

	@Override
	public boolean usesGoogleAdsInPdfReader() {
		return false;
	}

	@Override
	public String cmpPMId() {
		return "";
	}

	@Override
	public int cmpPropertyId() {
		return 0;
	}

	@Override
	public int cmpAccountId() {
		return 0;
	}

	@Override
	public String cmpPropertyName() {
		return "";
	}

	@Override
	public String getExtAboClientId() {
		return "";
	}

	@Override
	public String getExtAboSecret() {
		return "";
	}

	@Override
	public String getExtAboPasswordRemindUrl() {
		return C.get.BASE_URL + "/abo/password";
	}

	@Override
	public String getPushAutoDownloadChannel() {
		return "autodownload";
	}

	@Override
	public String getPushNewsChannel() {
		return "news";
	}

	@Override
	public String getPushPdfChannel() {
		return "pdf";
	}

	@Override
	public String getAppPrefix() {
		return "mol";
	}

	@Override
	public String getAppCenterId() {
		return "";
	}

	@Override
	public String getGoogleAdServerId() {
		return "";
	}
}
