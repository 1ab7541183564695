package com.melneren.evphv.common.generic;

/**
 * Superclass of the records the car sends up.
 */
public class BaseRecord {
}
