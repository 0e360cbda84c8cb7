/*
 * A slide show screen whose behavior all comes from BaseSlideShowActivity.
 */
package app;

import com.core.base.slideshow.BaseSlideShowActivity;

public class SlideShowActivity extends BaseSlideShowActivity {
}
