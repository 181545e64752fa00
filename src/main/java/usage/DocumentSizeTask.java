/*
 * Counts the bytes held in files whose lowercased names end with an entry of
 * AppConstants.documentExtensions. The count runs on a background thread across the primary
 * external storage tree and AppConstants.secondaryStoragePath, and the sum goes to the
 * UsageCallback once the task finishes.
 */
package usage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import app.dialog.AppConstants;

import java.io.File;

public class DocumentSizeTask extends AsyncTask<Activity, Void, Void> {
    private UsageCallback callback;
    private boolean cancelled = false;
    private long totalBytes = 0;


    /**
     * Walks one directory tree recursively. Regular files and hidden directories are matched by
     * name and their length is added; other directories are searched in turn. Null paths and
     * directories whose listing is null are skipped silently.
     */
    private void scanDirectory(String directoryName) {
        if (directoryName != null) {
            File f = new File(directoryName);
            if (f.listFiles() != null) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (this.cancelled) {
                            return;
                        }
                        if (file != null) {
                            if (!file.isDirectory() || file.isHidden()) {
                                if (matchesExtension(file.getName())) {
                                    this.totalBytes += file.length();
                                }
                            } else {
                                scanDirectory(file.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean matchesExtension(String name) {
        for (String extension : AppConstants.documentExtensions) {
            // Example: "Report.PDF" lowercases to "report.pdf" and would match a listed ".pdf"
            // suffix.
            if (name.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Void doInBackground(Activity... contexts) {
        try {
            scanDirectory(Environment.getExternalStorageDirectory().toString());
            // A null secondary path is ignored by scanDirectory's null check.
            scanDirectory(AppConstants.secondaryStoragePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        UsageCallback usageCallback = this.callback;
        if (usageCallback != null) {
            // The total is reported even when requestCancel stopped the walk early.
            usageCallback.onResult(this.totalBytes);
        }
    }

    public void requestCancel() {
        this.cancelled = true;
    }

    public void setCallback(UsageCallback usageCallback) {
        this.callback = usageCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
