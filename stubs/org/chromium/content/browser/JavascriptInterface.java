// Stand-in for the Crosswalk web engine's org.chromium.content.browser.JavascriptInterface, which no registry serves:
// marks the methods that a page may call.
package org.chromium.content.browser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
