package app.util;

import cn.valririo.www.http.ApiUrls;

/**
 * Product image paths as stored (relative to the image host, e.g. "productImages/12/3.jpg"). Most
 * callers put the path after {@link ApiUrls#getStoreImageUrl()} themselves, so those aliases hand back
 * the path relative to the host; toImageUrl, buildImageUrl and buildUrl, whose callers load the result
 * as is, give the full URL. Full URLs and absent paths are returned unchanged.
 */
public final class ImageUrlUtils {

    private ImageUrlUtils() {
    }

    public static String toImageUrl(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")) {
            return path;
        }
        String host = ApiUrls.getStoreImageUrl();
        String rel = toFullUrl(path);
        if (host == null) {
            return rel;
        }
        return host.endsWith("/") ? host + rel : host + "/" + rel;
    }

    public static String toFullUrl(String path) {
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }

    public static String toFullPath(String path) {
        return toFullUrl(path);
    }

    public static String buildImageUrl(String path) {
        return toImageUrl(path);
    }

    public static String buildUrl(String path) {
        return toImageUrl(path);
    }

    public static String convertPath(String path) {
        return toFullUrl(path);
    }

    public static String formatPath(String path) {
        return toFullUrl(path);
    }

    public static String normalizePath(String path) {
        return toFullUrl(path);
    }

    public static String resolve(String path) {
        return toFullUrl(path);
    }

    public static String resolvePath(String path) {
        return toFullUrl(path);
    }

    public static String toLocalPath(String path) {
        return toFullUrl(path);
    }
}
