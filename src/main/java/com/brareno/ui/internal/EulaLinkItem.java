/*
 * Holds string resource ids for a link label, an optional longer title and a URL, and is
 * Parcelable so the item can travel in an Intent or Bundle. A long-label id of -1 means there is
 * none.
 */
package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.ui.widget.PPLabelLinkItem;

public class EulaLinkItem implements PPLabelLinkItem, Parcelable {
    private int mLabelRes;
    private int mLongLabelRes;
    private int mUrlRes;

    public EulaLinkItem(int labelRes, int urlRes) {
        this(labelRes, -1, urlRes);
    }

    public EulaLinkItem(int labelRes, int longLabelRes, int urlRes) {
        mLabelRes = labelRes;
        mLongLabelRes = longLabelRes;
        mUrlRes = urlRes;
    }

    public int getLabelRes() {
        return mLabelRes;
    }

    /**
     * EulaLinkItem(a, u) stores -1 as the long label, so this returns a, while EulaLinkItem(a, b,
     * u) returns b.
     */
    public int getTitleRes() {
        return (mLongLabelRes != -1) ? mLongLabelRes : mLabelRes;
    }

    public int getUrlRes() {
        return mUrlRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel. The -1 marker is written
        // as-is, so the short-label fallback survives a round trip.
        dest.writeInt(mLabelRes);
        dest.writeInt(mLongLabelRes);
        dest.writeInt(mUrlRes);
    }

    public static final Parcelable.Creator<EulaLinkItem> CREATOR = new Parcelable.Creator<EulaLinkItem>() {

        @Override
        public EulaLinkItem createFromParcel(Parcel source) {
            int labelRes = source.readInt();
            int longLabelRes = source.readInt();
            int urlRes = source.readInt();
            return new EulaLinkItem(labelRes, longLabelRes, urlRes);
        }

        @Override
        public EulaLinkItem[] newArray(int size) {
            return new EulaLinkItem[size];
        }
    };
}
