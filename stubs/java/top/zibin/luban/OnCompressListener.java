package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for top.zibin.luban.OnCompressListener (Luban image compressor, not on Maven
 * Central). Called on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
