/*
 * Builds an AwsUtil from the stored push Config. A Cognito caching credentials provider for the
 * configured identity pool, in the Cognito region, authenticates an SNS client set to the SNS
 * region. The platform application ARN comes from the same Config.
 */
package common.awssnspush.aws;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNSClient;

import common.awssnspush.Config;
import common.awssnspush.Constants;
import common.awssnspush.PushNotification;

public class AwsUtilFactory {

    public static AwsUtil createAwsUtil(Context context) {
        // PushNotification.setConfig must have been called first; otherwise config is null and
        // reading its fields throws NullPointerException.
        Config config = PushNotification.getConfig();
        String platformApplicationArn = config.platformApplicationArn;
        String identityPoolId = config.identityPoolId;
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(),
                identityPoolId,
                Constants.COGNITO_REGION);
        AmazonSNSClient client = new AmazonSNSClient(credentialsProvider);
        client.setRegion(Constants.SNS_REGION);
        return new AwsUtil(platformApplicationArn, client);
    }
}
