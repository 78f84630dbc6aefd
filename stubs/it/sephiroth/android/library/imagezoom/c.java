/*
 * Stand-in for ImageViewZoom 1.x's it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType
 * (no registry here serves the library). The first commit names it by its obfuscated name c, with the
 * constants a (NONE: the picture at its own size), b (FIT_TO_SCREEN: the picture fills the view) and
 * c (FIT_IF_BIGGER: a picture larger than the view is shrunk to fit it, a smaller one is left as it is).
 */
package it.sephiroth.android.library.imagezoom;

public enum c {
    a, b, c
}
