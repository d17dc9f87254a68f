/*
 * Static facade over a single import session held in mInstance. beginImport creates the session.
 * doImport copies the source .notepad.db to a per-account cache path and runs four batch importers
 * in order over that copy. endImport closes the database and drops the session. The static helpers
 * dereference mInstance, so they are only usable between beginImport and endImport, and only
 * doImport checks this explicitly. After the batches finish, the shared label and notebook maps
 * are cleared, the copy is deleted, and a summary note is written through TTImportNoteGenerator.
 */
package com.youdao.note.v4.ttnotepad;

import android.database.sqlite.SQLiteDatabase;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TTNotepadImporter implements TTDataSchema {

	/**
	 * Divisor that maps per-batch progress onto overall progress; it equals the number of batch
	 * importers run in doInnerImport.
	 */
	public static final int IMPORT_STEP = 4;

	private static TTNotepadImporter mInstance = null;
	
	/**
	 * A null name maps to "source". For example, "bob" gives ROOT_PATH + "bob/".
	 */
	public static String getUserDirPath(String importName) {
		if (importName == null)
			importName = "source";
		return ROOT_PATH + importName + File.separator;
	}

	public static String getUserDBPath(String importName) {
		return getUserDirPath(importName) + ".notepad.db";
	}

	public static boolean checkUserDBExist(String importName) {
		
		return new File(getUserDBPath(importName)).exists();
	}

	/**
	 * The copy path is keyed by user, account kind and import name, so each account keeps its own
	 * copy. For example, "u", false and null give cache +
	 * "temp/ttnotepad/u$YN$source/.notepad.db". isHwAccount is unboxed here, so it must be
	 * non-null.
	 */
	public static String getUserDBCopyPath(String importName, String userName,
			Boolean isHwAccount) {
		if (importName == null)
			importName = "source";
		String account = userName + (isHwAccount ? "$HW$" : "$YN$") + importName;
		return FileUtils.getCacheStorage() + "temp/ttnotepad/" + account
				+ File.separator + ".notepad.db";
	}

	public static boolean checkUserDBCopyExist(String importName, String userName,
			Boolean isHwAccount) {
		return new File(getUserDBCopyPath(importName, userName, isHwAccount)).exists();
	}

	/**
	 * Resets the failure list and the total count for a fresh run.
	 */
	public static void beginImport(String importName, String userName, Boolean isHwAccount, ProgressListener listener) {
		mInstance = new TTNotepadImporter(importName, userName, isHwAccount);
		mInstance.mPrgsListener = listener;
		mInstance.mFailedNoteList = new ArrayList<>();
		mInstance.mTotalImportCount = 0;
	}

	/**
	 * With continual false, the source database is copied over any earlier copy before importing.
	 * With continual true, the existing copy is reused. A missing source database returns silently
	 * in both cases, and a failed copy shows a toast and returns.
	 */
	public static void doImport(boolean continual) {
		checkImporterState();
		if (!mInstance.checkUserDBExist())
			return;
		if (!continual) {
			try {
				FileUtils.copyFile(mInstance.mDBPath, mInstance.mDBCopyPath);
			} catch (Exception e) {
                UIUtilities.showToast(YNoteApplication.getInstance(), R.string.tt_copy_db_fail);
				return;
			}
		}
		// If no copy exists, for example after a continual call whose previous run deleted it,
		// nothing is imported.
		if (mInstance.checkDBCopyExist()) {
			mInstance.doInnerImport();
		}
	}

	public static void endImport() {
		mInstance.mPrgsListener = null;
		mInstance.mFailedNoteList = null;
		mInstance.mTotalImportCount = 0;
		if (mInstance.mDatabase != null) {
			mInstance.mDatabase.close();
			mInstance.mDatabase = null;
		}
		mInstance = null;
	}

	/**
	 * Opens the copy read-write once per session and caches it; endImport closes it.
	 */
	static SQLiteDatabase getReadWriteDatabase() {
		if (mInstance.mDatabase == null) {
			mInstance.mDatabase = SQLiteDatabase.openDatabase(
					mInstance.mDBCopyPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return mInstance.mDatabase;
	}

	static void addImportTotalCount(int count) {
		mInstance.mTotalImportCount += count;
	}
	
	static void addImportFailedNoteInfo(FailedNoteInfo info) {
		mInstance.mFailedNoteList.add(info);
	}

    static boolean checkFileExist(String subPath) {
        File f = new File(mInstance.mUserDir + subPath);
        return f.exists();
    }

    static long checkNonDirFileLength(String subPath) {
        File f = new File(mInstance.mUserDir + subPath);
        // Returns -1 to signal that the file does not exist, as distinct from an empty file.
        return f.exists() ? f.length() : -1;
    }

    /**
     * Tries each extension in SUPPORTED_IMG_EXTENSION order and returns the first that exists on
     * disk, or null if none does.
     */
    static String checkImageExistWithoutExtentsion(String subPathWithoutExtentsion) {
		for (String extension : SUPPORTED_IMG_EXTENSION) {
			String subPath = subPathWithoutExtentsion + extension;
 			if (checkFileExist(subPath)) {
				return extension;
			}
		}
		return null;
	}

	static File getFile(String subPath) {
		return new File(mInstance.mUserDir + subPath);
	}

	private static void checkImporterState() {
		if (mInstance == null) {
			throw new IllegalStateException(
					"TTNotepadImporter is not initialed, use this after calling beginImport");
		}
	}

	private SQLiteDatabase mDatabase = null;
	private final String mUserDir;
	private final String mDBPath;
	private final String mDBCopyPath;
	private final String mImportName;
    private ProgressListener mPrgsListener;
    private int mTotalImportCount;
    private List<FailedNoteInfo> mFailedNoteList;
    /**
     * Index of the running batch; the progress wrapper reads it to offset each batch's fraction.
     */
    private int mCurStep;

    public interface ProgressListener {
        void setProgress(float floatVar);
    }

    private TTNotepadImporter(String importName, String userName, Boolean isHwAccount) {
        mImportName = importName;
        mUserDir = getUserDirPath(importName);
        mDBPath = mUserDir + ".notepad.db";
        mDBCopyPath = getUserDBCopyPath(importName, userName, isHwAccount);
    }

    private boolean checkUserDBExist() {
        return new File(mDBPath).exists();
    }

    private boolean checkDBCopyExist() {
        return new File(mDBCopyPath).exists();
    }

    private boolean deleteDBCopy() {
        return new File(mDBCopyPath).delete();
    }

    private void doInnerImport() {
        // Maps a batch's fraction onto the whole run. For example, step 2 at 0.5 reports (2 + 0.5)
        // / 4 = 0.625.
        ProgressListener prgsLsn = new ProgressListener() {
            @Override
            public void setProgress(float floatVal) {
                if (mPrgsListener != null) {
                    mPrgsListener.setProgress((mCurStep + floatVal) / (float) IMPORT_STEP);
                }
            }
        };

        TTBaseBatchesImporter []importerArr = {
                new TTCommonBatchesImporter(), new TTItemBatchesImport(),
                new TTPageBatchesImporter(), new TTGIFBatchesImporter()};

        for (mCurStep = 0; mCurStep < importerArr.length; ++mCurStep) {
            importerArr[mCurStep].doImport(prgsLsn);
            // Thread.interrupted clears the interrupt flag. Cleanup and the log note still run
            // after an early stop.
            if (Thread.interrupted()) break;
        }

        // clean static data
        TTLabelMap.clean ();
        TTNotebookMap.clean ();
        // Deleting the copy means a later continual doImport finds nothing to resume.
        deleteDBCopy();

        // generate import log note
        generateLogNote();
    }

    /**
     * Builds the title from the current time. The content holds the import name, or the
     * unlogged-account label, then the success and failure counts, then a numbered line per
     * failure. For example, a total of 10 with 2 failures reports 8 and 2. The note is saved in
     * its own transaction.
     */
    private void generateLogNote() {
        TTConvertedSource cs = new TTConvertedSource();
        YNoteApplication app = YNoteApplication.getInstance ();
        // title
        cs.setTitle(String.format(app.getString(R.string.tt_import_log_title),
                StringUtils.getPrettyTime(System.currentTimeMillis())));
        // content part 1
        String formatStr = app.getString (R.string.tt_import_log_part1);
        String userName = mInstance.mImportName != null ? mInstance.mImportName :
                app.getString (R.string.tt_unlogin_account_name);
        cs.addContent(String.format(formatStr, userName));
        // content part 2
        int failedCount = mInstance.mFailedNoteList.size ();
        formatStr = app.getString (R.string.tt_import_log_part2);
        cs.addContent(String.format(formatStr, mInstance.mTotalImportCount - failedCount,
                failedCount));

        if (failedCount > 0) {
            // content part 3
            cs.addContent(app.getString (R.string.tt_import_log_part3));
            formatStr = app.getString (R.string.tt_import_log_item);
            for (int i = 0; i < failedCount; ++i) {
                FailedNoteInfo failedNote = mInstance.mFailedNoteList.get(i);
                cs.addContent(String.format(formatStr, i + 1, failedNote.title,
                        StringUtils.getPrettyTime(failedNote.modifyTime)));
            }
        }

        TTImportNoteGenerator ng = new TTImportNoteGenerator();
        ng.generatorFromTTNote(new TTConvertedSource[] {cs});
    }
	
	/**
	 * The fields are package-visible so that batch importers can fill them before passing the
	 * object to addImportFailedNoteInfo.
	 */
	public static class FailedNoteInfo {
		String title;
		long modifyTime;
	}

}
