package app;

import com.core.base.BaseClassMap;
import com.core.base.slideshow.BaseSlideShowActivity;
import com.media.core.service.BaseMediaPlayerService;

/**
 * The app's classes that stand for the library's base classes.
 */
public class ClassMap extends BaseClassMap {
    public ClassMap() {
        put(BaseMediaPlayerService.class, MediaPlayerService.class);
        put(BaseSlideShowActivity.class, SlideShowActivity.class);
    }
}
