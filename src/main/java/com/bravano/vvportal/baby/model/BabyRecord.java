/*
 * Stores a baby's profile (birth and gestation data, status, name, avatar, a set of integer label
 * ids and an attached measurement) and exposes small checks on its type, status and labels. Labels
 * round-trip through a comma-separated string via setLabels and labelsToString. For type 3
 * records, the constructor works out an age in months from gestation weeks and measureTime.
 */
package com.bravano.vvportal.baby.model;

import android.text.TextUtils;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.tools.AgeUtil;

import java.util.HashSet;
import java.util.Set;

public class BabyRecord implements Cloneable {
    public int babyId;
    public int type;
    public long birthTime;
    public int gestationWeeks;
    public int status;
    public long measureTime;
    public String name;
    public String avatarPath;
    /**
     * Never null once constructed, because the constructor and setLabels both replace null with an
     * empty set.
     */
    public Set<Integer> labels;
    public int ageMonths;
    public BabyMeasure measure;

    /**
     * A non-null labels set is stored as given rather than copied, so the caller and this record
     * share it. -1 in gestationWeeks or measureTime acts as "unset" and leaves ageMonths at 0.
     */
    public BabyRecord(int babyId, int type, long birthTime, int gestationWeeks, int status, long measureTime, String name, String avatarPath, Set<Integer> labels, BabyMeasure measure) {
        this.babyId = babyId;
        this.type = type;
        this.birthTime = birthTime;
        this.gestationWeeks = gestationWeeks;
        this.status = status;
        this.measureTime = measureTime;
        this.name = name;
        this.avatarPath = avatarPath;

        if (labels == null) {
            this.labels = new HashSet<>();
        } else {
            this.labels = labels;
        }

        this.measure = measure;

        if (isTypeThree() && gestationWeeks != -1 && measureTime != -1) {
            // Uses the current clock, so two records built from the same data at different times
            // can get different ages.
            this.ageMonths = AgeUtil.calcAgeMonths(gestationWeeks, measureTime, System.currentTimeMillis());
        }
    }

    // Parses a comma separated list of label ids
    public void setLabels(String labels) {
        // The existing set is cleared in place, so any other holder of the same set sees the
        // change.
        if (this.labels == null) {
            this.labels = new HashSet<>();
        } else {
            this.labels.clear();
        }
        if (!TextUtils.isEmpty(labels)) {
            try {
                // Parsing stops at the first piece that is not a plain integer, and the ids added
                // before it remain. For example, "1,2,x,3" leaves {1, 2} and logs the error; a
                // piece with a space, such as " 2", also fails.
                for (String str : labels.split(",")) {
                    this.labels.add(Integer.parseInt(str));
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }

    public boolean isFullTerm() {
        // Uses 37 weeks as the cut-off: 37 counts as full term and 36 does not.
        return gestationWeeks >= 37;
    }

    public void addLabelOne() {
        labels.add(1);
    }

    public void removeLabelOne() {
        // Set.remove takes an Object, so the 1 is boxed and removes the label value; it is not
        // treated as an index the way List.remove(int) would be.
        labels.remove(1);
    }

    @Override
    public Object clone() {
        Object object = null;
        try {
            // The copy is shallow: the clone shares the same labels set and the same measure
            // object with the original.
            object = super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void addLabelTwo() {
        labels.add(2);
    }

    public void removeLabelTwo() {
        labels.remove(2);
    }

    public boolean hasLabelOne() {
        // Tolerates a null set, which labels can only become if the field is assigned directly.
        if (labels == null || labels.isEmpty()) {
            return false;
        }
        return labels.contains(1);
    }

    public boolean hasLabelTwo() {
        if (labels == null || labels.isEmpty()) {
            return false;
        }
        return labels.contains(2);
    }

    public boolean isStatusOne() {
        return status == 1;
    }

    public boolean isStatusTwo() {
        return status == 2;
    }

    public boolean isTypeTwo() {
        return type == 2;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    // Joins the label ids with commas
    public String labelsToString() {
        // A HashSet has no fixed iteration order, so {1, 2} may come out as "1,2" or "2,1". The
        // trailing comma is removed, and an empty or null set gives "".
        StringBuilder result = new StringBuilder();
        if (labels != null) {
            for (Integer label : labels) {
                result.append(label).append(",");
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }
}
