// Stand-in for MythicMobs 5's @MythicMechanic: only the members this project sets.
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MythicMechanic {

    String name();

    String[] aliases() default {};

    String author() default "";

    String description() default "";
}
