package cn.valririo.www.app.config;

import app.ai.AiImageUploader;

/**
 * Folders shared between the AI recognition parts.
 */
public final class AppPaths {

    private AppPaths() {
    }

    /** Pictures taken to train the recognition model (same folder AiImageUploader uploads from). */
    public static final String modelPicturePath = AiImageUploader.modelPictureDir;
}
