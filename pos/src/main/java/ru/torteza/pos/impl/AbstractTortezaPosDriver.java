/*
 * Common base for terminal drivers that acts as both the driver and its own TortezaPos view,
 * answering configuration questions from the PosProperties given at construction. It also holds
 * the list of threads the driver needs, created but not started here. The first entry always runs
 * this object's run method, and subclass constructors append helper tasks after it through
 * addTask.
 */
package ru.torteza.pos.impl;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.pos.BreakOperationModule;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.TortezaPos;
import ru.torteza.pos.TortezaPosDriver;

public abstract class AbstractTortezaPosDriver extends BaseDevice implements TortezaPosDriver, TortezaPos, Runnable {
    protected final Logger log = LoggerFactory.getLogger(TortezaPosDriver.class);
    private final PosProperties posProperties;
    /**
     * Each entry is a new, unstarted Thread; insertion order is kept, with the driver thread
     * first.
     */
    private final List<Thread> threads = new LinkedList<>();

    public AbstractTortezaPosDriver(String type, String baseDrvVersion, PosProperties posProperties) {
        // код класса устройства
        super(new DeviceId((short) 50, type), baseDrvVersion, LoggerFactory.getLogger(TortezaPosDriver.class));
        if (posProperties == null) {
            throw new IllegalArgumentException("PosProperties is null");
        }
        this.posProperties = posProperties;

        // Added before any subclass constructor body runs, so the driver thread always precedes
        // tasks from addTask.
        threads.add(new Thread(this, "drv(pos)"));
    }

    @Override
    public String getModelCode() {
        return posProperties.getModelCode();
    }

    @Override
    public boolean isContactless() {
        return posProperties.isContactless();
    }

    @Override
    public boolean isContact() {
        return posProperties.isContact();
    }

    @Override
    public int getCloseDayTime() {
        return posProperties.getCloseDayTime();
    }

    @Override
    public boolean isEventsSupported() {
        return true;
    }

    @Override
    public BreakOperationModule getBreakOperationModule() {
        // Means break is unsupported; AbstractBasePosDriver overrides this depending on the
        // terminal API.
        return null;
    }

    @Override
    public final TortezaPos getTortezaPos() {
        return this;
    }

    @Override
    public final List<Thread> getThreads() {
        // Read-only view over the live list, so threads added later still show through it.
        return Collections.unmodifiableList(threads);
    }

    protected void addTask(Runnable task, String taskName) {
        threads.add(new Thread(task, "drv(pos)@" + taskName));
    }
}
