package com.melneren.econnect.act.chargingstation;

/**
 * Types of Charging Station.
 */
public enum StationType {

  /** Initial type. */
  INITIAL,

  /** Normal charge (low). */
  NORMAL_LO,

  /** Normal charge (high). */
  NORMAL_HI,

  /** Rapid charge. */
  RAPID,

  /** Rapid charge (CC). */
  RAPID_CC,

  /** Multiple types. */
  MULTIPLE,

  /** NCS charging station. */
  NCS,

  /** GSTATION charging station. */
  GSTATION,

  /** Manufacturer charging station. */
  TOYOTA,

  /**
   * Last constant; adding new ones after it leaves existing ordinals unchanged.
   */
  TOYOTA_GSTATION;
}
