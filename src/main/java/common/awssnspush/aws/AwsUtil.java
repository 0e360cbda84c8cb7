package common.awssnspush.aws;

import android.text.TextUtils;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import common.awssnspush.util.AwsSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one SNS client and one platform application ARN. Every endpoint this class creates belongs
 * to that application.
 */
public class AwsUtil implements AwsSupport {
    private String platformApplicationArn;
    private AmazonSNSClient client;

    public AwsUtil(String platformApplicationArn, AmazonSNSClient client) {
        this.platformApplicationArn = platformApplicationArn;
        this.client = client;
    }

    @Override
    public String createEndpoint(String token, Map<String, String> customUserData) throws JSONException {
        AmazonSNSClient client = getClient();
        CreatePlatformEndpointRequest cpe = new CreatePlatformEndpointRequest();
        cpe.setPlatformApplicationArn(getPlatformApplicationArn());
        cpe.setToken(token);
        if (customUserData != null) {
            cpe.setCustomUserData(toJson(customUserData));
        }
        CreatePlatformEndpointResult endpointResult = client.createPlatformEndpoint(cpe);
        return endpointResult.getEndpointArn();
    }

    /**
     * Gets or Creates an endpoint in Amazon SNS for push notifications
     *
     * @param endpointArn    The ARN of the endpoint
     * @param token          The device token
     * @param customUserData Custom user data stored with a newly created endpoint
     * @return The ARN of the existing or created endpoint
     */
    @Override
    public String getOrCreateEndpoint(String endpointArn, String token, Map<String, String> customUserData) throws JSONException {
        boolean updateNeeded = false;

        AmazonSNSClient client = getClient();

        try {
            GetEndpointAttributesRequest geaReq =
                    new GetEndpointAttributesRequest();
            geaReq.setEndpointArn(endpointArn);

            // Look up the endpoint and make sure the data in it is current
            GetEndpointAttributesResult gea = client.getEndpointAttributes(geaReq);

            Map<String, String> attribs = gea.getAttributes();
            // A token change or an endpoint that is not enabled ("Enabled" missing or not "true")
            // triggers one update that writes both attributes.
            if (!TextUtils.equals(token,attribs.get("Token"))
                    || !"true".equalsIgnoreCase(attribs.get("Enabled"))) {
                updateNeeded = true;
            }

            if (updateNeeded) {
                Map<String, String> newAttribs = new HashMap<>();
                newAttribs.put("Token", token);
                newAttribs.put("Enabled", "true");
                updateEndpointAttributes(endpointArn, newAttribs);
            }

        } catch (NotFoundException nfe) {
            // No endpoint exists for this ARN, so create a new one
            endpointArn = createEndpoint(token, customUserData);
        }

        return endpointArn;
    }

    public void updateEndpointAttributes(String endpointArn, Map<String, String> attrib) {
        AmazonSNSClient client = getClient();

        SetEndpointAttributesRequest saReq =
                new SetEndpointAttributesRequest();
        saReq.setEndpointArn(endpointArn);

        saReq.setAttributes(attrib);
        client.setEndpointAttributes(saReq);
    }

    /**
     * Null values become empty strings, so {"id": null} gives {"id":""} rather than dropping the
     * key.
     */
    private String toJson(Map<String, String> source) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : source.keySet()) {
            String value = source.get(key);
            if (value == null) {
                value = "";
            }
            json.put(key, value);
        }
        return json.toString();
    }

    public AmazonSNSClient getClient() {
        return client;
    }

    public String getPlatformApplicationArn() {
        return platformApplicationArn;
    }

    @Override
    public String subscribe(String topicArn, String endpointArn) {
        // The "application" protocol subscribes the endpoint itself to the topic. The returned
        // subscription ARN is what unsubscribe needs.
        SubscribeResult result = getClient().subscribe(topicArn, "application", endpointArn);
        return result.getSubscriptionArn();
    }

    @Override
    public void unsubscribe(String subscriptionArn) {
        getClient().unsubscribe(subscriptionArn);
    }
}
