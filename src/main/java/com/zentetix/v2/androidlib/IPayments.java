package com.zentetix.v2.androidlib;

/**
 * Payment names shared through ITable. Constants declared here are inherited by every implementer
 * of ITable: a name that another of their supertypes declares would make its uses ambiguous.
 */
public interface IPayments {
}
