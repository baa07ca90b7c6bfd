/*
 * An ImageView whose picture comes from its URL through an ImageLoader or, when marked local, from
 * whatever was set on it directly.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Stand-in for the project's patched Volley NetworkImageView (same class name as Volley's; this
 * one comes first on the class path). An ImageView that loads its URL through an ImageLoader when
 * it is laid out, showing the default image while loading and the error image on failure. The
 * patch: setLocalImage(true) marks a view that shows a picture set directly (setImageBitmap from a
 * local file); layout then leaves that picture alone instead of replacing it with the default.
 */
public class NetworkImageView extends ImageView {

    private String url;

    private ImageLoader imageLoader;

    private ImageLoader.ImageContainer container;

    private int defaultImageId;

    private Drawable defaultImageDrawable;

    private Bitmap defaultImageBitmap;

    private int errorImageId;

    private Drawable errorImageDrawable;

    private Bitmap errorImageBitmap;

    private boolean localImage;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True: the view shows a picture set directly and layout must not load or reset it. */
    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    public boolean isLocalImage() {
        return localImage;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        // A non-empty URL clears the local mark, so the loader's picture replaces the directly set
        // one; an empty URL keeps the mark. Volley's own NetworkImageView has no such mark.
        if (!TextUtils.isEmpty(url)) {
            localImage = false;
        }
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
        defaultImageDrawable = null;
        defaultImageBitmap = null;
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        defaultImageId = 0;
        defaultImageDrawable = drawable;
        defaultImageBitmap = null;
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        defaultImageId = 0;
        defaultImageDrawable = null;
        defaultImageBitmap = bitmap;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
        errorImageDrawable = null;
        errorImageBitmap = null;
    }

    public void setErrorImageDrawable(Drawable drawable) {
        errorImageId = 0;
        errorImageDrawable = drawable;
        errorImageBitmap = null;
    }

    public void setErrorImageBitmap(Bitmap bitmap) {
        errorImageId = 0;
        errorImageDrawable = null;
        errorImageBitmap = bitmap;
    }

    void loadImageIfNecessary(final boolean isInLayoutPass) {
        if (localImage) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }
        boolean fullyWrap = wrapWidth && wrapHeight;
        if (width == 0 && height == 0 && !fullyWrap) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (container != null) {
                container.cancelRequest();
                container = null;
            }
            setDefaultImageOrNull();
            return;
        }
        if (container != null && container.getRequestUrl() != null) {
            if (container.getRequestUrl().equals(url)) {
                return;
            }
            container.cancelRequest();
            setDefaultImageOrNull();
        }
        if (imageLoader == null) {
            return;
        }
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        container = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                } else if (errorImageDrawable != null) {
                    setImageDrawable(errorImageDrawable);
                } else if (errorImageBitmap != null) {
                    setImageBitmap(errorImageBitmap);
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    setDefaultImageOrNull();
                }
            }
        }, maxWidth, maxHeight, scaleType);
    }

    private void setDefaultImageOrNull() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else if (defaultImageDrawable != null) {
            setImageDrawable(defaultImageDrawable);
        } else if (defaultImageBitmap != null) {
            setImageBitmap(defaultImageBitmap);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (container != null) {
            container.cancelRequest();
            setImageBitmap(null);
            container = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
