/*
 * Parcelable cover that holds a single url in image, or a CoverBean of sizes in images.
 * writeToParcel writes image and then images, and the Parcel constructor reads them back in that
 * order for CREATOR.
 */
package com.zendemex.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendemex.base.bean.CoverBean;

/**
 * A cover: one image url, or the same image in several sizes (images).
 */
public class CoversBean implements Parcelable {

    public String image;
    public CoverBean images;

    public CoversBean() {
    }

    /**
     * Must stay in step with writeToParcel. CoverBean's class loader is needed to rebuild the
     * nested Parcelable.
     */
    protected CoversBean(Parcel in) {
        this.image = in.readString();
        this.images = in.readParcelable(CoverBean.class.getClassLoader());
    }

    public String getImage() {
        return image;
    }

    public CoverBean getImages() {
        return images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeParcelable(this.images, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate covers and cover arrays from a Parcel.
     */
    public static final Creator<CoversBean> CREATOR = new Creator<CoversBean>() {
        @Override
        public CoversBean createFromParcel(Parcel source) {
            return new CoversBean(source);
        }

        @Override
        public CoversBean[] newArray(int size) {
            return new CoversBean[size];
        }
    };
}
