/*
 * Background task that closes the terminal's business day. After a start delay, it forces a close
 * at once if the stored record of the last close is missing or too old. It then checks every ten
 * minutes whether today's scheduled time has passed without a close. It never calls the terminal
 * itself; it queues CloseDayOperation objects on the driver's shared queue for the driver thread
 * to run. On success, CloseDayListener saves the close time and whether the close was scheduled to
 * pos-data.obj in the storage directory, and both checks read that record back. Every result, good
 * or bad, is passed on to the auto close listeners.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.pos.BusinessDayModule;
import ru.torteza.storage.io.ObjectDataStore;
import ru.torteza.storage.io.SimpleSerializator;

class CloseBusinessDayHandler implements Runnable {
    private final Logger log = LoggerFactory.getLogger(CloseBusinessDayHandler.class);
    /**
     * Read fresh on each check, so records saved by CloseDayListener on the driver thread are seen
     * by the next check.
     */
    private final ObjectDataStore<PosData> data;
    private final int closeDayHour;
    private final int closeDayMinute;
    private final BusinessDayModule businessDayModule;
    private final File storage;
    private final BlockingQueue<PosOperation> operations;
    private final TerminalApi api;
    private final List<BusinessDayModule.ResultListener> autoCloseDayListeners;

    private CloseBusinessDayHandler(Builder builder) {
        this.storage = builder.storage;
        // The store file is pos-data.obj inside the storage directory; whether that directory
        // exists is checked only later, in run.
        this.data = new ObjectDataStore<>(new SimpleSerializator(new File(storage.getAbsolutePath() + "/pos-data.obj")));
        this.businessDayModule = builder.businessDayModule;
        this.operations = builder.operations;
        this.api = builder.api;
        // closeDayTime is an HHMM number: 2200 gives hour 22 and minute 0, and 930 gives hour 9
        // and minute 30.
        closeDayHour = builder.closeDayTime / 100;
        closeDayMinute = builder.closeDayTime % 100;
        this.autoCloseDayListeners = builder.autoCloseDayListeners;
    }

    @Override
    public void run() {
        // A ten-second start delay. An interrupt during it only sets the flag, so the forced check
        // below still runs and the loop then exits without iterating.
        sleep(10000);
        log.info("Start close business day thread");

        // The module was fetched in the driver constructor; null means the API has no business-day
        // support, so the thread just ends.
        if (businessDayModule == null) {
            log.info("Driver doesn't support close business day, stop thread");
            return;
        }

        // Also stops when the storage path is missing or not a directory, because the data file
        // lives there.
        if (!storage.isDirectory()) {
            log.info("Invalid storage, stop thread");
            return;
        }

        String scheduledTime = String.format("%02d", closeDayHour) + ":" + String.format("%02d", closeDayMinute);
        log.info("Scheduled time: {}", scheduledTime);

        // принудительное закрытие дня при старте, если день не был закрыт
        processForced();
        // обработка штатного по режиму
        while (!Thread.currentThread().isInterrupted()) {
            // A planned close is queued up to ten minutes after the scheduled time, and runs only
            // once the driver thread reaches it in the queue.
            sleep(10 * 60 * 1000);
            // A blank PosData, with no last close, is used until something has been stored.
            PosData posData = data.get() == null ? new PosData() : data.get();
            if (needPlannedCloseDay(posData, closeDayHour, closeDayMinute)) {
                log.info("Do planned close day");
                // The decision rests only on the stored record, which changes only after a
                // successful close, so a failed close is asked for again on the next ten-minute
                // pass.
                operations.add(new CloseDayOperation(api, new CloseDayListener(posData, true)));
            }
        }
    }

    /**
     * Runs once at start and queues a close whose listener marks the result as not scheduled, so a
     * later start judges it by the stricter rule in needForcedCloseDay.
     */
    private void processForced() {
        PosData posData = data.get() == null ? new PosData() : data.get();
        log.info("Last date: {}, scheduled: {}", posData.getLastCloseBusinessDay(), posData.isScheduled());
        if (needForcedCloseDay(posData)) {
            log.info("Do forced close day");
            operations.add(new CloseDayOperation(api, new CloseDayListener(posData, false)));
        } else {
            log.info("Not need forcibly close day");
        }
    }

    /**
     * Attached to each queued close; it runs on the driver thread when CloseDayOperation gets the
     * terminal's result.
     */
    private class CloseDayListener implements BusinessDayModule.ResultListener {
        private final PosData posData;
        private final boolean scheduled;

        CloseDayListener(PosData posData, boolean scheduled) {
            this.posData = posData;
            this.scheduled = scheduled;
        }

        @Override
        public void onResult(BusinessDayModule.Result result) {
            log.info("Done, is ok: {}", result.isOk());
            // Only a successful close updates the record, using the PosData instance read when the
            // close was queued; a failure leaves the old date in place.
            if (result.isOk()) {
                posData.setLastCloseBusinessDay(new Date());
                posData.setScheduled(scheduled);
                data.set(posData);
            }
            log.info("Notify AutoCloseDayListeners");
            // Listeners hear about failures as well as successes.
            for (BusinessDayModule.ResultListener listener : autoCloseDayListeners) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Returns false only when the last close was after 00:00 today, or after 00:00 yesterday and
     * marked scheduled. For example, a scheduled close at 22:00 yesterday means no forced close at
     * start today, while the same close done as a forced one triggers another forced close.
     */
    private static boolean needForcedCloseDay(PosData posData) {
        if (posData == null || posData.getLastCloseBusinessDay() == null) {
            return true;
        }
        Calendar now = GregorianCalendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        // дата закрытия дня в любом случае >= 00:00
        if (now.getTime().before(posData.getLastCloseBusinessDay())) {
            return false;
        }

        // Stepping back one day gives 00:00 yesterday as the second boundary.
        now.add(Calendar.DAY_OF_WEEK, -1);
        // день закрыт по расписанию после (00:00 - 1д) - принудительное закрытие не нужно
        if (now.getTime().before(posData.getLastCloseBusinessDay()) && posData.isScheduled()) {
            return false;
        }

        return true;
    }

    /**
     * True when today's scheduled time has passed and the last close is missing or earlier than
     * that time. With 22:00 configured: at 22:05 with the last close yesterday it returns true;
     * after a close at 22:07 today it returns false for the rest of the day; at 21:50 it returns
     * false whatever is stored.
     */
    private static boolean needPlannedCloseDay(PosData posData, int closeDayHour, int closeDayMinute) {
        Date last = posData.getLastCloseBusinessDay();

        // Today's date with the configured hour and minute, seconds cleared.
        Calendar planned = GregorianCalendar.getInstance();
        planned.set(Calendar.HOUR_OF_DAY, closeDayHour);
        planned.set(Calendar.MINUTE, closeDayMinute);
        planned.set(Calendar.SECOND, 0);

        // если даже время запланированного не наступило
        // то нам не надо делать запланированное даже первый раз
        Date now = new Date();
        if (now.before(planned.getTime())) {
            return false;
        }

        // тут время запланированного наступило
        // если даты нет, то первый раз с возможностью вечером
        // если есть, то смотрим была сегоднешняя дата, для не запланированного не имеет значения когда был
        return last == null || last.before(planned.getTime());
    }

    /**
     * Swallows the interrupt but sets the flag again, so the caller's loop condition ends the
     * thread.
     */
    private void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static final class Builder {
        private int closeDayTime;
        private BusinessDayModule businessDayModule;
        private File storage;
        private BlockingQueue<PosOperation> operations;
        private TerminalApi api;
        private List<BusinessDayModule.ResultListener> autoCloseDayListeners;

        public Builder() {
        }

        public Builder closeDayTime(int closeDayTime) {
            this.closeDayTime = closeDayTime;
            return this;
        }

        public Builder businessDayModule(BusinessDayModule businessDayModule) {
            this.businessDayModule = businessDayModule;
            return this;
        }

        public Builder storage(File storage) {
            this.storage = storage;
            return this;
        }

        public Builder operations(BlockingQueue<PosOperation> operations) {
            this.operations = operations;
            return this;
        }

        public Builder api(TerminalApi api) {
            this.api = api;
            return this;
        }

        public Builder autoCloseDayListeners(List<BusinessDayModule.ResultListener> autoCloseDayListeners) {
            this.autoCloseDayListeners = autoCloseDayListeners;
            return this;
        }

        /**
         * Only storage, operations and api are required. A null businessDayModule is handled in
         * run, and an unset closeDayTime stays 0, which means 00:00.
         */
        public CloseBusinessDayHandler build() {
            if (storage == null) {
                throw new IllegalArgumentException("Storage directory is null");
            }
            if (operations == null) {
                throw new IllegalArgumentException("Operations queue is null");
            }
            if (api == null) {
                throw new IllegalArgumentException("API is null");
            }
            return new CloseBusinessDayHandler(this);
        }
    }
}
