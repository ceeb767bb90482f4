package com.telrorix.util;

/**
 * IPDataBlock is the geolocation record of one IP address, as filled in by
 * IPDataBlockFactory.getIPDataBlocks(): from the Quova broker's reply for a
 * routable address, or with the fixed defaults (and the address type, e.g.
 * LOOPBACK or JUNK_DATA) for a non-routable one.
 * The provider and seeker sites each use their own subclass
 * (com.telrorix.provider.IPDataBlock, com.telrorix.seeker.IPDataBlock).
 */
public abstract class IPDataBlock
{

    protected String addr;
    protected String addrType;
    protected String country;
    protected int countryConfidenceFactor;
    protected String state;
    protected int stateConfidenceFactor;
    protected String city;
    protected int cityConfidenceFactor;
    protected float latitude;
    protected float longitude;
    protected boolean success;


    protected IPDataBlock() {
    }


    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrType() {
        return addrType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getCountryConfidenceFactor() {
        return countryConfidenceFactor;
    }

    public void setCountryConfidenceFactor(int countryConfidenceFactor) {
        this.countryConfidenceFactor = countryConfidenceFactor;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getStateConfidenceFactor() {
        return stateConfidenceFactor;
    }

    public void setStateConfidenceFactor(int stateConfidenceFactor) {
        this.stateConfidenceFactor = stateConfidenceFactor;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityConfidenceFactor() {
        return cityConfidenceFactor;
    }

    public void setCityConfidenceFactor(int cityConfidenceFactor) {
        this.cityConfidenceFactor = cityConfidenceFactor;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
