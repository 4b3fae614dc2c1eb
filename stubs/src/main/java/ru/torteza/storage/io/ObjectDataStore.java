/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.storage.io;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One stored object; a store that can't be read or written is logged and read as empty.
 */
public class ObjectDataStore<T> {
    private final Logger log = LoggerFactory.getLogger(ObjectDataStore.class);
    private final SimpleSerializator serializator;

    public ObjectDataStore(SimpleSerializator serializator) {
        this.serializator = serializator;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) serializator.read();
        } catch (IOException | ClassNotFoundException ex) {
            log.error("Can't read stored data", ex);
            return null;
        }
    }

    public void set(T value) {
        try {
            serializator.write(value);
        } catch (IOException ex) {
            log.error("Can't store data", ex);
        }
    }
}
