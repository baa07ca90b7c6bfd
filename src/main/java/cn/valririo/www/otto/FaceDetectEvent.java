package cn.valririo.www.otto;

/**
 * Asks the face-detection screen to start a new detection round; carries no data.
 */
public class FaceDetectEvent {
}
