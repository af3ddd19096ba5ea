/*
 * Stores strings and Java-serialized objects on disk. put turns the value into bytes, and write
 * puts an 8-byte deadline in front of them. read checks that deadline, deletes expired files and
 * hands the remaining bytes to getAsString or getAsObject. Each get call makes a new instance over
 * the same folder, so instances share data only through the files.
 */
package com.zalvafen.heartlinkworld.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one file per key in the app's cache folder, starting with the time it expires at (0 for never).
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // Saved with saveTime 0, so the entry never expires.
        put(key, value, 0);
    }

    public void put(String key, String value, int saveTime) {
        write(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
    }

    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            return;
        }
        write(key, bytes.toByteArray(), saveTime);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        // The bytes are decoded as UTF-8, the same encoding put uses.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void remove(String key) {
        file(key).delete();
    }

    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        // File names come from the key's hashCode, so the key text itself is never written to
        // disk.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private void write(String key, byte[] data, int saveTime) {
        // saveTime is in seconds: 60 gives now plus 60000 ms, and zero or negative values store 0,
        // meaning no expiry. The long multiplication keeps large times from overflowing int.
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            // The 8-byte big-endian deadline is written first, and read depends on this exact
            // layout.
            out.writeLong(deadline);
            out.write(data);
        } catch (IOException e) {
            LogF.d("ACache", "put " + key + " failed: " + e);
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            long deadline = in.readLong();
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                // The stream is closed before deleting so the file is not held open.
                in.close();
                f.delete();
                return null;
            }
            // Payload size is the file length minus the 8-byte header, so a 108-byte file gives
            // 100 bytes.
            byte[] data = new byte[(int) f.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
