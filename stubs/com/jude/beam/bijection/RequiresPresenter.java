// Stand-in for the Beam MVP library's @RequiresPresenter: names the presenter class an activity
// creates (read at runtime by BeamAppCompatActivity).
package com.jude.beam.bijection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPresenter {
    Class<? extends Presenter> value();
}
