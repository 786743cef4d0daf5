/*
 * Provides a persistent identifier kept as one line of text in a private file. getUuid first reads
 * the app's own file. It then looks for a same-named file under other installed apps' data
 * directories and copies it locally. Only if neither yields a value does it create a random UUID
 * and save it. getAloneUuid returns a fresh random value without touching the file, and
 * deleteUuidFile removes the local copy so the next getUuid searches again.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

class UuidManager {

    private static final String UUID_FILE_NAME = "brareno.uuid";

    static String getUuid(Context context) {
        String uuid = tryGetUuidFromAppContext(context);
        // Null covers both a missing file and a read failure, because tryGetUuidFromAppContext
        // logs and swallows every Throwable.
        if (uuid == null) {
            uuid = tryGetUuidFromOtherAppContext(context);
        }
        if (uuid == null) {
            uuid = generateUuid();
            // A failed write is only logged; the new value is still returned, so a later call may
            // produce a different one.
            writeUuidToFile(context, uuid);
            PPLog.d(PPConstant.LOG_TAG, "generate new uuid");
        }
        return uuid;
    }

    static String getAloneUuid(Context context) {
        String uuid = generateUuid();
        PPLog.d(PPConstant.LOG_TAG, "generate new alone uuid:"+uuid);
        return uuid;
    }

    private static String tryGetUuidFromOtherAppContext(Context context) {
        InputStream inputStream = null;

        String uuid = null;
        String candidateUuid = null;
        File file = getFileFromDevice(context, UUID_FILE_NAME);
        if (file != null) {
            try {
                inputStream = new FileInputStream(file);
                candidateUuid = readUuidFromInputStream(inputStream);
                PPLog.d(PPConstant.LOG_TAG, "got uuid from other app " + file.getAbsolutePath());
            } catch (Throwable e) {
                PPLog.w(PPConstant.LOG_TAG, e);
            } finally {
                Util.closeQuietly(inputStream);
            }
            // An empty file makes readLine return null; that value is not copied, and getUuid goes
            // on to generate a new one.
            if (candidateUuid != null) {
                writeUuidToFile(context, candidateUuid);
            }
            uuid = candidateUuid;
        }
        return uuid;
    }

    private static String tryGetUuidFromAppContext(Context context) {
        InputStream inputStream = null;
        try {
            String candidateFiles[] = context.fileList();
            // fileList can return null, which is treated the same as no file.
            if (candidateFiles == null) {
                return null;
            }

            for (String candidateFile : candidateFiles) {
                if (candidateFile.equals(UUID_FILE_NAME)) {
                    // The file is opened only after its name appears in the listing, so a missing
                    // file never reaches openFileInput.
                    inputStream = context.openFileInput(UUID_FILE_NAME);
                    String uuid = readUuidFromInputStream(inputStream);
                    PPLog.d(PPConstant.LOG_TAG, "got uuid from app local");
                    return uuid;
                }
            }
        } catch (Throwable e) {
            PPLog.w(PPConstant.LOG_TAG, e);
        } finally {
            Util.closeQuietly(inputStream);
        }
        return null;
    }

    static String readUuidFromInputStream(InputStream stream) throws Exception {
        InputStreamReader reader = null;
        BufferedReader bufReader = null;
        String uuid = null;

        try {
            reader = new InputStreamReader(stream);
            bufReader = new BufferedReader(reader);
            // Only the first line is read, and its content is not checked to be a UUID; an empty
            // stream yields null.
            uuid = bufReader.readLine();
        } catch (Exception e) {
            PPLog.w(PPConstant.LOG_TAG, "falied to read uuid content from input stream" + e);
            throw e;
        } finally {
            Util.closeQuietly(bufReader);
            Util.closeQuietly(reader);
        }
        return uuid;
    }

    static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    static void writeUuidToFile(Context context, String uuid) {
        OutputStream outputStream = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufwriter = null;

        try {
            outputStream = context.openFileOutput(UUID_FILE_NAME, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(outputStream, "utf-8");
            bufwriter = new BufferedWriter(writer);
            // No line terminator is written, so readLine returns the whole stored value.
            bufwriter.write(uuid);
        } catch (Exception e) {
            PPLog.w(PPConstant.LOG_TAG, "failed to write uuid to file:" + e);
        } finally {
            // The buffered writer is closed first so its pending characters are flushed through
            // the wrapped streams before they close.
            Util.closeQuietly(bufwriter);
            Util.closeQuietly(writer);
            Util.closeQuietly(outputStream);
        }
    }

    public static void deleteUuidFile(Context context) {
        context.deleteFile(UUID_FILE_NAME);
    }

    private static File getFileFromDevice(Context context, String filename) {
        final String dataDirectory = context.getApplicationInfo().dataDir;
        // Takes the files directory relative to the data directory: dataDir "/data/data/x" with
        // files "/data/data/x/files" gives "/files", which is appended to every app's dataDir
        // below.
        final String filePath = context.getFilesDir().getAbsolutePath().substring(dataDirectory.length());

        final PackageManager mgr = context.getPackageManager();
        List<ApplicationInfo> applicationInfos = mgr.getInstalledApplications(
                PackageManager.GET_META_DATA);

        // The list includes the calling app itself, and the first existing file in the package
        // manager's order wins.
        for (ApplicationInfo appInfo : applicationInfos) {
            String applicationDataDirectory = appInfo.dataDir;
            File fileToSearch = new File(applicationDataDirectory + filePath, filename);
            PPLog.d(PPConstant.LOG_TAG, "search file in " + applicationDataDirectory);
            if (fileToSearch.exists()) {
                PPLog.d(PPConstant.LOG_TAG, "searched file in " + applicationDataDirectory);
                return fileToSearch;
            }
        }

        return null;
    }
}
