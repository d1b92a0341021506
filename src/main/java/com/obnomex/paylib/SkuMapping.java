package com.obnomex.paylib;

/**
 * Maps the skus the platform (backend) uses to the skus of a store and back.
 */
public interface SkuMapping {
    /**
     * @return the platform sku for the store sku, or null if it is unknown
     */
    String mapToPlatformSku(String storeSku);

    /**
     * @return the store sku for the platform sku, or null if it is unknown
     */
    String mapToStoreSku(String platformSku);
}
