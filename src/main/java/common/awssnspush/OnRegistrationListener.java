/*
 * Reports push registration's result: token and SNS endpoint, or the failure.
 */
package common.awssnspush;

public interface OnRegistrationListener {
    void onRegistered(String gcmToken, String snsEndpoint);

    void onRegistrationFailed(Exception ex);
}
