package com.zentetix.v2.androidlib;

/**
 * Marks the screens and views that show the error view's kinds (nodata, nonet, ...).
 */
public interface IErrorView {
}
