package com.zentetix.v2.androidlib;

/** Marks a screen built from a dynamic server form (RegistrationViewActivity). No member is needed. */
public interface IDynamicForm {
}
