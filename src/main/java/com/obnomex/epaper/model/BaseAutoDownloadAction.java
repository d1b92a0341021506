package com.obnomex.epaper.model;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppState;
import com.obnomex.p4p.autodownload.AutoDownloadService;
import com.obnomex.p4p.model.PdfDocument;
import com.obnomex.p4p.model.PdfGroup;
import com.obnomex.p4p.model.PdfPlaces;

/**
 * Downloads the given documents and the latest document of each given place. Either array may be
 * null; ids missing from the loaded places are skipped.
 */
public class BaseAutoDownloadAction extends AutoDownloadService.Action {

    private final int[] mPdfDocumentIds;
    private final int[] mPdfPlaceIds;

    public BaseAutoDownloadAction(int[] pdfDocumentIds, int[] pdfPlaceIds) {
        mPdfDocumentIds = pdfDocumentIds;
        mPdfPlaceIds = pdfPlaceIds;
    }

    @Override
    public void run() {
        // A push may start the process before the main activity has built the app state: the
        // places are then loaded as the start does.
        AppState state = App.get().getState();
        PdfPlaces places = (state != null ? state : App.get().loadState()).getPdfPlaces();
        if (places == null) {
            return;
        }
        if (mPdfDocumentIds != null) {
            for (int id : mPdfDocumentIds) {
                download(places.findDocumentById(id));
            }
        }
        if (mPdfPlaceIds != null) {
            for (int id : mPdfPlaceIds) {
                PdfGroup place = places.findGroupById(id);
                if (place != null) {
                    download(place.getLatestDoc());
                }
            }
        }
    }

    private void download(PdfDocument doc) {
        if (doc != null) {
            App.get().getZipDirForDoc(doc).download(true);
        }
    }
}
