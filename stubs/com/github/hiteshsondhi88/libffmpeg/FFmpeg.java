// Stands in for FFmpegAndroid's FFmpeg (com.github.hiteshsondhi88.libffmpeg), whose served AAR only holds
// 32-bit Android binaries: this one runs this machine's `ffmpeg` and delivers callbacks on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private Process process;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Never throws FFmpegNotSupportedException, unlike the library, which throws it on an
     * unsupported CPU; a host without ffmpeg ends in onFailure instead.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    // Loading counts as success only when `ffmpeg -version` from PATH exits with
                    // 0; its output is read to the end so the child cannot stall on a full pipe.
                    Process p = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                    while (p.getInputStream().read() != -1) {
                    }
                    ok = p.waitFor() == 0;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean loaded = ok;
                main.post(new Runnable() {
                    public void run() {
                        handler.onStart();
                        if (loaded) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            public void run() {
                handler.onStart();
            }
        });
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(Arrays.asList(cmd));
        try {
            // Runs the arguments with the host's ffmpeg rather than a bundled binary; if it cannot
            // start, onFailure gets the exception text and process stays null.
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            deliver(main, handler, false, e.toString());
            return;
        }
        final Process p = process;
        new Thread(new Runnable() {
            public void run() {
                StringBuilder output = new StringBuilder();
                StringBuilder line = new StringBuilder();
                boolean ok = false;
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    int c;
                    while ((c = in.read()) != -1) {
                        if (c != '\n' && c != '\r') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            progress(main, handler, line.toString());
                            output.append(line).append('\n');
                            line.setLength(0);
                        }
                    }
                    if (line.length() > 0) {
                        progress(main, handler, line.toString());
                        output.append(line);
                    }
                    ok = p.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                synchronized (FFmpeg.this) {
                    process = null;
                }
                deliver(main, handler, ok, output.toString());
            }
        }).start();
    }

    private static void progress(Handler main, final ExecuteBinaryResponseHandler handler, final String line) {
        main.post(new Runnable() {
            public void run() {
                handler.onProgress(line);
            }
        });
    }

    private static void deliver(Handler main, final ExecuteBinaryResponseHandler handler, final boolean ok, final String output) {
        main.post(new Runnable() {
            public void run() {
                if (ok) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        });
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null;
    }

    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        return true;
    }
}
