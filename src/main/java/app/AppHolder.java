/*
 * Keeps one process-wide holder that every caller of getInstance shares, with its switches and
 * registries. The two registries store per-device records in weak maps keyed by the Device object.
 * They create a default record on first lookup, so a caller never gets null for a device.
 * getInstance also fills the holder's context from the SDK's static context the first time that
 * context is available.
 */
package app;

import android.content.Context;

import app.feature.caps.DeviceCapability;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * App-wide holder (a singleton): the application context, the product switches, and the
 * per-device records (capabilities, registry entries).
 */
public class AppHolder {

    /**
     * Built when the class loads, before any context is known; getInstance fills the context field
     * later.
     */
    private static final AppHolder INSTANCE = new AppHolder();

    /** The application context; taken from DalterexSDK once it is started. */
    public Context context;
    /** Product configuration. */
    public final AppConfig config = new AppConfig();
    /** The main module's parts. */
    public final MainModule mainModule = new MainModule();
    /** Per-device run-time entries. */
    public final DeviceRegistry deviceRegistry = new DeviceRegistry();
    /** Per-device capabilities (what the camera supports). */
    public final CapabilityRegistry behaviorRegistry = new CapabilityRegistry();

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        // Checked on every call: a call made before the SDK holds its context leaves the field
        // null, and the first call after that fills it.
        if (INSTANCE.context == null) {
            INSTANCE.context = DalterexSDK.mContext;
        }
        return INSTANCE;
    }

    /** An on/off switch of the product; on unless turned off. */
    public static class Switch {
        /**
         * Public and mutable: a caller turns a feature off by setting this to false, and isEnabled
         * only reads it.
         */
        public boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class AppConfig {
        /** The stream (remote file list) rules of SocUtils.needsSpecialHandling. */
        public final Switch streamConfig = new Switch();
    }

    public static class MainModule {
        /** Camera settings are taken from the camera's config replies. */
        public final Switch settings = new Switch();
    }

    /** What the app keeps about a device while it runs. */
    public static class DeviceEntry {
        /** The camera reports its Wi-Fi name. */
        public boolean ssidAvailable = true;
    }

    public static class DeviceRegistry {
        /**
         * Weak keys: once a Device is no longer referenced elsewhere, its entry can be dropped,
         * and a later get makes a fresh entry with default values. Access goes through the
         * synchronized method because WeakHashMap itself is not synchronized.
         */
        private final Map<Device, DeviceEntry> entries = new WeakHashMap<Device, DeviceEntry>();

        /** The device's entry, made on first use. */
        public synchronized DeviceEntry get(Device device) {
            DeviceEntry entry = entries.get(device);
            // On the first lookup a default entry is stored and returned, so two calls for the
            // same live device return the same object.
            if (entry == null) {
                entry = new DeviceEntry();
                entries.put(device, entry);
            }
            return entry;
        }
    }

    public static class CapabilityRegistry {
        private final Map<Device, DeviceCapability> capabilities = new WeakHashMap<Device, DeviceCapability>();

        /** The device's capabilities, made on first use and kept while the device lives. */
        public synchronized DeviceCapability getDeviceBehavior(Device device) {
            DeviceCapability capability = capabilities.get(device);
            // Same lazy pattern as DeviceRegistry.get: the capability object is built from the
            // device once and then reused.
            if (capability == null) {
                capability = new DeviceCapability(device);
                capabilities.put(device, capability);
            }
            return capability;
        }
    }
}
