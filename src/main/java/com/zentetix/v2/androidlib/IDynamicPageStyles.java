package com.zentetix.v2.androidlib;

/** Marks a screen styled by a page-styles setting (RegistrationViewActivity). No member is needed. */
public interface IDynamicPageStyles {
}
