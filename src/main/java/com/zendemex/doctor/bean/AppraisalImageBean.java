/*
 * Carries one image between screens as a Parcelable. writeToParcel writes source, image, width and
 * height, and the Parcel constructor reads them back in the same order; CREATOR uses that
 * constructor to rebuild the bean. width, height and source have setters, while image is set only
 * through the field or a parcel.
 */
package com.zendemex.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendemex.base.bean.CoverBean;

/**
 * An image to show or upload: its local path or url (source), the sized images and its size.
 */
public class AppraisalImageBean implements Parcelable {

    /**
     * Either a local file path or a remote url.
     */
    public String source;
    public CoverBean image;
    public int width;
    public int height;

    public AppraisalImageBean() {
    }

    /**
     * The read order must match writeToParcel exactly. A new field has to go at the same position
     * in both methods, or every value after it is read wrongly.
     */
    protected AppraisalImageBean(Parcel in) {
        this.source = in.readString();
        // Needs CoverBean's class loader to rebuild the nested Parcelable.
        this.image = in.readParcelable(CoverBean.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public CoverBean getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
        dest.writeParcelable(this.image, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate single beans and arrays from a Parcel.
     */
    public static final Creator<AppraisalImageBean> CREATOR = new Creator<AppraisalImageBean>() {
        @Override
        public AppraisalImageBean createFromParcel(Parcel source) {
            return new AppraisalImageBean(source);
        }

        @Override
        public AppraisalImageBean[] newArray(int size) {
            return new AppraisalImageBean[size];
        }
    };
}
