/*
 * Builds both directions of a sku mapping from one JSON object at construction, so each lookup is
 * a single map get that returns null for an unknown sku.
 */
package com.obnomex.paylib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sku mapping from a JSON object of the form {"platformSku":"storeSku"}.
 */
public class DictionarySkuMapping implements SkuMapping {
    protected Map<String, String> mToStore = new HashMap<String, String>();
    protected Map<String, String> mToPlatform = new HashMap<String, String>();

    public DictionarySkuMapping(String json) throws JSONException {
        JSONObject dict = new JSONObject(json);
        Iterator<String> keys = dict.keys();
        while (keys.hasNext()) {
            String platformSku = keys.next();
            String storeSku = dict.getString(platformSku);
            mToStore.put(platformSku, storeSku);
            // If two platform skus share a store sku, the reverse map keeps whichever key the
            // iterator gave last: {"a":"x","b":"x"} maps "x" back to only one of them.
            mToPlatform.put(storeSku, platformSku);
        }
    }

    @Override
    public String mapToPlatformSku(String storeSku) {
        return mToPlatform.get(storeSku);
    }

    @Override
    public String mapToStoreSku(String platformSku) {
        return mToStore.get(platformSku);
    }
}
