/*
 * Holds one growth measurement of a baby (weight, height, head size and time) and builds its
 * display text and tinted spans as soon as it is constructed, using the app's resources and its
 * current baby record. Measurements sort newest first through compareTo. They cross component
 * boundaries as a Parcelable that carries only the six raw fields.
 */
package com.bravano.vvportal.baby.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Pair;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.tools.AgeUtil;
import com.bravano.vvportal.util.DateFormats;

import java.util.Date;

public class BabyMeasure implements Parcelable, Comparable {
    public int babyId;
    public int type;

    public double weightKg;
    public double heightCm;
    public double headCm;

    public long measureTime;

    /**
     * Set from the current baby's age calculation; if the application has no current baby, this
     * stays 0.
     */
    public float percentile;
    /**
     * Same source as percentile; stays 0 when there is no current baby, and monthText then shows
     * 0.
     */
    public int monthAge;
    public String timeText;
    public String monthText;
    public SpannableString heightSpan;
    public SpannableString weightSpan;
    public SpannableString headSpan;

    /**
     * VVPApplication.instance must already exist, because the display values are built from its
     * resources during construction.
     */
    public BabyMeasure(int babyId, int type, double weightKg, double heightCm, double headCm, long measureTime) {
        this.babyId = babyId;
        this.type = type;
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.headCm = headCm;
        this.measureTime = measureTime;

        fillDisplayValues(weightKg, heightCm, headCm, measureTime);
    }

    /**
     * Tints the last two characters with the c_999999 colour; for a six-character string the span
     * covers indices 4 to 6. Null input, or input of two characters or fewer, gives an empty span,
     * so nothing is shown.
     */
    private SpannableString colorUnit(String content) {
        if (content != null && content.length() > 2) {
            int unitColor = VVPApplication.instance.getResources().getColor(R.color.c_999999);
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(unitColor), content.length() - 2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return new SpannableString("");
    }

    private void fillDisplayValues(double weightKg, double heightCm, double headCm, long measureTime) {
        this.timeText = DateFormats.getDateFormat().format(new Date(measureTime));

        // Age and percentile are worked out against the app-wide current baby, not against the
        // record that babyId names.
        if (VVPApplication.instance.currentBaby != null) {
            Pair<Integer, Float> ageAndPercentile = AgeUtil.calcMonthAge(VVPApplication.instance.currentBaby.gestationWeeks, VVPApplication.instance.currentBaby.measureTime, measureTime);
            this.monthAge = ageAndPercentile.first;
            this.percentile = ageAndPercentile.second;
        }

        this.monthText = VVPApplication.instance.getString(R.string.baby_month_normal, this.monthAge);

        // A value of zero or below picks the cm3 resource instead of formatting the number. Head
        // size reuses the same centimetre strings as height.
        String hStr = heightCm > 0 ? VVPApplication.instance.getString(R.string.baby_info_cm, heightCm) : VVPApplication.instance.getString(R.string.baby_info_cm3);
        this.heightSpan = colorUnit(hStr);

        // Weight follows the same rule: 0 or less shows the kg3 resource, and anything above 0 is
        // formatted into baby_info_kg.
        String wStr = weightKg > 0 ? VVPApplication.instance.getString(R.string.baby_info_kg, weightKg) : VVPApplication.instance.getString(R.string.baby_info_kg3);
        this.weightSpan = colorUnit(wStr);

        String headStr = headCm > 0 ? VVPApplication.instance.getString(R.string.baby_info_cm, headCm) : VVPApplication.instance.getString(R.string.baby_info_cm3);
        this.headSpan = colorUnit(headStr);
    }

    // Newer measurements sort first
    public int compareByTime(BabyMeasure another) {
        // The arguments are swapped, so a later measureTime gives a negative result and sorts
        // first. Long.compare avoids the overflow that subtracting two longs could hit.
        return Long.compare(another.measureTime, this.measureTime);
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a BabyMeasure throws ClassCastException here.
        return compareByTime((BabyMeasure) another);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so both methods must change
     * together.
     */
    protected BabyMeasure(Parcel in) {
        this.babyId = in.readInt();
        this.type = in.readInt();
        this.weightKg = in.readDouble();
        this.heightCm = in.readDouble();
        this.headCm = in.readDouble();
        this.measureTime = in.readLong();
    }

    public static final Creator<BabyMeasure> CREATOR = new Creator<BabyMeasure>() {
        @Override
        public BabyMeasure createFromParcel(Parcel in) {
            return new BabyMeasure(in);
        }

        @Override
        public BabyMeasure[] newArray(int size) {
            return new BabyMeasure[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two ints, three doubles and one long, in the order the Parcel constructor reads
        // them back.
        dest.writeInt(this.babyId);
        dest.writeInt(this.type);
        dest.writeDouble(this.weightKg);
        dest.writeDouble(this.heightCm);
        dest.writeDouble(this.headCm);
        dest.writeLong(this.measureTime);
    }
}
