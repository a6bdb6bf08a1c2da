// Stand-in for the outside bridge library's annotation, which no registry serves. It marks a method
// that a page script calls by the name in value; kept at run time so a host can look it up.
package com.bytedance.sdk.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    String value();

    String sync() default "ASYNC";

    String privilege() default "protected";
}
