// Stand-in for the Android support library's Nullable annotation.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;

import static java.lang.annotation.RetentionPolicy.CLASS;

@Documented
@Retention(CLASS)
public @interface Nullable {
}
