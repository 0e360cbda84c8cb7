/*
 * Holds the settings for SNS push registration: the GCM sender ID, SNS platform application ARN,
 * Cognito identity pool ID, topic and user-tag lists, and the activity and service classes to use.
 * A Config is assembled through the nested Builder, whose setters each store one value and return
 * the builder for chaining. build copies every stored value into a new Config. Any setter left
 * uncalled leaves its field null, and the arrays are assigned by reference rather than copied.
 */
package common.awssnspush;

import android.app.Activity;
import android.app.IntentService;

import com.google.android.gms.gcm.GcmTaskService;

public class Config {

    /**
     * The fields are public and mutable and are read directly; for example, AwsUtilFactory reads
     * platformApplicationArn and identityPoolId from the Config that PushNotification stores.
     */
    public String senderId;
    public String platformApplicationArn;
    public String identityPoolId;
    public String[] topics;
    public String[] userTags;
    public Class<? extends Activity> notificationActivity;
    public Class<? extends IntentService> registrationService;
    public Class<? extends GcmTaskService> taskService;



    /**
     * Fields mirror Config one to one, so a field added to Config also needs a field here, a
     * setter, and a copy line in build.
     */
    public static class Builder {
        private String senderId;
        private String platformApplicationArn;
        private String identityPoolId;
        private String[] topics;
        private String[] userTags;
        private Class<? extends Activity> notificationActivity;
        private Class<? extends IntentService> registrationService;
        private Class<? extends GcmTaskService> taskService;

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setPlatformApplicationArn(String platformApplicationArn) {
            this.platformApplicationArn = platformApplicationArn;
            return this;
        }

        public Builder setIdentityPoolId(String identityPoolId) {
            this.identityPoolId = identityPoolId;
            return this;
        }

        public Builder setTopics(String[] topics) {
            this.topics = topics;
            return this;
        }

        public Builder setUserTags(String[] userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setNotificationActivity(Class<? extends Activity> notificationActivity) {
            this.notificationActivity = notificationActivity;
            return this;
        }

        public Builder setRegistrationService(Class<? extends IntentService> registrationService) {
            this.registrationService = registrationService;
            return this;
        }

        public Builder setTaskService(Class<? extends GcmTaskService> taskService) {
            this.taskService = taskService;
            return this;
        }

        /**
         * build can be called more than once; each call yields a separate Config, but the topics
         * and userTags arrays are shared between them and the builder.
         */
        public Config build() {
            Config c = new Config();
            c.senderId = senderId;
            c.platformApplicationArn = platformApplicationArn;
            c.identityPoolId = identityPoolId;
            c.topics = topics;
            c.userTags = userTags;
            c.notificationActivity = notificationActivity;
            c.registrationService = registrationService;
            c.taskService = taskService;
            return c;
        }
    }
}
