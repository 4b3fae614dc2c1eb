/*
 * Serializable record of the last successful business-day close: when it happened and whether it
 * came from the scheduled check or from the forced check at start. CloseBusinessDayHandler stores
 * it in its data file and reads it to decide the next close.
 */
package ru.torteza.pos.terminal;

import java.io.Serializable;
import java.util.Date;

class PosData implements Serializable {
    private static final long serialVersionUID = 5747129249967352400L;
    private Date lastCloseBusinessDay;
    private boolean scheduled;

    public PosData() {
    }

    public Date getLastCloseBusinessDay() {
        return lastCloseBusinessDay;
    }

    public void setLastCloseBusinessDay(Date lastCloseBusinessDay) {
        this.lastCloseBusinessDay = lastCloseBusinessDay;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }
}
