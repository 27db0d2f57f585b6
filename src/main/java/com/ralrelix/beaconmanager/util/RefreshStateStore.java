/*
 * Serializes a BeaconCredentials object holding the server key, app key and started flag to
 * gimbal.tmp in the external storage root. Reading goes through an ObjectInputStream that accepts
 * only the BeaconCredentials and String classes.
 */
package com.ralrelix.beaconmanager.util;

import android.os.Environment;

import com.ralrelix.beaconmanager.model.BeaconCredentials;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Saves the refresh state to a file on external storage; loading it deletes the file.
 */
public class RefreshStateStore {
    private static final Logger log = LoggerFactory.getLogger(RefreshStateStore.class);

    private static final File stateFile = new File(Environment.getExternalStorageDirectory(), "gimbal.tmp");

    public static boolean hasState() {
        return stateFile.exists();
    }

    /**
     * Overwrites any earlier state file. Failures are only logged, and a partly written file may
     * remain.
     */
    public static void saveState(String serverApiKey, String appApiKey, boolean gimbalStarted) {

        BeaconCredentials beaconCredentials = new BeaconCredentials(serverApiKey, appApiKey, gimbalStarted);

        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(stateFile));
            outputStream.writeObject(beaconCredentials);
        } catch (Exception exception) {
            log.warn("Unable to save refresh state: {} ", exception.getMessage());
        } finally {
            closeQuietly(outputStream);
        }
    }

    public static BeaconCredentials loadState() {
        ObjectInputStream inputStream = null;
        BeaconCredentials beaconCredentials = null;
        try {
            // A missing file returns null without an error.
            if (stateFile.exists()) {
                inputStream = openCredentialsStream(new FileInputStream(stateFile));
                beaconCredentials = (BeaconCredentials) inputStream.readObject();
            }
        } catch (Exception exception) {
            log.warn("Unable to read refresh state : {}", exception.getMessage());
        } finally {
            closeQuietly(inputStream);
            // Runs even when reading fails, so a corrupt or rejected file is discarded rather than
            // retried, and a second loadState returns null.
            stateFile.delete();
        }
        return beaconCredentials;
    }

    private static ObjectInputStream openCredentialsStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!BeaconCredentials.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in refresh state");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static void closeQuietly(Closeable s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {

        }
    }
}
