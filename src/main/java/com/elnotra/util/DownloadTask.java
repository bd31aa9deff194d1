/*
 * Downloads one URL into a file inside a given directory on an AsyncTask worker thread, optionally
 * showing a horizontal ProgressDialog. The constructor resolves the URL and takes the target file
 * name from its path. onPreExecute shows the dialog, then doInBackground calls download, which
 * pipes the connection through copyStream into a ProgressOutputStream. Progress goes out in two
 * forms: a two-value call that sets the dialog maximum, then single-value calls carrying the
 * running byte count. The result is the number of bytes copied, the length of an existing complete
 * file, or 0 when an IOException ends the copy.
 */
package com.elnotra.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.appcompat.R;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 说明：
 * 	下载单个文件并且提供进度通知(通过对话框)
 */

public class DownloadTask extends AsyncTask<Void, /* Progress */Integer, /* Result */Long> {

    private final String LOG_TAG = "DownLoaderTask";
    /**
     * This counter is shared with ProgressOutputStream and accumulates bytes across every write,
     * so each published value is a running total.
     */
    private int progress = 0;// current progress

    private URL mUrl;
    private File mOutFile;

    /**
     * This is null when no context was given, and every UI callback checks it before use.
     */
    private final ProgressDialog progressDialog;

    public DownloadTask(String url, String outDir, Context context) {

        if (context != null)
            progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_Light_Dialog);
        else
            progressDialog = null;

        try {
            mUrl = new URL(url);

            File tmpfile = new File(mUrl.getFile());
            String name = tmpfile.getName();
            if (CharacterFilter.isEmpty(outDir)) {
                // do nothing
            } else {
                File v = new File(outDir);
                v.mkdirs();
            }
            mOutFile = new File(outDir, name);
            Logger.debug(LOG_TAG, "out=" + outDir + ", name=" + name + ",mUrl.getFile()=" + mUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL makes construction fail with an unchecked exception, after the stack
            // trace is printed.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stream to stream copy
     */
    private int copyStream(InputStream input, OutputStream output) throws IOException {
        int countBytes = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(input, 8192);
        BufferedOutputStream out = new BufferedOutputStream(output, 8192);
        try {
            int count;
            // An IOException goes to the caller. Both streams, including the caller's output, are
            // closed here.
            while (!isCancelled() && (count = in.read(buffer, 0, 8192)) != -1) {
                out.write(buffer, 0, count);
                countBytes += count;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // Closing the buffered wrapper flushes any remaining bytes through
                // ProgressOutputStream and closes it.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return countBytes;
    }

    /**
     * Downloads a file from URL, publishing progress while copying
     */
    private long download() {
        OutputStream output = null;
        int total = 0;
        int lenghtOfFile = 0;
        try {
            URLConnection connection = mUrl.openConnection();
            // The content length is -1 when the server does not report it.
            lenghtOfFile = connection.getContentLength();
            if (mOutFile.exists()) {
                // An existing file whose size equals the reported length is kept, and its length
                // is returned without publishing progress. A length of -1 cannot match, because
                // file sizes are never negative.
                if (lenghtOfFile == mOutFile.length()) {
                    Logger.debug(LOG_TAG, "file " + mOutFile.getName() + " already exits!!");
                    return mOutFile.length();
                }

            }
            output = new ProgressOutputStream(mOutFile);
            // This two-value call lets onProgressUpdate set the maximum, or switch to
            // indeterminate mode when the length is -1.
            publishProgress(0, lenghtOfFile);
            total = copyStream(connection.getInputStream(), output);
            // A size mismatch is only logged, and the result is still the number of bytes actually
            // copied.
            if (total != lenghtOfFile && lenghtOfFile != -1) {
                Logger.error(LOG_TAG, "Download incomplete bytesCopied=" + total + ", length" + lenghtOfFile);
            }
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The delete is reached only if the output file was opened; total is still 0 here
            // because copyStream threw before returning.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                // A download broken off leaves no truncated file behind.
                mOutFile.delete();
            }
        }
        return total;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return download();
    }

    @Override
    protected void onPostExecute(Long result) {
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
        isCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (null == progressDialog)
            return;

        // The number of values tells the two call kinds apart: two values mean (0, content
        // length), and one value means the running byte count.
        if (values.length > 1) {
            int contentLength = values[1];
            if (contentLength == -1) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setMax(contentLength);
            }
        } else {
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        if (null != progressDialog) {
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage(mOutFile.getName());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            Drawable drawable = IControlApplication.getAppContext().getResources()
                    .getDrawable(com.ixtetro.icontrol.R.drawable.progress_horizon);
            progressDialog.setProgressDrawable(drawable);
            // Cancelling the dialog cancels the task with interruption, which ends the copy loop
            // through its isCancelled check.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * ============================================================================
     * 提供下载进度通知的 OutputStream//
     * ============================================================================
     */

    private final class ProgressOutputStream extends FileOutputStream {

        public ProgressOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            // The count rises only after the bytes are written. For example, chunks of 8192, 8192
            // and 3616 bytes publish 8192, 16384 and 20000.
            super.write(buffer, byteOffset, byteCount);
            progress += byteCount;
            publishProgress(progress);
        }
    }
}
