/*
 * SNS calls used by push registration: creating an endpoint for a device token, with or without an
 * existing endpoint ARN, and topic subscription by ARN.
 */
package common.awssnspush.util;

import org.json.JSONException;

import java.util.Map;

/**
 * The SNS calls push registration makes.
 */
public interface AwsSupport {
    String createEndpoint(String token, Map<String, String> customUserData) throws JSONException;

    String getOrCreateEndpoint(String endpointArn, String token, Map<String, String> customUserData) throws JSONException;

    String subscribe(String topicArn, String endpointArn);

    void unsubscribe(String subscriptionArn);
}
