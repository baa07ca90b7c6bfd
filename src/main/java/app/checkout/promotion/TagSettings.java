/*
 * Holds tag settings: an Integer flags value, a primary tag id, a comma-separated tag list and a
 * BigDecimal threshold. getTagIds merges the primary id and the parsed list into one list, and
 * hasFlagOne and hasFlagTwo test flags through MoneyUtils.isEqual only after a null check.
 */
package app.checkout.promotion;

import app.checkout.util.MoneyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TagSettings {
    private Integer flags;
    private String tagList;
    private Integer primaryId;
    private BigDecimal threshold;

    // The primary id (if set) followed by the comma-separated ids of tagList.
    public List<Integer> getTagIds() {
        List<Integer> tagIds = new ArrayList();
        if (this.primaryId != null) {
            // The primary id comes first when present; it is not removed if the list repeats it.
            tagIds.add(this.primaryId);
        }
        if (this.tagList != null && this.tagList.trim().length() > 0) {
            // Example: primaryId 3 and tagList "5,7" give [3, 5, 7]. Parts are not trimmed, so "5,
            // 7" makes parseInt throw NumberFormatException on " 7", and an empty part as in
            // "5,,7" throws too.
            for (String tagId : this.tagList.split(",")) {
                tagIds.add(Integer.parseInt(tagId));
            }
        }
        return tagIds;
    }

    public BigDecimal getThreshold() {
        return this.threshold;
    }

    public boolean hasFlagTwo() {
        // A null flags value returns false before isEqual is called.
        return this.flags != null && MoneyUtils.isEqual(this.flags, 2);
    }

    public boolean hasFlagOne() {
        return this.flags != null && MoneyUtils.isEqual(this.flags, 1);
    }

    public void setPrimaryId(Integer primaryId) {
        this.primaryId = primaryId;
    }

    public void setThreshold(BigDecimal threshold) {
        this.threshold = threshold;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }
}
