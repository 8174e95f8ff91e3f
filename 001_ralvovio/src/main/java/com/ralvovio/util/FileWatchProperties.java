/*
 * Serves properties that refresh from a file: load records the file and its modification time, and
 * each getProperty call first reloads if the file's time is now newer. Until load is called no
 * file is set, so lookups never reload.
 */
package com.ralvovio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileWatchProperties extends PropertiesDelegator {
    private static final long serialVersionUID = -3024023890037664950L;
    private static final Logger log = LoggerFactory.getLogger(FileWatchProperties.class);
    private File file;
    private long lastModified;

    public FileWatchProperties(Properties delegate) {
        super(delegate);
    }

    public void load(File file) throws IOException {
        this.file = file;
        log.debug("Loading properties file " + file.getAbsolutePath());
        // The time is recorded before reading, so an edit made during the read still looks newer
        // at the next lookup.
        this.lastModified = file.lastModified();
        FileInputStream in = new FileInputStream(file);
        try {
            super.load(in);
        } finally {
            in.close();
        }
    }

    @Override
    public String getProperty(String key, String def) {
        checkReload();
        return super.getProperty(key, def);
    }

    private void checkReload() {
        // The lock keeps concurrent lookups from reloading the same change twice; a failed reload
        // is only logged.
        synchronized (this) {
            if (file != null && file.lastModified() > lastModified) {
                log.debug("Properties file has been modified");
                try {
                    load(file);
                } catch (IOException e) {
                    log.error("Unable to reload properties file", e);
                }

            }
        }

    }

    @Override
    public String getProperty(String key) {
        checkReload();
        return super.getProperty(key);
    }
    public File getFile(){
    	return file;
    }
}
