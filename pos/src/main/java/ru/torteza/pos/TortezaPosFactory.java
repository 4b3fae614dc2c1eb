package ru.torteza.pos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.pos.stub.StubDriver;

/**
 * Factory for creating paylogic drivers
 */
public final class TortezaPosFactory {

    /**
     * Filled once at class load from ServiceLoader. It is initialised before log, so collect must
     * not use log.
     */
    private static Map<String, ImplementationFactory> factoryMap = collect();

    private static final Logger log = LoggerFactory.getLogger(TortezaPosFactory.class);

    /**
     * Create driver
     *
     * @param config  driver config file
     * @param storage dir to save transactions
     * @throws PosCreatingException
     */
    public static TortezaPosDriver create(File config, File storage) throws PosCreatingException{
        // A missing or unreadable file becomes a PosCreatingException that wraps the IOException.
        try (InputStream is = new FileInputStream(config)) {
            Properties properties = new Properties();
            properties.load(is);
            return create(properties, storage);
        } catch (IOException ex) {
            throw new PosCreatingException(ex);
        }
    }

    /**
     * Create driver, logging errors instead of throwing them
     *
     * @param config
     * @param storage
     * @return driver or stub driver
     */
    public static TortezaPosDriver createQuietly(File config, File storage) {
        // A missing file, an inactive config or a creation error all end in the stub instead of a
        // checked exception.
        if (config.exists()) {
            try (InputStream is = new FileInputStream(config)) {
                Properties properties = new Properties();
                properties.load(is);
                // An inactive config skips create and falls through to the stub.
                if (isActive(properties)) {
                    return create(properties, storage);
                }
            } catch (IOException | PosCreatingException ex) {
                log.error("Error on create driver", ex);
            }
        }
        log.info("Create stub with 'MISSING' state");
        // -1 is the 'MISSING' device state
        return createStub(-1);
    }

    private static TortezaPosDriver createStub(int state) {
        // The stub supports contact only and closes the business day at 2200.
        return new StubDriver("paylogic-stub",
                new PosProperties("paylogic", true, false, 2200), state);
    }

    private static boolean isActive(Properties properties) {
        // A missing 'active' counts as active; any value other than 'true', ignoring case,
        // disables the driver.
        String active = properties.getProperty("active", "true");
        return "true".equalsIgnoreCase(active);
    }

    /**
     * Create driver
     *
     * @param properties
     * @param storage
     * @return Pos library driver
     * @throws PosCreatingException if driver inactive or has an exception while creating
     */
    public static TortezaPosDriver create(Properties properties, File storage) throws PosCreatingException {
        String type = properties.getProperty("type");
        if (type == null || type.isEmpty()) {
            throw new PosCreatingException("Property 'type' is not found or empty");
        }
        // Type is checked before the active flag, so an inactive config without a type reports the
        // type error.
        if (!isActive(properties)) {
            throw new PosCreatingException("Driver is not active");
        }
        // Exact, case-sensitive lookup on the type each factory reports in getDeviceDescription.
        ImplementationFactory factory = factoryMap.get(type);
        if (factory == null) {
            throw new PosCreatingException("Factory for '" + type + "' is not found");
        }
        // Storage becomes the factory's workDir, and the whole properties set is passed as config.
        return factory.create(storage, properties);
    }

    /**
     * Collect all drivers implemented paylogic factory based on ServiceLoader mechanizm
     *
     * @return type to implementation
     * @see ServiceLoader#load(Class)
     */
    private static Map<String, ImplementationFactory> collect() {
        Map<String, ImplementationFactory> res = new TreeMap<String, ImplementationFactory>();
        for (ImplementationFactory factory : ServiceLoader.load(ImplementationFactory.class)) {
            // If two factories report the same type, the later one from ServiceLoader replaces the
            // earlier.
            res.put(factory.getDeviceDescription().getType(), factory);
        }
        return res;
    }

}
