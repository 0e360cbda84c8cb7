package common.awssnspush;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

public class Constants {
    /** Region of the Cognito identity pool that gives the push client its credentials. */
    public static final Regions COGNITO_REGION = Regions.AP_NORTHEAST_1;
    /** Region of the SNS platform application and topics. */
    public static final Region SNS_REGION = Region.getRegion(Regions.AP_NORTHEAST_1);
}
