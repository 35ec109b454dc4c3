/*
 * Keeps a database file bundled in assets in step with the installed app. A single instance, built
 * lazily by getInstance and cleared by terminateManager, holds the target paths. checkDBFiles
 * decides from a stored version number whether to copy, recopy or reject the file, and
 * copyDBFileFromAssets rebuilds it by joining numbered asset parts in sequence. Copy failures
 * surface as RuntimeException, which checkDBFiles catches and reports as false.
 */
package com.zentetix.v2.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zentetix.v2.exceptions.DBFilePartMissing;
import com.zentetix.v2.exceptions.DataBaseVersionException;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public final class DbManager {

    private static DbManager dataBaseFileManager;

    private final File mDbFile;
    private final File mDbFileDirectory;

    private final Context mContext;

    /**
     * The context passed on the first call is kept for the life of the instance; later calls
     * ignore their argument until terminateManager clears it.
     */
    public static DbManager getInstance(final Context mContext) {
        if (dataBaseFileManager == null) {
            dataBaseFileManager = new DbManager(mContext);
        }

        return dataBaseFileManager;
    }

    @SuppressLint("SdCardPath")
    private DbManager(final Context context) {
        this.mContext = context;
        // The file is db.db inside the package's databases directory, the same directory
        // forceDeleteAndRecopyDB empties.
        mDbFile = new File("/data/data/" + mContext.getPackageName() + "/databases/db.db");
        mDbFileDirectory = new File("/data/data/" + mContext.getPackageName() + "/databases");
    }

    // checks that the db file is present and matches the app version, recopying it from assets when needed
    public boolean checkDBFiles() {

        boolean dbCheck = false;

        try {

            if (!mDbFile.exists()) {
                copyDBFileFromAssets();
            } else {

                // The stored version comes from AppPreference under "dbversion" and is compared
                // with the app's version code. Equal leaves the file alone, lower replaces the
                // file, and higher returns false without touching it.
                final int olddbversion = AppPreference.getInstance(mContext).getInt("dbversion");
                final int newdbversion = AndroidUtils.getVersionCode(mContext);

                if (olddbversion != newdbversion) {

                    if (olddbversion < newdbversion) {

                        // If the quiet delete fails, the fallback wipes the whole databases
                        // directory before copying.
                        final boolean isDeleted = FileUtils.deleteQuietly(mDbFile);

                        if (isDeleted) {
                            copyDBFileFromAssets();

                        } else {
                            forceDeleteAndRecopyDB();
                        }
                    } else {
                        final DataBaseVersionException e = new DataBaseVersionException();
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            // copyDBFileFromAssets rethrows open and write errors, so true here means only that no
            // exception reached this method.
            dbCheck = true;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return dbCheck;
    }

    public void copyDBFileFromAssets() {
        OutputStream appDB = null;
        try {

            // Opened with append false, so existing content is truncated and the parts are written
            // from the start.
            appDB = FileUtils.openOutputStream(mDbFile, false);

            final byte[] buffer = new byte[1024];
            final String[] files = mContext.getResources().getAssets().list("databases");
            // Yields "db", so the loop keeps only asset names containing "db.db.0", such as parts
            // 01 through 09.
            final String mDBName = "db.db".substring(0, "db.db".indexOf('.'));

            int correctFileCounter = 0;

            // the db is split into numbered parts (name.db.01, name.db.02, ...) that are joined in order
            for (final String file : files) {

                if ((file.trim().length() != 0 || file != null) && file.contains(mDBName + ".db.0")) {

                    correctFileCounter++;

                    // Each matched part must contain its running count, so the second match must
                    // contain "2". At the first gap the loop stops, the parts already written stay
                    // in the file, and no exception is raised.
                    if (!file.contains("" + correctFileCounter)) {
                        final DBFilePartMissing e = new DBFilePartMissing();
                        e.printStackTrace();
                        break;
                    }

                    InputStream assetDB = null;

                    try {
                        assetDB = mContext.getAssets().open("databases/" + file);

                        int read;
                        while ((read = assetDB.read(buffer)) > 0) {
                            appDB.write(buffer, 0, read);
                        }

                    } finally {
                        IoUtils.closeStream(assetDB);
                    }
                }
            }

            appDB.flush();

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            // Wrapping in RuntimeException lets the catch in checkDBFiles turn copy failures into
            // a false result.
            throw new RuntimeException(e);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeStream(appDB);
        }
    }

    public void forceDeleteAndRecopyDB() {

        // Errors from either delete are only printed, so the copy below runs regardless.
        try {
            FileUtils.cleanDirectory(mDbFileDirectory);
            FileUtils.deleteDirectory(mDbFile);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        copyDBFileFromAssets();
    }

    /**
     * After this, the next getInstance call builds a fresh instance with the context it is given.
     */
    public synchronized void terminateManager() {
        dataBaseFileManager = null;
    }

}
