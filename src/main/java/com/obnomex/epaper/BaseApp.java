/*
 * Application base class that joins shared setup for the PDF reader, cloud bookmarks and
 * auto-download to the app lifecycle. Region, subscription, URL and push-channel details are left
 * to subclasses as abstract methods. onCreate builds the region model, the optional all-in-one
 * subscription and the tracking helpers. setupConfig configures the reader and cloud, and
 * registers this class as the auto-download action factory when supportsAutoDownload is true. A
 * small set of auto-open fields holds one pending document, article or cloud-bookmark request,
 * which onZipDownloadCompleted carries out or drops once the matching zip finishes.
 */
package com.obnomex.epaper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import com.obnomex.epaper.gui.PopupsHelper;
import com.obnomex.epaper.model.AllInOneExternalAbo;
import com.obnomex.epaper.model.AppCenterTracking;
import com.obnomex.epaper.model.BaseAutoDeleteTask;
import com.obnomex.epaper.model.BaseAutoDownloadAction;
import com.obnomex.epaper.model.BaseExternalAbo;
import com.obnomex.epaper.model.BaseRegionModel;
import com.obnomex.epaper.model.GA;
import com.obnomex.epaper.model.IVW;
import com.obnomex.epaper.model.P4PAnalyticsTrackingManager;
import com.obnomex.epaper.reader.MOLArticleActivity;
import com.obnomex.epaper.reader.MOLPdfReaderActivity;
import com.obnomex.events.EV;
import com.obnomex.p4p.App;
import com.obnomex.p4p.AppIdOldIdVerifiedTask;
import com.obnomex.p4p.AppState;
import com.obnomex.p4p.C;
import com.obnomex.p4p.P4PActivity;
import com.obnomex.p4p.Platform;
import com.obnomex.p4p.Settings;
import com.obnomex.p4p.autodownload.AutoDownloadService;
import com.obnomex.p4p.cloud.CloudBookmark;
import com.obnomex.p4p.cloud.CloudBookmarksManager;
import com.obnomex.p4p.cloud.CloudManager;
import com.obnomex.p4p.cloud.CloudManagerFactory;
import com.obnomex.p4p.model.AboModel;
import com.obnomex.p4p.model.ArchiveModel;
import com.obnomex.p4p.model.ExternalAbo;
import com.obnomex.p4p.model.MainJSON;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.p4p.model.PdfGroup;
import com.obnomex.p4p.pdfmedia.PdfMediaManager;
import com.obnomex.p4p.tmgs.TMGSAppCallback;
import com.obnomex.p4p.tmgs.TMGSManager;
import com.obnomex.pdf.PdfHTML5Activity;
import com.obnomex.pdf.PdfReader;
import com.obnomex.pushlib.DirectPushManager;
import com.obnomex.util.download.zip.ZipDir;
import com.obnomex.util.download.zip.ZipDownload;
import com.obnomex.util.thumbs.ThumbsManager;

import de.weekli.weekliwebwidgets.services.WISWeekliService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the auto-download action factory and the widget service's application context.
 * onCreate registers the widget side and setupConfig registers the auto-download side, so this one
 * application object answers both services' callbacks.
 */
public abstract class BaseApp extends App implements AutoDownloadService.ActionFactory, WISWeekliService.ApplicationContext {

    private static final boolean DBG = false;
    private static final String TAG = BaseApp.class.getSimpleName();

    /**
     * Stays null unless supportsAllInOneAbo returns true during onCreate; each use below checks
     * for null before adding it as temporary document access.
     */
    protected AllInOneExternalAbo mAllInOneAbo = null;
    private BaseRegionModel mRegionModel;
    private PopupsHelper mPopupsHelper;

    private GA mGA;
    private IVW mIVW;
    private AppCenterTracking mAppCenter;
    private TMGSAppCallback mAppCallback;
    private P4PAnalyticsTrackingManager mP4PTracking;

    //auto open pdf
    private String mAutoOpenDocName = null;
    /**
     * Pending auto-open state. mAutoOpenDoc is shared by document, article and bookmark requests.
     * The name fields hold the zip directory name that onZipDownloadCompleted compares with the
     * finished download.
     */
    private PdfDocument mAutoOpenDoc = null;
    //auto open article
    private String mAutoOpenArticleDocName = null;
    private String mAutoOpenArticleId = null;
    private CloudBookmark mAutoOpenCloudBookmark = null;
    /**
     * Built lazily by getAutoDownloadNotificationChannelId on API 26 and later, then reused for
     * every later notification.
     */
    protected NotificationChannel mAutoDownloadChannel;

    //-----------------------------------------SETUP------------------------------------------/
    public static BaseApp get() {
        // The cast only succeeds when the running application class extends BaseApp.
        return (BaseApp)App.get();
    }

    @Override
    protected void afterInitSettings() {
        super.afterInitSettings();
        // The null check skips the language setup when no Settings instance is available.
        if (Settings.get() != null){
            Settings.get().setSupportedLanguages(new String[]{"de"});
        }
    }

    @Override
    protected String getAppMainProcessName() {
        return "com.obnomex.mol.op";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once here, so regionModel() returns null only before onCreate has run.
        mRegionModel = createRegionModel();
        if (supportsAllInOneAbo()) {
            mAllInOneAbo = new AllInOneExternalAbo();
        }
        // Each tracking helper gets this application as its context; the getters further down hand
        // out these same instances.
        mGA = new GA(this);
        mIVW = new IVW(this);
        mAppCenter = new AppCenterTracking(this);
        mP4PTracking = new P4PAnalyticsTrackingManager(this);
        // Overrides the inherited default retention for auto-deleting old PDFs with 30 days.
        DEFAULT_AUTO_DELETE_OLD_PDFS_DAYS = 30;

        // WebView content debugging is switched on only for builds that are not live.
        if (!C.IS_LIVE_BUILD) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WISWeekliService.getInstance().setApplicationContext(this);
    }

    @Override
    public synchronized void appIdGetOldIdFromUserOrUnregister(String oldId){
        // The oldId argument is not used; an AppIdOldIdVerifiedTask is started on the current
        // state instead. The method is synchronized on the application instance.
        new AppIdOldIdVerifiedTask(getState()).execute(new Void[]{null});
    }

    @Override
    public void appIdUnregisterCompleted(boolean success) {
        // When no activity is current or it is finishing, nothing happens and the state status
        // stays as it was.
        P4PActivity a = getCurrActivity();
        if (a != null && !a.isFinishing()) {

            a.hideBlockingProgressDialog();

            AppState state = getState();
            // Only a pending old app id is reset to loading, and only then is app initialisation
            // fired again.
            if (state.getStatusCode() == AppState.STATUS_OLD_APP_ID) {
                state.setStatusCode(AppState.STATUS_LOADING);
                fireAppInit();
            }
        }
    }

    /**
     * Called once from onCreate. Its result backs regionModel(), the probe subscription setup and
     * the temporary document access added when subscriptions load.
     */
    protected abstract BaseRegionModel createRegionModel();

    @Override
    public void mainActivityOnCreate(P4PActivity activity) {
        // Both thumbnail limits, maximum download size and RAM per bitmap, are set to 1000 KB
        // before super runs, so they already hold while the superclass handles activity creation.
        ThumbsManager.DEFAULT_MAX_THUMB_FILE_SIZE_TO_DOWNLOAD_KB = 1000;
        ThumbsManager.DEFAULT_MAX_RAM_PER_BITMAP_KB = 1000;

        super.mainActivityOnCreate(activity);
    }

    @Override
    protected C setupConfig() {
        // Zip media are kept in a hidden .zips folder under the app's external files directory.
        PdfMediaManager.init(new File(getExternalFilesDir(null), ".zips"));

        // The reader gets the PDF reader and HTML5 activity classes; the article view class is
        // registered only when hasXmlFeatures is true.
        PdfReader.Initializer init = new PdfReader.Initializer(this, MOLPdfReaderActivity.class);
        init.setHtml5ActivityClass(PdfHTML5Activity.class);
        if (hasXmlFeatures()) {
            init.setPdfArticleViewActivityClass(MOLArticleActivity.class);
        }
        init.init();

        // These flags are set before the cloud factory and bookmark manager below, because the
        // very next check reads the cloud-bookmarks flag.
        C.USES_PAGE_BY_PAGE_PDF = true;
        C.USES_CLOUD = true;
        C.USES_CLOUD_BOOKMARKS = true;

        CloudManager.setFactory(new CloudManagerFactory());
        if (C.USES_CLOUD_BOOKMARKS) {
            CloudBookmarksManager.init(getApplicationContext());
        }

        // Auto-download wiring runs only when a subclass enables supportsAutoDownload. The push
        // channel for auto-download is set to start unsubscribed, and the service gets its default
        // settings.
        if (supportsAutoDownload()) {
            AutoDownloadService.setActionFactory(this);
            DirectPushManager.setDefaultSubscribeStatus(getPushAutoDownloadChannel(), false);
            AutoDownloadService.setDefaultSettings(true, false);
        }
        Consts.create();

        // mAppCallback stays null when hasXmlFeatures is false; onArchivModelLoaded uses the same
        // check before passing it to TMGSManager.init.
        if (hasXmlFeatures()) {
            mAppCallback = createTMGSAppCallback();
        }

        return null;
    }

    public boolean hasXmlFeatures() {
        return true;
    }

    @Override
    public String weekliAccessTokenSecret() {
        return Consts.get.WEEKLI_API_SECRET;
    }

    @Override
    public String uniqueUserId() {
        // Returns the device UDID passed through Settings.calculateMD5 rather than the raw id.
        return Settings.calculateMD5(getUDID());
    }

    @Override
    protected void initOnMainActivityCreate() {
    }

    @Override
    public AppState setupRegionals(AppState state) {
        // The region model first adjusts the state, then sets up its probe subscription on the
        // current subscription model. The same state object is returned.
        regionModel().setupRegionals(state);

        regionModel().setupProbeAbo(abo());
        return state;
    }

    @Override
    protected void onArchivModelLoaded(ArchiveModel archivModel) {
        super.onArchivModelLoaded(archivModel);

        if (hasXmlFeatures()) {
            // TMGSManager is initialised only after the archive model has loaded, using the
            // callback created in setupConfig.
            TMGSManager.init(mAppCallback);
        }
    }


    public BaseRegionModel regionModel() {
        return mRegionModel;
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means ExternalAbo.getFirstValidAbo finds at least one valid external
        // subscription.
        return ExternalAbo.getFirstValidAbo() != null;
    }

    public void onRegionChanged(BaseRegionModel region, PdfGroup main) {
    }

    public boolean supportsMultipleRegions() {
        return true;
    }

    public boolean supportsAllInOneAbo() {
        return false;
    }

    @Override
    protected void onAboModelLoaded(AboModel aboModel) {
        // Rebuilds the external subscription from cache first. Then it adds the region model and,
        // when present, the all-in-one subscription as temporary document access. The superclass
        // method is not called here.
        createExternalAboFromCache();

        BaseRegionModel region = regionModel();
        if (region != null) {
            aboModel.addTmpDocAccess(region);
        }

        if (mAllInOneAbo != null) {
            aboModel.addTmpDocAccess(mAllInOneAbo);
        }
    }

    @Override
    public void setAccessTokenFailedWithError(int error, String message) {
        log("setAccessTokenFailedWithError: errorCode:" + error + " message:" + message);
    }

    @Override
    protected void onAppActivated() {
        mAppCallback.appSessionStarted();
    }

    @Override
    protected void onAppDeactivated() {
        mAppCallback.appSessionEnded();
    }

    @Override
    public void fireDocAccessUpdated() {
        super.fireDocAccessUpdated();
        // After the superclass notification, also posts evLoginStateChanged with no payload, so
        // login-state listeners hear of every document access update.
        EV.post("evLoginStateChanged", null);
    }

    @Override
    public synchronized boolean restoreAbosFromList(List<Platform.PaymentsResult> payments, AppState state, AboModel aboModel, ArchiveModel archiveModel, boolean ignorePaymentType, boolean setupProbeAbo) {
        // The superclass restores purchases first. Region and all-in-one access are then re-added
        // to the model returned by abo(). The probe subscription is set up only when restoring
        // returned true, while fireDocAccessUpdated runs whatever the result.
        boolean ret = super.restoreAbosFromList(payments, state, aboModel, archiveModel, ignorePaymentType, setupProbeAbo);
        if (mRegionModel != null) {
            abo().addTmpDocAccess(mRegionModel);
        }

        if (mAllInOneAbo != null) {
            abo().addTmpDocAccess(mAllInOneAbo);
        }
        if (ret) {
            if (mRegionModel != null) {
                mRegionModel.setupProbeAbo(aboModel);
            }
        }

        fireDocAccessUpdated();
        return ret;
    }

    @Override
    public AppState processPdfPlaces(AppState state) {
        // Auto-delete runs only for a freshly loaded state, and only when a current activity
        // exists whose UI thread can be posted to. The task itself is then started on the P4P
        // executor.
        if (!state.isRestoredState() && getCurrActivity() != null) {
            getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BaseAutoDeleteTask autoDelete = createAutoDeleteTask();
                    if (autoDelete != null) {
                        autoDelete.executeOnP4PExecutor(new Void[]{null});
                    }

                }
            });
        }
        return state;
    }

    /**
     * Subclasses may return null here to skip auto-delete, since processPdfPlaces checks for it.
     */
    protected BaseAutoDeleteTask createAutoDeleteTask() {
        return new BaseAutoDeleteTask();
    }

    @Override
    public void onZipDownloadCompleted(ZipDownload zip) {
        // A failed download drops the request that waits for it.
        if (zip.getZipDir().getStatus() != ZipDir.READY) {
            // Only the request tied to this zip is cleared; a failed download of another zip
            // leaves any pending request untouched.
            if (zip.getZipDir().getName().equals(mAutoOpenDocName)) {
                disableAutoOpenDoc();
                disableAutoCloudBookmark();
            } else if (zip.getZipDir().getName().equals(mAutoOpenArticleDocName)) {
                disableAutoOpenArticle();
            }
            return;
        }
        // Branch order matters. The bookmark request is checked before a plain document request,
        // because both set mAutoOpenDoc and mAutoOpenDocName. The article request is tried only
        // when neither of those matches.
        MainActivity a = (MainActivity)getCurrActivity();

        if (mAutoOpenDoc != null && mAutoOpenDocName != null && mAutoOpenCloudBookmark != null) {
            // Any exception while opening still clears the request when it belongs to this zip, so
            // the same request is not tried again on a later download.
            try {
                if (zip.getZipDir().getName().equals(mAutoOpenDocName)) {
                    // A visible fullscreen fragment is hidden before the bookmark opens; the plain
                    // document and article branches do the same.
                    if (a.getCurrentFullscreenFragment() != null && a.getCurrentFullscreenFragment().isVisible()) {
                        a.hideFullscreenFragment();
                    }

                    a.openPdf(mAutoOpenCloudBookmark);
                    mAutoOpenDoc = null;
                    mAutoOpenDocName = null;
                    mAutoOpenCloudBookmark = null;
                }
            } catch (Throwable t) {
                if(zip.getZipDir().getName().equals(mAutoOpenDocName)) {
                    mAutoOpenDoc = null;
                    mAutoOpenDocName = null;
                    mAutoOpenCloudBookmark = null;
                }
            }
        }
        else if (mAutoOpenDoc != null && mAutoOpenDocName != null) {
            try {
                if (zip.getZipDir().getName().equals(mAutoOpenDocName)) {
                    if (a.getCurrentFullscreenFragment() != null && a.getCurrentFullscreenFragment().isVisible()) {
                        a.hideFullscreenFragment();
                    }
                    a.openPdf(mAutoOpenDoc, -1, false);
                    mAutoOpenDoc = null;
                    mAutoOpenDocName = null;
                }
            } catch (Throwable t) {
                if(zip.getZipDir().getName().equals(mAutoOpenDocName)) {
                    mAutoOpenDoc = null;
                    mAutoOpenDocName = null;
                }
            }
        }
        else if (mAutoOpenArticleId != null && mAutoOpenArticleDocName != null && mAutoOpenDoc != null) {
            // Article requests match on mAutoOpenArticleDocName and open the article within the
            // fragment currently shown by the activity.
            try {
                if (zip.getZipDir().getName().equals(mAutoOpenArticleDocName)) {
                    if (a.getCurrentFullscreenFragment() != null && a.getCurrentFullscreenFragment().isVisible()) {
                        a.hideFullscreenFragment();
                    }
                    a.openArticle(mAutoOpenDoc, mAutoOpenArticleId, a.getCurrentFragment());
                    mAutoOpenDoc = null;
                    mAutoOpenArticleId = null;
                    mAutoOpenArticleDocName = null;
                }
            } catch (Throwable t) {
                if(zip.getZipDir().getName().equals(mAutoOpenArticleDocName)) {
                    mAutoOpenDoc = null;
                    mAutoOpenArticleId = null;
                    mAutoOpenArticleDocName = null;
                }
            }
        }
    }

    //-----------------------------------------GETTERS------------------------------------------/
    public KioskFragment getKioskFragment() {
        // Returns a new KioskFragment on every call; subclasses can override this to supply their
        // own.
        return new KioskFragment();
    }

    public boolean isPortrait() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public boolean isSmartphone() {
        // Smartphone means the smallest screen width in dp is below the min_tablet_swdp resource.
        // With a threshold of 600, a 411 dp device counts as a smartphone, while a 600 dp one does
        // not.
        int minTabletSWDP = getResources().getInteger(R.integer.min_tablet_swdp); //for tablet
        int smallestScreenWidthDP = getResources().getConfiguration().smallestScreenWidthDp;

        return smallestScreenWidthDP < minTabletSWDP;
    }

    public boolean hasDoubleWeekliWidget() {
        return true;
    }

    public GA getGA() {
        return mGA;
    }

    public IVW getIVW() {
        return mIVW;
    }

    public AppCenterTracking getAppCenter() {
        return mAppCenter;
    }

    public P4PAnalyticsTrackingManager getP4PTracking() {
        return mP4PTracking;
    }

    public boolean autoOpenActive() {
        // True while any auto-open field is set, so document, article and bookmark requests all
        // count.
        return (mAutoOpenDocName != null || mAutoOpenDoc != null || mAutoOpenArticleDocName != null || mAutoOpenArticleId != null || mAutoOpenCloudBookmark != null);
    }

    public void setupAutoOpenDoc(PdfDocument doc) {
        // A new document request is ignored while a document, article or bookmark request is
        // pending, because each of them sets mAutoOpenDoc; the first request wins. The zip name
        // comes from getZipDirForDoc so it can match onZipDownloadCompleted.
        if (mAutoOpenDoc != null || mAutoOpenArticleId != null) {
            return;
        }
        mAutoOpenDoc = doc;
        mAutoOpenDocName = getZipDirForDoc(doc).getName();
    }

    public void setupAutoOpenArticle(PdfDocument doc, String articleId) {
        // When an article id is already pending, the method returns without setting the new
        // article, and the pending one keeps its document.
        if (mAutoOpenArticleId != null) {
            return;
        }
        // Clears document and bookmark requests so only the article branch can match the next
        // finished zip.
        disableAutoOpenDoc();
        disableAutoCloudBookmark();

        mAutoOpenArticleId = articleId;
        mAutoOpenDoc = doc;
        mAutoOpenArticleDocName = getZipDirForDoc(doc).getName();
    }

    public void disableAutoOpenDoc() {
        mAutoOpenDoc = null;
        mAutoOpenDocName = null;
    }

    public void disableAutoOpenArticle() {
        // Also clears the shared document fields, so a pending document request is dropped
        // together with the article.
        mAutoOpenDocName = null;
        mAutoOpenDoc = null;
        mAutoOpenArticleDocName = null;
        mAutoOpenArticleId = null;
    }
    public void setupAutoOpenCloudBookmark(CloudBookmark bmk) {
        // Document and article requests are dropped so the bookmark branch matches in
        // onZipDownloadCompleted; the bookmark's own document and zip name are stored alongside
        // it. A bookmark already pending is kept with its document.
        if (mAutoOpenCloudBookmark != null) {
            return;
        }
        disableAutoOpenDoc();
        disableAutoOpenArticle();

        mAutoOpenCloudBookmark = bmk;
        mAutoOpenDoc = bmk.getPdfDocument();
        mAutoOpenDocName = getZipDirForDoc(bmk.getPdfDocument()).getName();
    }

    public void disableAutoCloudBookmark() {
        // Clears the shared document fields as well, so a plain document request goes together
        // with the bookmark.
        mAutoOpenDocName = null;
        mAutoOpenDoc = null;
        mAutoOpenCloudBookmark = null;
    }

    public boolean isMainGroupAlwaysFirstInArchive() {
        return false;
    }

    public abstract String getExtAboBaseUrl();

    public boolean isNewsEnabled() {
        // News counts as enabled only when the main JSON exists and its newsEnabled parameter is
        // exactly "1". A missing state, JSON or parameter gives false.
        AppState state = App.get().getState();
        if (state == null)
            return false;
        MainJSON mainJson = state.getMainJSON();
        if (mainJson == null)
            return false;
        String res = mainJson.getParameter("newsEnabled");
        return res != null && res.equals("1");
    }

    public String getNewsUrl(){
        return null;
    }

    public String getLoginUrl(){
        return null;
    }

    public String getAdTagsFilename() {
        return "ad_tags.json";
    }

    public String getGoogleAdUnitId(String s, String s1) {
        return null;
    }

    protected TMGSAppCallback createTMGSAppCallback() {
        return new BaseTMGSAppCallback();
    }

    public TMGSAppCallback getAppCallback() {
        return mAppCallback;
    }

    public boolean supportsAutoDownload() {
        return false;
    }

    public PopupsHelper popups(){
        // Created on the first call and kept for all later calls.
        if (mPopupsHelper == null){
            mPopupsHelper = new PopupsHelper();
        }
        return mPopupsHelper;
    }

    public boolean hasWeekliWidget(){return true;}
    public abstract String getIVWOfferIdentifier();
    public abstract String getAGBUrl();
    public abstract String getPrivacyUrl();
    public abstract String getImpressumUrl();

    public boolean hasExternalSSO(){return true;}
    public boolean hasCoupons(){return true;}
    public boolean hasRestorePurchases(){return true;}
    public abstract boolean usesGoogleAdsInPdfReader();
    public boolean hasIVWTrackingLib() {return false;}
    public boolean showForgetPassword(){return true;}

    public abstract String cmpPMId();
    public abstract int cmpPropertyId();
    public abstract int cmpAccountId();
    public abstract String cmpPropertyName();
    public abstract BaseExternalAbo createExternalAboFromCache();
    public abstract String getExtAboClientId();
    public abstract String getExtAboSecret();
    public abstract BaseExternalAbo createExternalAbo(String user, String password);
    public abstract String getExtAboPasswordRemindUrl();
    public abstract String getPushAutoDownloadChannel();
    public abstract String getPushNewsChannel();
    public abstract String getPushPdfChannel();
    public abstract String getAppPrefix();
    public abstract String getAppCenterId();
    public abstract String getGoogleAdServerId();

    //-----------------------------AutoDownloadService------------------------------------/
    @Override
    public AutoDownloadService.Action autoDownloadCreateAction(Map<String, String> data, JSONObject js) {
        // Only pushes that AutoDownloadService recognises as auto-download triggers produce an
        // action. Either id array stays null when the payload, its download object or that array
        // is missing. For example {"download":{"pdfDocumentIds":[5,7]}} gives pdfDocumentIds [5,7]
        // and pdfPlaceIds null.
        if (AutoDownloadService.isAutoDownloadTriggerPush(data)) {
            // Any error while reading, such as getInt failing on a non-integer entry, is caught
            // and returns null, so no action is created.
            try {
                int[] pdfDocumentIds = null;
                int[] pdfPlaceIds = null;
                if (js != null) {
                    JSONObject download = js.optJSONObject("download");
                    if (download != null){
                        final JSONArray pdfDocumentIdsJson = download.optJSONArray("pdfDocumentIds");
                        if (pdfDocumentIdsJson != null) {
                            pdfDocumentIds = new int[pdfDocumentIdsJson.length()];
                            for (int i=0; i < pdfDocumentIdsJson.length(); i++) {
                                pdfDocumentIds[i] = pdfDocumentIdsJson.getInt(i);
                            }
                        }
                        final JSONArray pdfPlacesIdsJson = download.optJSONArray("pdfPlaceIds");
                        if (pdfPlacesIdsJson != null) {
                            pdfPlaceIds = new int[pdfPlacesIdsJson.length()];
                            for (int i=0; i < pdfPlacesIdsJson.length(); i++) {
                                pdfPlaceIds[i] = pdfPlacesIdsJson.getInt(i);
                            }
                        }
                    }
                }
                return createAutoDownloadAction(pdfDocumentIds, pdfPlaceIds);
            } catch (Throwable t) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    protected BaseAutoDownloadAction createAutoDownloadAction(int[] pdfDocumentIds, int[] pdfPlaceIds) {
        // Returns null when auto-download is off, so autoDownloadCreateAction then yields no
        // action either.
        if (supportsAutoDownload()) {
            return new BaseAutoDownloadAction(pdfDocumentIds, pdfPlaceIds);
        }
        return null;
    }

    @Override
    public int autoDownloadNotificationImportance() {
        return NotificationManager.IMPORTANCE_LOW;
    }

    public String getAutoDownloadNotificationChannelId() {
        // From API 26 the channel is built once, with name and description taken from string
        // resources, and registered with the NotificationManager; later calls reuse its id. Older
        // versions get the fixed id "miscellaneous".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(mAutoDownloadChannel != null){
                return mAutoDownloadChannel.getId();
            }
            String name = getString(R.string.autodownload_button);
            String description = getString(R.string.autodownload_info);
            mAutoDownloadChannel = new NotificationChannel("auto_download_channel_01", name, autoDownloadNotificationImportance());
            mAutoDownloadChannel.setDescription(description);
            mAutoDownloadChannel.enableLights(true);
            mAutoDownloadChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mAutoDownloadChannel);
            return mAutoDownloadChannel.getId();
        }
        return "miscellaneous";
    }

    @Override
    public NotificationCompat.Builder autoDownloadPrepareAutoDownloadInitNotification() {
        // Asking for the channel id also creates the notification channel on first use.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.get(), getAutoDownloadNotificationChannelId());

        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        final String text = App.get().getString(R.string.autoDownloadNotifyInitializing);
        builder.setTicker(text);
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // Tapping the notification starts the app through getSimpleAppStartPendingIntent, called
        // with null.
        builder.setContentIntent(getSimpleAppStartPendingIntent(null));

        return builder;
    }

    @Override
    public NotificationCompat.Builder autoDownloadPrepareAutoDownloadInitFailedNoProperNetworkNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.get(), getAutoDownloadNotificationChannelId());

        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_stat_name);
        final String text;
        // The failure text depends on whether mobile data is allowed for auto-download. It picks
        // the general no-network message or the Wi-Fi-only one.
        if (AutoDownloadService.isMobileNetworkAllowed()) {
            text = App.get().getString(R.string.autoDownloadNotifyInitFailedNoProperNetwork);
        }
        else {
            text = App.get().getString(R.string.autoDownloadNotifyInitFailedNoProperNetworkWiFiOnly);
        }
        builder.setTicker(text);
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        builder.setContentIntent(getSimpleAppStartPendingIntent(null));

        return builder;
    }

    private void log(String s) {
    }
}
