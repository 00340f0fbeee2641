// Stand-in for the Talratia TAS risk SDK: the static facade (assessment, objects, device key).
package com.talratia.tas;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Return codes: 0 OK, -1 bad credentials, -2 bad argument, -3 not initialised, -4 not found,
 * -5 no assessment yet, -6 background operations still running, -9 already initialised.
 * The assessment checks what the device shows: su binaries, an emulator build and an attached
 * debugger. The stand-in has no malware signatures, so "malware.any" finds nothing.
 */
public final class e_2 {

    /** An SDK object: string properties, collections of other objects, risk items. */
    static final class Obj {
        final Map<String, String> strings = new LinkedHashMap<>();
        final Map<String, List<Long>> collections = new HashMap<>();
        final List<TAS_DRA_ITEM_INFO> items = new ArrayList<>();
    }

    private static final Map<Long, WeakReference<Object>> refs = new HashMap<>();
    private static final Map<Long, Obj> objects = new HashMap<>();
    private static long nextPointer = 1;

    private static Context context;
    private static Date startedAt;
    private static String deviceKey;
    private static String sessionId;
    private static Thread background;
    private static List<TAS_DRA_ITEM_INFO> assessment;

    private e_2() {
    }

    static synchronized long register(Object value) {
        long pointer = nextPointer++;
        refs.put(pointer, new WeakReference<>(value));
        return pointer;
    }

    private static synchronized Object ref(long pointer) {
        WeakReference<Object> value = refs.get(pointer);
        return value == null ? null : value.get();
    }

    private static synchronized long add(Obj obj) {
        long pointer = nextPointer++;
        objects.put(pointer, obj);
        return pointer;
    }

    private static synchronized Obj obj(long pointer) {
        return objects.get(pointer);
    }

    static synchronized Date startedAt() {
        return startedAt;
    }

    static synchronized int initialize(Context appContext, TAS_CLIENT_INFO client, int flags) {
        if (context != null) {
            return -9;
        }
        if (appContext == null || client == null || client.clientId == null || client.clientKey == null) {
            return -1;
        }
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        startedAt = new Date();
        sessionId = UUID.randomUUID().toString();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceKey = sha256(androidId + ":" + client.vendorId + ":" + client.clientId);
        if ((flags & 2) == 0) {
            c();
        }
        return 0;
    }

    /** Waits up to ms for the background operations; 0 only probes them. */
    public static int a(int ms) {
        Thread running;
        synchronized (e_2.class) {
            if (context == null) {
                return -3;
            }
            running = background;
        }
        if (running == null) {
            return 0;
        }
        if (ms > 0) {
            try {
                running.join(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return running.isAlive() ? -6 : 0;
    }

    /** Starts the background operations, which calculate the risk assessment. */
    public static synchronized int c() {
        if (context == null) {
            return -3;
        }
        if (background != null && background.isAlive()) {
            return 0;
        }
        background = new Thread(() -> {
            List<TAS_DRA_ITEM_INFO> items = calculate();
            synchronized (e_2.class) {
                assessment = items;
            }
        }, "tas-background");
        background.start();
        return 0;
    }

    /** Recalculates the risk assessment now; 1 forces it even when one exists. */
    public static int b(int mode) {
        synchronized (e_2.class) {
            if (context == null) {
                return -3;
            }
            if (mode != 1 && assessment != null) {
                return 0;
            }
        }
        List<TAS_DRA_ITEM_INFO> items = calculate();
        synchronized (e_2.class) {
            assessment = items;
        }
        return 0;
    }

    /** Terminates the SDK and drops its objects. */
    public static synchronized int d() {
        context = null;
        background = null;
        assessment = null;
        objects.clear();
        return 0;
    }

    /** Releases an object. */
    public static synchronized int d(long pointer) {
        return objects.remove(pointer) == null ? -4 : 0;
    }

    /** Releases a risk assessment. */
    public static synchronized int c(long pointer) {
        return d(pointer);
    }

    /** Gets the current risk assessment into the object reference. */
    public static synchronized int a(long objectRef) {
        if (context == null) {
            return -3;
        }
        if (assessment == null) {
            return -5;
        }
        Object target = ref(objectRef);
        if (!(target instanceof TAS_OBJECT_REF)) {
            return -2;
        }
        Obj result = new Obj();
        result.items.addAll(assessment);
        for (TAS_DRA_ITEM_INFO item : assessment) {
            Obj itemObject = item.itemObject == null ? null : obj(item.itemObject.a());
            if (itemObject != null && itemObject.collections.containsKey("detected_info")) {
                result.collections.put("detected_info", itemObject.collections.get("detected_info"));
            }
        }
        ((TAS_OBJECT_REF) target).value = new TAS_OBJECT(add(result));
        return 0;
    }

    /** Number of risk items of an assessment. */
    public static synchronized int a(long assessmentPointer, long intRef) {
        Obj result = obj(assessmentPointer);
        Object target = ref(intRef);
        if (result == null || !(target instanceof TAS_INT_REF)) {
            return -2;
        }
        ((TAS_INT_REF) target).value = result.items.size();
        return 0;
    }

    /** Risk item by name. */
    public static synchronized int a(long assessmentPointer, String name, long infoPointer, TAS_DRA_ITEM_INFO info) {
        Obj result = obj(assessmentPointer);
        if (result == null || info == null) {
            return -2;
        }
        for (TAS_DRA_ITEM_INFO item : result.items) {
            if (item.itemName.equals(name)) {
                copy(item, info);
                return 0;
            }
        }
        return -4;
    }

    /** Risk item by index. */
    public static synchronized int a(long assessmentPointer, int index, long infoPointer, TAS_DRA_ITEM_INFO info) {
        Obj result = obj(assessmentPointer);
        if (result == null || info == null) {
            return -2;
        }
        if (index < 0 || index >= result.items.size()) {
            return -4;
        }
        copy(result.items.get(index), info);
        return 0;
    }

    /** Size of a named collection of an object. */
    public static synchronized int a(long objectPointer, String collection, long intRef) {
        Obj owner = obj(objectPointer);
        Object target = ref(intRef);
        if (owner == null || !(target instanceof TAS_INT_REF)) {
            return -2;
        }
        List<Long> members = owner.collections.get(collection);
        ((TAS_INT_REF) target).value = members == null ? 0 : members.size();
        return 0;
    }

    /** One member of a named collection, into the object reference. */
    public static synchronized int a(long objectPointer, String collection, int index, long objectRef) {
        Obj owner = obj(objectPointer);
        Object target = ref(objectRef);
        if (owner == null || !(target instanceof TAS_OBJECT_REF)) {
            return -2;
        }
        List<Long> members = owner.collections.get(collection);
        if (members == null || index < 0 || index >= members.size()) {
            return -4;
        }
        ((TAS_OBJECT_REF) target).value = new TAS_OBJECT(members.get(index));
        return 0;
    }

    /** A string property: without a buffer only its byte length is given. */
    public static synchronized int a(long objectPointer, String key, byte[] buffer, long[] length) {
        Obj owner = obj(objectPointer);
        if (owner == null || length == null) {
            return -2;
        }
        String value = owner.strings.get(key);
        return value == null ? -4 : write(value.getBytes(StandardCharsets.UTF_8), buffer, length, false);
    }

    /** The object's key/value pairs as "key=value" lines, after the device key. */
    public static synchronized int a(long objectPointer, byte[] buffer, long[] length) {
        Obj owner = obj(objectPointer);
        if (owner == null || length == null) {
            return -2;
        }
        StringBuilder blob = new StringBuilder("device_key=").append(deviceKey).append('\n');
        for (Map.Entry<String, String> entry : owner.strings.entrySet()) {
            blob.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return write(blob.toString().getBytes(StandardCharsets.UTF_8), buffer, length, false);
    }

    /** The device key: without a buffer only its length; with one, the key and a closing 0. */
    public static synchronized int a(byte[] buffer, long[] length) {
        if (context == null) {
            return -3;
        }
        if (length == null) {
            return -2;
        }
        return write(deviceKey.getBytes(StandardCharsets.UTF_8), buffer, length, true);
    }

    static synchronized int addItem(long pointer, String key) {
        if (context == null) {
            return -3;
        }
        String value = "AppSessId".equals(key) ? sessionId : "";
        Obj owner = obj(pointer);
        if (owner != null) {
            owner.strings.put(key, value);
            return 0;
        }
        Object target = ref(pointer);
        if (!(target instanceof TAS_OBJECT_REF)) {
            return -2;
        }
        Obj created = new Obj();
        created.strings.put(key, value);
        ((TAS_OBJECT_REF) target).value = new TAS_OBJECT(add(created));
        return 0;
    }

    /** A size query (no buffer) answers the size the buffer needs, with the closing 0 of a terminated string. */
    private static int write(byte[] data, byte[] buffer, long[] length, boolean terminated) {
        int needed = data.length + (terminated ? 1 : 0);
        if (buffer == null) {
            length[0] = needed;
            return 0;
        }
        if (buffer.length < needed) {
            length[0] = needed;
            return -2;
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        if (terminated) {
            buffer[data.length] = 0;
        }
        length[0] = needed;
        return 0;
    }

    private static void copy(TAS_DRA_ITEM_INFO from, TAS_DRA_ITEM_INFO to) {
        to.itemName = from.itemName;
        to.itemValue = from.itemValue;
        to.itemValueTag = from.itemValueTag;
        to.additionalData = from.additionalData;
        to.lastCalculated = from.lastCalculated;
        to.itemObject = from.itemObject;
    }

    private static List<TAS_DRA_ITEM_INFO> calculate() {
        Date now = new Date();
        List<TAS_DRA_ITEM_INFO> items = new ArrayList<>();
        Obj malware = new Obj();
        malware.collections.put("detected_info", new ArrayList<Long>());
        items.add(item("malware.any", 0, "", now, new TAS_OBJECT(add(malware))));
        StringBuilder suPaths = new StringBuilder();
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                suPaths.append(suPaths.length() == 0 ? "" : ",").append(path);
            }
        }
        boolean testKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");
        items.add(item("root.any", suPaths.length() > 0 || testKeys ? 1 : 0, suPaths.toString(), now, null));
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || String.valueOf(Build.MODEL).contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
        items.add(item("emulator.any", emulator ? 1 : 0, emulator ? fingerprint : "", now, null));
        items.add(item("debugger.any", Debug.isDebuggerConnected() ? 1 : 0, "", now, null));
        return items;
    }

    private static TAS_DRA_ITEM_INFO item(String name, int value, String data, Date calculated, TAS_OBJECT object) {
        TAS_DRA_ITEM_INFO item = new TAS_DRA_ITEM_INFO();
        item.itemName = name;
        item.itemValue = value;
        item.itemValueTag = value == 0 ? "not_detected" : "detected";
        item.additionalData = data;
        item.lastCalculated = calculated;
        item.itemObject = object;
        return item;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
