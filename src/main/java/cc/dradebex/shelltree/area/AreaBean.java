package cc.dradebex.shelltree.area;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cc.dradebex.network.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one area, filled from JSON by Gson through the SerializedName keys and passed between
 * screens as a Parcelable. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, so both must change together.
 */
public class AreaBean extends BaseBean implements Parcelable {

    @SerializedName("AreaIndex")
    public String index;
    @SerializedName("AreaName")
    public String name;
    @SerializedName("AreaID")
    public String id;
    public double latitude;
    public double longitude;

    public AreaBean() {
    }

    protected AreaBean(Parcel in) {
        index = in.readString();
        name = in.readString();
        id = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(index);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AreaBean> CREATOR = new Creator<AreaBean>() {

        @Override
        public AreaBean createFromParcel(Parcel in) {
            return new AreaBean(in);
        }

        @Override
        public AreaBean[] newArray(int size) {
            return new AreaBean[size];
        }
    };

    /**
     * Copies every field from other into this object; a null argument leaves this object as it is.
     */
    public void clone(AreaBean other) {
        if (other != null) {
            this.id = other.id;
            this.index = other.index;
            this.latitude = other.latitude;
            this.longitude = other.longitude;
            this.name = other.name;
        }
    }

    /**
     * Returns false only when index and name are both empty and both coordinates are exactly 0.
     * For example, a bean with only latitude 31.2 set counts as valid.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(this.index) && TextUtils.isEmpty(this.name) &&
                this.latitude == 0 && this.longitude == 0);
    }
}
