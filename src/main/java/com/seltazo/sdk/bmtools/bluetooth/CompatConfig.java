/*
 * Keeps one shared map from integer keys to arbitrary objects and persists it as a single
 * Java-serialized HashMap in a file under the data root. getInstance builds the instance once, and
 * that load reads the file; set stores a value and rewrites the whole file, unless beginBatch has
 * opened a batch, in which case endBatch writes once. Reads come only from memory.
 */
package com.seltazo.sdk.bmtools.bluetooth;

import com.seltazo.sdk.bmtools.constants.StoragePaths;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class CompatConfig {
    private static CompatConfig instance = null;
    private boolean batching = false;
    private String filePath = "";
    private Map<Integer, Object> values;

    private CompatConfig(String filePath) {
        this.filePath = filePath;
        loadFromFile();
        this.batching = false;
    }

    public static synchronized CompatConfig getInstance() {
        if (instance == null) {
            instance = new CompatConfig(StoragePaths.getDataRootPath() + StoragePaths.compatibleInfoFile);
        }
        return instance;
    }

    private void loadFromFile() {
        try {
            File file = new File(this.filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // An empty file, including one just created, holds no serialized stream, so it starts
            // an empty map instead of reading.
            if (file.length() == 0) {
                this.values = new HashMap();
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream oos = new ObjectInputStream(fis);
            this.values = (Map) oos.readObject();
            oos.close();
            fis.close();
        } catch (Exception e) {
            // Any read or cast failure, such as a corrupt file, leaves an empty map so get and set
            // still work.
            this.values = new HashMap();
            e.printStackTrace();
        }
    }

    private synchronized void saveToFile() {
        try {
            FileOutputStream fos = new FileOutputStream(this.filePath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this.values);
            oos.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void beginBatch() {
        this.batching = true;
    }

    public void endBatch() {
        this.batching = false;
        saveToFile();
    }

    public Object get(int key) {
        return this.values.get(key);
    }

    /**
     * Returns defValue both when the key is absent and when it maps to null.
     */
    public Object get(int key, Object defValue) {
        Object value = this.values.get(key);
        return value != null ? value : defValue;
    }

    /**
     * Clears memory and the file; the next save writes a fresh file.
     */
    public void reset() {
        File file = new File(this.filePath);
        if (file.exists()) {
            file.delete();
        }
        this.values = new HashMap();
    }

    public void set(int key, Object value) {
        this.values.put(key, value);
        // Persist immediately unless a batch is open; endBatch() writes it then.
        if (!this.batching) {
            saveToFile();
        }
    }
}
