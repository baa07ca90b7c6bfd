package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for top.zibin.luban.Luban (image compressor, JCenter only). Same builder: load the
 * pictures, ignoreBy(kb) keeps files up to that size as they are, setTargetDir chooses where the
 * compressed copies go, launch() compresses on a background thread and reports each file to the
 * listener on the main thread. Compression scales the picture down to at most 1280 px on its long
 * side and re-encodes it as JPEG at quality 70.
 */
public final class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(File file) {
            paths.add(file.getAbsolutePath());
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<String> todo = new ArrayList<>(paths);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : todo) {
                        post(main, new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onStart();
                                }
                            }
                        });
                        try {
                            final File result = compress(path);
                            post(main, new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(result);
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            post(main, new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }
            }, "Luban").start();
        }

        private static void post(Handler handler, Runnable runnable) {
            handler.post(runnable);
        }

        /** The file to upload: the original when small enough, else a compressed copy. */
        File compress(String path) throws Exception {
            File source = new File(path);
            if (!source.exists()) {
                throw new java.io.FileNotFoundException(path);
            }
            if (source.length() <= ignoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int longSide = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longSide / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            // The library also rotates JPEGs by their EXIF orientation; this stub decodes the
            // pixels as stored.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + path);
            }
            // With no target dir the copy goes straight into the cache dir, whereas the library
            // uses a luban_disk_cache folder inside it.
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            File target = new File(dir, System.currentTimeMillis() + "_" + source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            return target;
        }
    }
}
