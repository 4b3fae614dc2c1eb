/*
 * Collects the outcome of one terminal exchange as the listener reports it: response codes in
 * arrival order, slip rows as newline-terminated text, tags and the duration. Success is judged
 * against the processing's list of success codes, which is given when the result is created.
 */
package ru.torteza.pos.arcus2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

class Arcus2Result {
    private final List<Integer> results = new ArrayList<>();
    private final List<Integer> successResponseCodes;
    private StringBuilder receiptBuilder;
    private long duration;
    private final Map<Tag, byte[]> tags;

    public Arcus2Result(List<Integer> successResponseCodes) {
        if (successResponseCodes == null) {
            throw new IllegalArgumentException("Success response codes is null");
        }
        this.successResponseCodes = successResponseCodes;
        this.receiptBuilder = new StringBuilder();
        this.tags = new EnumMap<Tag, byte[]>(Tag.class);
    }

    void addResult(Integer responseCode) {
        results.add(responseCode);
    }

    public long getDuration() {

        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * With no codes stored, this is false; null codes are skipped. Any non-null code outside the
     * success list fails the whole result. With success codes 0 to 9, the codes [0, 3] pass and
     * [0, 12] fail.
     */
    public boolean isSuccess() {
        if (results.isEmpty()) return false;
        for (Integer res : results) {
            if (res != null && !successResponseCodes.contains(res)) return false;
        }
        return true;
    }

    public String getReceipt() {
        return receiptBuilder.toString();
    }

    /**
     * Returns the first non-null, non-zero code, even one counted as success (3 under
     * CompassPlusProcessing), and returns -1 when there is none.
     */
    public int getError() {
        if (results.isEmpty()) return -1;
        for (Integer res : results) {
            if (res != null && res != 0) return res;
        }
        return -1;
    }

    public void addRowToSlip(String row) {
        receiptBuilder.append(row).append('\n');
    }

    /**
     * A later SETTAGS message overwrites earlier values for the same tag.
     */
    public void addTags(Map<Tag, byte[]> tags) {
        this.tags.putAll(tags);
    }

    public Map<Tag, byte[]> getTags() {
        return this.tags;
    }
}
