/*
 * Holds how many image recognitions remain, as a string rather than a number, so callers must
 * parse it and handle null or non-numeric text themselves.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class RecognitionRemainingTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageRecognitionRemainingTimes;

    public RecognitionRemainingTime() {
    }

    public String getImageRecognitionRemainingTimes() {
        return imageRecognitionRemainingTimes;
    }

    public void setImageRecognitionRemainingTimes(String imageRecognitionRemainingTimes) {
        this.imageRecognitionRemainingTimes = imageRecognitionRemainingTimes;
    }
}
