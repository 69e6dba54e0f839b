/*
 * A parcelable value that pairs an integer level with an operator string. Equality needs both
 * fields to match, while the hash uses only the operator, so equal objects always share a hash.
 * writeToParcel writes the operator and then the level. The Parcel constructor reads them back in
 * that same order, and CREATOR calls it to rebuild instances.
 */
package com.talvelor.library.domain.cell;

import android.os.Parcel;
import android.os.Parcelable;

public class CellInfo implements Parcelable {
    public int level;
    public String operator;

    public CellInfo(int level, String operator) {
        this.level = level;
        this.operator = operator;
    }

    public void setInfo(int level, String operator) {
        this.level = level;
        this.operator = operator;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CellInfo) {
            CellInfo cell = (CellInfo) obj;

            // Calls equals on the argument's operator, so a null operator there throws
            // NullPointerException instead of returning false.
            if(cell.level == this.level && cell.operator.equals(this.operator)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Two cells with the same operator but different levels get the same hash and land in the
        // same bucket, which is still consistent with equals.
        return this.operator.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.operator);
        dest.writeInt(this.level);
    }

    /**
     * Reads must mirror writeToParcel exactly (string first, then int), or the level and operator
     * would be read from the wrong slots.
     */
    protected CellInfo(Parcel in) {
        this.operator = in.readString();
        this.level = in.readInt();
    }

    public static final Parcelable.Creator<CellInfo> CREATOR = new Parcelable.Creator<CellInfo>() {
        @Override
        public CellInfo createFromParcel(Parcel source) {
            return new CellInfo(source);
        }

        @Override
        public CellInfo[] newArray(int size) {
            return new CellInfo[size];
        }
    };
}
