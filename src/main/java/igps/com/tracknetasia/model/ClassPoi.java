package igps.com.tracknetasia.model;

/**
 * A point of interest of the user, as the POI list of the server gives it.
 */
public class ClassPoi {
    private Integer mPoiId;
    private String mPoiName;
    private String mPoiDesc;
    private Double mLatitude;
    private Double mLongitude;

    public ClassPoi(Integer mPoiId, String mPoiName, String mPoiDesc, Double mLatitude, Double mLongitude) {
        this.mPoiId = mPoiId;
        this.mPoiName = mPoiName;
        this.mPoiDesc = mPoiDesc;
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
    }

    public Integer getmPoiId() {
        return mPoiId;
    }

    public String getmPoiName() {
        return mPoiName;
    }

    public Double getmLatitude() {
        return mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }
}
