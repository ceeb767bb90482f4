package com.telrorix.seeker;

/**
 * The seeker sites' geolocation record (IPDataBlockFactory, instance 1001).
 */
public class IPDataBlock extends com.telrorix.util.IPDataBlock {

    /**
     * Adds no fields or behavior to the shared geolocation record.
     */
    public IPDataBlock() {
    }
}
