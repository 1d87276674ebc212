// Stand-in for the Mixin library's @ModifyVariable annotation: compile-time only, as the mixins are not applied here.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
    String[] method();

    At at();

    boolean argsOnly() default false;
}
