/*
 * Plays a cash-register host for one command-line command. It builds a driver from a config file
 * and a storage directory and listens for closes the driver makes by itself. It then starts the
 * driver threads and waits up to 30 seconds for a first state. Next it runs pay, closeday, search
 * or watch, prints the device info, state and modules, and finally interrupts and joins the
 * threads.
 */
package ru.torteza.pos.example;

import java.io.File;
import java.util.ServiceLoader;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import ru.torteza.hardware.currency.Sum;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.Searchable;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.ImplementationFactory;
import ru.torteza.pos.SyncResultListener;
import ru.torteza.pos.TortezaPos;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.TortezaPosFactory;

/**
 * Does what a host (a cash-register program) does with a driver, for one command.
 */
public final class Example {
    private static final String USAGE =
            "usage: Example <config file> <storage dir> <pay <sum in minor units> <currency> | closeday | search | watch>";

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // && binds tighter than ||, so pay needs five arguments and the other commands need three.
        // Unknown commands pass this check and reach the default branch.
        if (args.length < 3 || args[2].equals("pay") && args.length < 5) {
            System.out.println(USAGE);
            return;
        }
        // The factory test shows that createQuietly returns a stub with state -1 when the file is
        // missing or the config fails, and that stub refuses payments. The program therefore
        // carries on in those cases instead of throwing.
        TortezaPosDriver driver = TortezaPosFactory.createQuietly(new File(args[0]), new File(args[1]));
        TortezaPos pos = driver.getTortezaPos();
        BusinessDayModule days = pos.getBusinessDayModule();
        if (days != null) {
            // The listener is registered before the threads start.
            days.addAutoCloseDayListener(result -> System.out.println("Day closed by the driver: " + describe(result)));
        }
        driver.getThreads().forEach(Thread::start);
        // At most 300 waits of 100 ms, or 30 seconds. The command still runs if no state has
        // arrived by then.
        for (int i = 0; i < 300 && pos.getState() == null; i++) {
            Thread.sleep(100);
        }

        switch (args[2]) {
            case "pay":
                // args[3] is in minor units. A non-numeric value throws NumberFormatException out
                // of main.
                pay(pos, new Sum(Long.parseLong(args[3]), args[4]));
                break;
            case "closeday":
                closeDay(days);
                break;
            case "search":
                search();
                break;
            case "watch":
                watch(pos);
                break;
            default:
                System.out.println(USAGE);
        }

        System.out.println("Device info: " + pos.getDeviceInfo());
        System.out.println("State: " + pos.getState());
        System.out.println("Break operation module: " + (pos.getBreakOperationModule() != null ? "yes" : "no"));
        System.out.println("Business-day module: " + (days != null ? "yes" : "no"));
        // All threads are interrupted first so they stop together. Each join then waits up to 5
        // seconds.
        for (Thread t : driver.getThreads()) {
            t.interrupt();
        }
        for (Thread t : driver.getThreads()) {
            t.join(5000);
        }
    }

    private static void pay(TortezaPos pos, Sum sum) throws InterruptedException {
        SyncResultListener listener = new SyncResultListener();
        try {
            // The CashlessOperation constructor rejects a zero or negative sum and a null or empty
            // currency with IllegalArgumentException. The stub driver refuses the job with
            // TortezaPosException.
            pos.addPaymentJob(new CashlessOperation(sum, listener));
        } catch (IllegalArgumentException | TortezaPosException ex) {
            System.out.println("Payment refused: " + ex.getMessage());
            return;
        }
        listener.waitForResult();
        // A null result means the payment failed, and the cause says why.
        if (listener.getResult() != null) {
            System.out.println("Paid: " + listener.getResult());
        } else {
            System.out.println("Payment failed: " + listener.getCause());
        }
    }

    private static void closeDay(BusinessDayModule days) throws InterruptedException {
        if (days == null) {
            System.out.println("The terminal has no business-day module");
            return;
        }
        BlockingQueue<BusinessDayModule.Result> results = new ArrayBlockingQueue<>(1);
        // take has no time limit, so it blocks until the module reports the close.
        days.closeBusinessDay(results::add);
        System.out.println("Day closed: " + describe(results.take()));
    }

    private static void search() {
        // Every ImplementationFactory on the class path is tried. A null searchable means that
        // device type has no search.
        for (ImplementationFactory factory : ServiceLoader.load(ImplementationFactory.class)) {
            String type = factory.getDeviceDescription().getType();
            Searchable searchable = factory.createSearchable();
            if (searchable == null) {
                System.out.println(type + ": no search");
                continue;
            }
            try {
                System.out.println(type + ": found " + searchable.search());
            } catch (NotFoundException ex) {
                System.out.println(type + ": not found, " + ex.getMessage());
            }
        }
    }

    private static void watch(TortezaPos pos) throws InterruptedException {
        String last = null;
        // The loop prints a line only when the info or state text has changed since the last
        // check.
        while (!Thread.currentThread().isInterrupted()) {
            String now = pos.getDeviceInfo() + ", " + pos.getState();
            if (!now.equals(last)) {
                System.out.println(now);
                last = now;
            }
            Thread.sleep(1000);
        }
    }

    private static String describe(BusinessDayModule.Result result) {
        return (result.isOk() ? "ok" : "failed") + ", terminal " + result.getTerminalId() + "\n" + result.getReceipt();
    }
}
