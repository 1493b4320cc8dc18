/*
 * A TypeToken subclass whose supertype keeps List<String> available at runtime despite erasure.
 */
package com.renroza.liquidglass.widgets.componants.photos;

import com.google.common.reflect.TypeToken;

import java.util.List;

class PhotoCustomRounded$2 extends TypeToken<List<String>> {
    public PhotoCustomRounded$2() {
    }
}
