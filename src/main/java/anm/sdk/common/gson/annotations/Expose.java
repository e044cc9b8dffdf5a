/*
 * A field annotation kept at runtime. Its two flags, both true by default, say whether the field
 * takes part in serialization and in deserialization.
 */
package anm.sdk.common.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Expose {
    //需要序列化
    boolean serialize() default true;
    //需要反序列化
    boolean deserialize() default true;
}
