// Stand-in for NeoForge's @EventBusSubscriber: the host registers these classes on NeoForge.EVENT_BUS.
package net.neoforged.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventBusSubscriber {
    String modid() default "";
}
