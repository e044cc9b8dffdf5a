/*
 * Field marker kept at runtime. Its two flags, both true by default, say separately whether the
 * field takes part in serialization and in deserialization.
 */
package calsavan.sdk.common.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {
 
  public abstract boolean serialize() default true;

  public abstract boolean deserialize() default true;
}
