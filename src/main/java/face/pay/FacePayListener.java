/*
 * Receives the face-pay outcome: a payment token, or an error message.
 */
package face.pay;

public interface FacePayListener {
    void brushFaceSuccess(String token);

    void onError(String errorInfo);
}
