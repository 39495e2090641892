/* Stand-in for the annotation of the maker's ipu-basic library, which no registry serves. */
package com.ai.ipu.basic.doc;

import java.lang.annotation.Documented;

@Documented
public @interface NonJavaDoc {
}
