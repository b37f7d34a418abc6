/*
 * Holds one tracked device's latest report (identity, SIM, times, speed, heading, altitude,
 * odometer, coordinates, status and grouping) and lets Android pass it between components as a
 * Parcelable. Values enter through the public constructor or the setters. writeToParcel flattens
 * them into a Parcel, and the protected Parcel constructor rebuilds them, reached through CREATOR.
 * The write and read sequences must stay in identical order, since a Parcel holds values by
 * position rather than by name.
 */
package igps.com.tracknetasia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassTrack implements Parcelable {
    private String mImei;
    private String mName;
    private String mSimNumber;
    private String mServerTime;
    private String mGpsTime;
    private String mSpeed;
    private String mAngle;
    /**
     * Boxed, so altitude may be null; the parcel code records whether a value is present before
     * writing it.
     */
    private Integer mAltitude;
    private String mOdo;
    /**
     * Boxed like mAltitude; latitude and longitude may each be null independently of the other.
     */
    private Double mLatitude;
    private Double mLongitude;
    private String mStatus;
    private String mAcc;
    private String mDevice;
    private String mGroup;
    private String mCurrPoi ;

    /**
     * Arguments run in a different order from the fields: mOdo comes before mAngle, and mCurrPoi
     * comes between mLongitude and mStatus. Callers must follow this signature, not the field
     * list.
     */
    public ClassTrack(String mImei, String mName, String mSimNumber, String mServerTime, String mGpsTime,String mSpeed, String mOdo, String mAngle, Integer mAltitude,
                      Double mLatitude, Double mLongitude, String mCurrPoi, String mStatus, String mAcc, String mDevice , String mGroup) {
        this.mImei = mImei;
        this.mName = mName;
        this.mSimNumber = mSimNumber;
        this.mServerTime = mServerTime;
        this.mGpsTime = mGpsTime;
        this.mSpeed = mSpeed;
        this.mOdo = mOdo;
        this.mAngle = mAngle;
        this.mAltitude = mAltitude;
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.mCurrPoi = mCurrPoi;
        this.mStatus = mStatus;
        this.mAcc = mAcc;
        this.mDevice = mDevice;
        this.mGroup = mGroup;
    }

    public String getmImei() {
        return mImei;
    }

    public void setmImei(String mImei) {
        this.mImei = mImei;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmSimNumber() {
        return mSimNumber;
    }

    public void setmSimNumber(String mSimNumber) {
        this.mSimNumber = mSimNumber;
    }

    public String getmServerTime() {
        return mServerTime;
    }

    public void setmServerTime(String mServerTime) {
        this.mServerTime = mServerTime;
    }

    public String getmGpsTime() {
        return mGpsTime;
    }

    public void setmGpsTime(String mGpsTime) {
        this.mGpsTime = mGpsTime;
    }

    public String getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(String mSpeed) {
        this.mSpeed = mSpeed;
    }

    public String getmOdo() {
        return mOdo;
    }

    public void setmOdo(String mOdo) {
        this.mOdo = mOdo;
    }

    public String getmAngle() {
        return mAngle;
    }

    public void setmAngle(String mAngle) {
        this.mAngle = mAngle;
    }

    public Integer getmAltitude() {
        return mAltitude;
    }

    public void setmAltitude(Integer mAltitude) {
        this.mAltitude = mAltitude;
    }

    public Double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getmCurrPoi() {
        return mCurrPoi;
    }

    public void setmCurrPoi(String mCurrPoi) {
        this.mCurrPoi = mCurrPoi;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmAcc() {
        return mAcc;
    }

    public void setmAcc(String mAcc) {
        this.mAcc = mAcc;
    }

    public String getmDevice() {
        return mDevice;
    }

    public void setmDevice(String mDevice) {
        this.mDevice = mDevice;
    }

    public String getmGroup() {
        return mGroup;
    }

    public void setmGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is imei, name, SIM, server time, GPS time, speed, angle, altitude, odo,
        // latitude, longitude, status, acc, device, group, current POI. Changing any step here
        // without the same change in ClassTrack(Parcel) shifts every later value.
        dest.writeString(this.mImei);
        dest.writeString(this.mName);
        dest.writeString(this.mSimNumber);
        dest.writeString(this.mServerTime);
        dest.writeString(this.mGpsTime);
        dest.writeString(this.mSpeed);
        dest.writeString(this.mAngle);
        // writeInt cannot take null, so a 0/1 marker byte comes first and the int is written only
        // when a value exists.
        if (this.mAltitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.mAltitude);
        }
        // Odo is written after altitude here, even though the constructor takes it before angle;
        // only this sequence and the reader's need to match.
        dest.writeString(this.mOdo);
        // Latitude and longitude each get their own marker, so a report with latitude but no
        // longitude survives the round trip.
        if (this.mLatitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mLatitude);
        }
        if (this.mLongitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mLongitude);
        }
        dest.writeString(this.mStatus);
        dest.writeString(this.mAcc);
        dest.writeString(this.mDevice);
        dest.writeString(this.mGroup);
        // Current POI is written last here, although the constructor takes it earlier.
        dest.writeString(this.mCurrPoi);
    }

    /**
     * Reads values back in exactly the sequence writeToParcel produced them.
     */
    protected ClassTrack(Parcel in) {
        this.mImei = in.readString();
        this.mName = in.readString();
        this.mSimNumber = in.readString();
        this.mServerTime = in.readString();
        this.mGpsTime = in.readString();
        this.mSpeed = in.readString();
        this.mAngle = in.readString();
        // Reads the marker byte first. For example, bytes 1 then 120 give mAltitude 120, while a
        // single 0 leaves it null and the next read goes straight on to mOdo.
        if (in.readByte() == 0) {
            this.mAltitude = null;
        } else {
            this.mAltitude = in.readInt();
        }
        this.mOdo = in.readString();
        if (in.readByte() == 0) {
            this.mLatitude = null;
        } else {
            this.mLatitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.mLongitude = null;
        } else {
            this.mLongitude = in.readDouble();
        }
        this.mStatus = in.readString();
        this.mAcc = in.readString();
        this.mDevice = in.readString();
        this.mGroup = in.readString();
        this.mCurrPoi = in.readString();
    }

    /**
     * Android looks up this static field by name when it unparcels a ClassTrack, for example from
     * an Intent extra or a Bundle.
     */
    public static final Creator<ClassTrack> CREATOR = new Creator<ClassTrack>() {
        @Override
        public ClassTrack createFromParcel(Parcel source) {
            return new ClassTrack(source);
        }

        @Override
        public ClassTrack[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it
            // in.
            return new ClassTrack[size];
        }
    };
}
