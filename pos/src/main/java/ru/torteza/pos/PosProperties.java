package ru.torteza.pos;

public class PosProperties {

    /**
     * Never null or empty; the constructor enforces this.
     */
    private final String modelCode;
    /**
     * Supports contact card method
     */
    private final boolean contact;
    /**
     * Supports contactless card method
     */
    private final boolean contactless;

    /**
     * Close business day time point in format: {@code HHMM}, from {@code 0000} to {@code 2359}
     */
    private final int closeDayTime;

    /**
     * @param modelCode
     * @param contact
     * @param contactless
     * @param closeDayTime format: {@code HHMM}, from {@code 0000} to {@code 2359}
     * @throws IllegalArgumentException if {@code modelCode} is null or empty, POS supports none of methods, {@code closeDayTime} illegal
     */
    public PosProperties(String modelCode, boolean contact, boolean contactless, int closeDayTime) {
        if (modelCode == null || modelCode.isEmpty()) {
            throw new IllegalArgumentException("Model code is null or empty");
        }
        // At least one of contact or contactless must be true.
        if (!contact && !contactless) {
            throw new IllegalArgumentException("Pos must support at least one card type option");
        }

        // Only the numeric bounds are checked: 0 is midnight and 2200 is 22:00.
        if (closeDayTime < 0 || closeDayTime > 2359) {
            throw new IllegalArgumentException("Close business day time must be in 0..2359");
        }

        this.modelCode = modelCode;
        this.contact = contact;
        this.contactless = contactless;
        this.closeDayTime = closeDayTime;
    }

    public String getModelCode() {
        return modelCode;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isContactless() {
        return contactless;
    }
    /**
     * Close business day time point in format: {@code HHMM}, from {@code 0000} to {@code 2359}
     */
    public int getCloseDayTime() {
        return closeDayTime;
    }

    @Override
    public String toString() {
        // Prints closeDayTime in quotes and without zero padding, so 0930 shows as '930'.
        return "PosProperties{" +
                "modelCode='" + modelCode + '\'' +
                ", contact=" + contact +
                ", contactless=" + contactless +
                ", closeDayTime='" + closeDayTime + '\'' +
                '}';
    }

}
