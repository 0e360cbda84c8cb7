/*
 * Declares token retrieval, which GcmUtil implements through InstanceID.
 */
package common.awssnspush.util;

import java.io.IOException;

public interface GcmSupport {
    String getToken() throws IOException;
}
