package app.util;

import cn.valririo.www.http.ApiUrls;

/**
 * Product image paths as stored (relative to the image host, e.g. "productImages/12/3.jpg") turned
 * into the URLs the image loader fetches. Full URLs and absent paths are returned unchanged.
 */
public final class ImageUrlUtils {

    private ImageUrlUtils() {
    }

    public static String toFullUrl(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")) {
            return path;
        }
        String host = ApiUrls.getStoreImageUrl();
        String rel = path.startsWith("/") ? path.substring(1) : path;
        if (host == null) {
            return rel;
        }
        return host.endsWith("/") ? host + rel : host + "/" + rel;
    }

    public static String toFullPath(String path) {
        return toFullUrl(path);
    }

    public static String toImageUrl(String path) {
        return toFullUrl(path);
    }

    public static String buildImageUrl(String path) {
        return toFullUrl(path);
    }

    public static String buildUrl(String path) {
        return toFullUrl(path);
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
