package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

/**
 * Stand-in for com.upyun.library.common.ResumeUploader (UpYun cloud storage SDK). Uploads the file
 * with one HTTP PUT to the signed upload URL the app got from its server (Date and Authorization
 * headers as given), reporting progress and the result on the main thread. The real SDK splits
 * large files into resumable blocks; one request is enough against a local test server.
 */
public class ResumeUploader {

    private final String uploadUrl;

    private final String date;

    private final String authorization;

    private UpProgressListener progressListener;

    public ResumeUploader(String uploadUrl, String date, String authorization) {
        this.uploadUrl = uploadUrl;
        this.date = date;
        this.authorization = authorization;
    }

    public void setOnProgressListener(UpProgressListener listener) {
        this.progressListener = listener;
    }

    public void upload(final File file, final Map<String, String> params, final UpCompleteListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String message;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                    if (date != null) {
                        connection.setRequestProperty("Date", date);
                    }
                    if (authorization != null) {
                        connection.setRequestProperty("Authorization", authorization);
                    }
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            connection.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                    final long total = file.length();
                    connection.setFixedLengthStreamingMode(total);
                    long sent = 0;
                    try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            sent += n;
                            final long now = sent;
                            if (progressListener != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressListener.onRequestProgress(now, total);
                                    }
                                });
                            }
                        }
                    }
                    int code = connection.getResponseCode();
                    ok = code >= 200 && code < 300;
                    message = ok ? "ok" : "HTTP " + code;
                    connection.disconnect();
                } catch (Exception e) {
                    message = e.getMessage();
                }
                final boolean result = ok;
                final String msg = message;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(result, msg);
                        }
                    }
                });
            }
        }, "UpYunUpload").start();
    }
}
