/*
 * Immutable holder of one history fix, filled once by the constructor and read through getters.
 */
package igps.com.tracknetasia.model;

/**
 * One recorded fix of an asset, for playback and the history list.
 */
public class ClassHistory {
    private String mServerTime;
    private String mGpsTime;
    private Double mLatitude;
    private Double mLongitude;
    private Integer mAltitude;
    private Integer mAngle;
    private Integer mSpeed;
    private String mStatus;

    /**
     * Latitude and longitude arrive as primitive doubles and are boxed, so their getters never
     * return null. Altitude, angle and speed are taken boxed and may be null; a caller that
     * unboxes a null getter result gets a NullPointerException.
     */
    public ClassHistory(String mServerTime, String mGpsTime, double mLatitude, double mLongitude, Integer mAltitude,
                        Integer mAngle, Integer mSpeed, String mStatus) {
        this.mServerTime = mServerTime;
        this.mGpsTime = mGpsTime;
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.mAltitude = mAltitude;
        this.mAngle = mAngle;
        this.mSpeed = mSpeed;
        this.mStatus = mStatus;
    }

    public String getmServerTime() {
        return mServerTime;
    }

    public String getmGpsTime() {
        return mGpsTime;
    }

    public Double getmLatitude() {
        return mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public Integer getmAltitude() {
        return mAltitude;
    }

    public Integer getmAngle() {
        return mAngle;
    }

    public Integer getmSpeed() {
        return mSpeed;
    }

    public String getmStatus() {
        return mStatus;
    }
}
