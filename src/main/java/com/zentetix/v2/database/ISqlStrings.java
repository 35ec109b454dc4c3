package com.zentetix.v2.database;

/**
 * SQL strings shared by the database classes. Constants declared here are inherited by every
 * implementer of IDataBase: a name that IDataBase or ITable also declares would make their
 * unqualified uses ambiguous.
 */
public interface ISqlStrings {
}
