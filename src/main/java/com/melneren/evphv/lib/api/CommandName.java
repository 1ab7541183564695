package com.melneren.evphv.lib.api;

/**
 * The remote command a RemoteDataManager is running.
 */
enum CommandName {
    INITIAL,
    CHARGE_STATE_CHECK,
    REMOTE_CHARGE_CON_ON,
    REMOTE_AIR_CON_ON,
    REMOTE_AIR_CON_OFF,
    PRE_AIR_STATE_CHECK,
    PRE_AIR_UPDATE
}
