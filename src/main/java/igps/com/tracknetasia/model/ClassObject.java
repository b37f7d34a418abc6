package igps.com.tracknetasia.model;

/**
 * An asset of the user as the object list of the server gives it, for the history screen.
 */
public class ClassObject {
    private String mImei;
    private String mName;
    private String mDtTracker;
    private String mSpeed;
    private String mIcon;

    public ClassObject(String mImei, String mName, String mDtTracker, String mSpeed, String mIcon) {
        this.mImei = mImei;
        this.mName = mName;
        this.mDtTracker = mDtTracker;
        this.mSpeed = mSpeed;
        this.mIcon = mIcon;
    }

    public String getmImei() {
        return mImei;
    }

    public String getmName() {
        return mName;
    }

    public String getmIcon() {
        return mIcon;
    }
}
