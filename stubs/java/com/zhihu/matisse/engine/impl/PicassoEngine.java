/*
 * Small stand-in for the outside library Matisse's PicassoEngine (com.zhihu.matisse), written for
 * this project; it is not the library's code. The platform picker used by the Matisse stand-in
 * draws its own thumbnails, so this engine is only the value the app hands over.
 */
package com.zhihu.matisse.engine.impl;

public class PicassoEngine {
}
