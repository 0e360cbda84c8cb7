/*
 * Builds the push-notification setup when the application starts. It reads the push string
 * resources, and when the key resource is not empty it derives a number from the key's characters.
 * That number is subtracted from the account number, from the identity pool's hex groups and from
 * a numeric resource, and the last of these is turned into the text kept in YStr. The account
 * number then forms the platform ARN and one topic ARN per language, all bundled into a Config for
 * PushNotification. The other overrides give the base class its log tag and class map and start
 * the core modules with the application context.
 */
package app;

import android.content.Context;

import app.playlist.aws.GcmMessageTaskService;
import app.playlist.aws.GcmRegistrationIntentService;
import app.playlist.aws.PushDialogActivity;

import com.core.base.BaseApplication;
import com.core.base.BaseClassMap;
import com.core.base.modules.FeaturesUnlock;
import com.core.base.modules.PullNotification;
import com.core.base.modules.Push;
import com.core.base.modules.UpdateChecker;

import common.awssnspush.Config;
import common.awssnspush.PushNotification;

public class Application extends BaseApplication {

    /**
     * Holds text only after onCreate has run with a non-empty key resource; otherwise it stays
     * empty.
     */
    public static String YStr = "";

    @Override
    public void onCreate() {
        super.onCreate();
        String awsHead = getString(R.string.push__aws_head);
        String appCode = getString(R.string.push__app_code);
        String cognitoIdentityPool = getString(R.string.push__cognito_identity_pool_id);
        String cognitoIdentityPoolKey = getString(R.string.push__cognito_identity_pool_key);
        // Passed as the identity pool id, so it stays empty when either the key resource or the
        // pool resource is empty.
        String cognitoIdentityPoolHex = "";
        String awsNumber = getString(R.string.push__aws_account);
        String stringYNumber = getString(R.string.y_number);

        // With an empty key, nothing is adjusted: the account number and y number are used exactly
        // as read.
        if(!cognitoIdentityPoolKey.equals("")){
            int otherNumber=1;

            // The product is an int, so a long key wraps around; for key "ab" it is 97 × 98 =
            // 9506.
            for (char c : cognitoIdentityPoolKey.toCharArray()){
                otherNumber = otherNumber * (int) c;
            }
            otherNumber = Math.abs(otherNumber);

            if(!cognitoIdentityPool.equals("")){
                // Keeps the part before the first colon unchanged and rebuilds the part after it;
                // a pool string with no colon throws ArrayIndexOutOfBoundsException at the split
                // below.
                cognitoIdentityPoolHex += cognitoIdentityPool.split(":")[0] +":";

                String[] cognitoHexArray = cognitoIdentityPool.split(":")[1].split("-");
                for(int i=0; i<cognitoHexArray.length;i++) {
                    if (!cognitoHexArray.equals("")) {
                        // Each hyphen-separated group is parsed as hex, reduced by the number and
                        // written back as lowercase hex without leading zeros. For example, "3000"
                        // is 12288, minus 9506 gives 2782, written "ade". A group that is not hex
                        // throws NumberFormatException.
                        cognitoIdentityPoolHex += Long.toHexString(Long.parseLong(cognitoHexArray[i], 16)-otherNumber)+"-";
                    }
                }
                // Removes the hyphen appended after the last group.
                cognitoIdentityPoolHex = cognitoIdentityPoolHex.substring(0, cognitoIdentityPoolHex.length()-1);
            }

            // Both resources must parse as long, or NumberFormatException ends onCreate before the
            // config is set.
            awsNumber = (Long.parseLong(awsNumber) - otherNumber)+"";
            stringYNumber = (Long.parseLong(stringYNumber) - otherNumber)+"";

            //数字分解 + mojiに変換
                for(int i=0;i < stringYNumber.length();i++) {
                // Digits are taken in pairs ending at odd indexes, so "7265" gives codes 72 and
                // 65, that is 'H' and 'A'. An odd-length string leaves its last digit unused, and
                // each code lies between 0 and 99.
                if (i%2 == 1) {
                    String stringYTmp = stringYNumber.charAt((i-1))+""+ stringYNumber.charAt((i));
                    int codeNumber = Integer.parseInt(stringYTmp);
                    char mojiYNumber = (char)codeNumber;
                    stringYTmp = mojiYNumber+"";
                    YStr += stringYTmp;
                }
            }

            //つづり小文字に変換
            YStr = YStr.toLowerCase();
        }

        // The same language array supplies the topic suffixes and the user tags, so topic i and
        // tag i line up.
        String[] topicLangs = getResources().getStringArray(R.array.push__topic_langs);
        // When a key is set, the account number here is the adjusted one, shared by the platform
        // ARN and every topic.
        final String platformArn = awsHead + awsNumber +":app/GCM/" + appCode;

        String[] topics = new String[topicLangs.length];
        for (int i = 0; i < topicLangs.length; i++) {
            topics[i] = awsHead + awsNumber + ":" + appCode +"-" + topicLangs[i];
        }

        Config config = new Config.Builder()
                .setSenderId(getString(R.string.push__sender_id))
                .setPlatformApplicationArn(platformArn)
                .setIdentityPoolId(cognitoIdentityPoolHex)
                .setTopics(topics)
                .setUserTags(topicLangs)
                .setNotificationActivity(PushDialogActivity.class)
                .setRegistrationService(GcmRegistrationIntentService.class)
                .setTaskService(GcmMessageTaskService.class)
                .build();

        PushNotification.setConfig(config);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    protected String getLogTag() {
        return "MediaClipVideos";
    }

    @Override
    protected Class<? extends BaseClassMap> getClassMapClass() {
        return ClassMap.class;
    }

    @Override
    public boolean shouldSupportPointSystemV2() {
        return true;
    }

    /**
     * Each init hook starts its module with the application context, not with this instance.
     */
    @Override
    protected void initPush() {
        Push.init(getApplicationContext());
    }

    @Override
    protected void initFeaturesUnlock() {
        FeaturesUnlock.init(getApplicationContext());
    }

    @Override
    protected void initUpdateChecker() {
        UpdateChecker.init(getApplicationContext());
    }

    @Override
    protected void initPullNotification() {
        PullNotification.init(getApplicationContext());
    }
}
