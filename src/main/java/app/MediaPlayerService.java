/*
 * A media playback service that keeps the behavior of BaseMediaPlayerService and only supplies a
 * notification manager from PlayerNotificationFactory.
 */
package app;

import com.core.base.player.PlayerNotificationFactory;
import com.media.core.service.BaseMediaPlayerService;
import com.media.core.service.PlayerNotification;

public class MediaPlayerService extends BaseMediaPlayerService {


    @Override
    protected PlayerNotification.Manager getNotificationManager() {
        return PlayerNotificationFactory.create();
    }
}
