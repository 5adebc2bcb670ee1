/*
 * Streams a file as an OkHttp request body. OkHttp takes the media type and length from it and
 * calls writeTo, which copies the file to the sink in 8192-byte chunks. After each chunk, writeTo
 * posts a progress figure to the callback, and at the end it posts an error or the finish, all
 * through a Handler on the main looper.
 */
package com.sydato.android.rest.request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file sent as a request body, telling the callback on the main thread how much of it has gone.
 */
public class FileRequestBodyWithProgress extends RequestBody {

    public interface UploadCallback {
        void onProgressUpdate(int percentage);

        void onFinish();

        void onError();
    }

    private static final int BUFFER_SIZE = 8192;

    private final File file;
    private final String contentType;
    private final UploadCallback callback;
    /**
     * Built on the main looper, so callbacks reach the main thread whatever thread OkHttp writes
     * from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileRequestBodyWithProgress(File file, String contentType, UploadCallback callback) {
        this.file = file;
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        // Read at call time; it has to equal the number of bytes writeTo later sends.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Measured once, before reading; the percentages below are relative to this figure.
        long total = file.length();
        long sent = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Percent of the measured length; for example 16384 of 65536 bytes gives 25. An
                // empty file reports 100 instead of dividing by zero. The value is held in a final
                // local because the Runnable runs later.
                final int percentage = total > 0 ? (int) (100 * sent / total) : 100;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgressUpdate(percentage);
                    }
                });
            }
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            // Rethrown after the error is posted, so OkHttp still fails the call.
            throw e;
        }
        // Reached only when the whole file was read and written without an IOException.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }
}
