package com.telrorix.provider;

/**
 * The provider sites' geolocation record (IPDataBlockFactory, instance 1000).
 */
public class IPDataBlock extends com.telrorix.util.IPDataBlock {

    /**
     * Adds no fields or behavior to the shared geolocation record.
     */
    public IPDataBlock() {
    }
}
