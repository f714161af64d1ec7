package app.scoring;

/**
 * Receives the result of a signature or confirm dialog (the signature bitmap, or the text the
 * dialog hands back).
 */
public interface SignatureCallback {
    void onSignature(Object result);
}
